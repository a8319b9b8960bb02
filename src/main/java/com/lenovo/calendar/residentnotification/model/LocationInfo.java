/*
 * Holds an address with longitude and latitude; the coordinates are boxed Double and stay null
 * until set, and the address has a setter but no getter.
 */
package com.lenovo.calendar.residentnotification.model;

public class LocationInfo {

    String address;
    Double lng;
    Double lat;

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }
}
