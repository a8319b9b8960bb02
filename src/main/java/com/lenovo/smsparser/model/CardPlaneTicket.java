package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plane ticket card. Each KEY_ array lists the labels a rule may give the field; find takes the
 * first present.
 */
public class CardPlaneTicket extends CardBase {

    public static final String[] KEY_FLIGHT_NUMBER = {"航班号", "航班"};
    public static final String[] KEY_AIRLINE = {"航空公司"};
    public static final String[] KEY_PASSENGER = {"乘客", "乘机人"};
    public static final String[] KEY_DEPARTURE_TIME = {"起飞时间", "出发时间"};
    public static final String[] KEY_ARRIVAL_TIME = {"到达时间", "抵达时间"};
    public static final String[] KEY_DEPARTURE_CITY = {"出发城市", "出发地"};
    public static final String[] KEY_DEPARTURE_AIRPORT = {"出发机场", "起飞机场"};
    public static final String[] KEY_ARRIVAL_CITY = {"到达城市", "目的地"};
    public static final String[] KEY_ARRIVAL_AIRPORT = {"到达机场", "降落机场"};
    public static final String[] KEY_SEAT = {"座位号", "座位"};
    public static final String[] KEY_BOARDING_GATE = {"登机口"};
    public static final String[] KEY_CHECK_IN = {"值机柜台", "值机"};

    public CardPlaneTicket() {
    }

    public CardPlaneTicket(Parcel in) {
        super(in);
    }

    public DataEntry getFlightNumber() {
        return find(KEY_FLIGHT_NUMBER);
    }

    public DataEntry getAirline() {
        return find(KEY_AIRLINE);
    }

    public DataEntry getPassenger() {
        return find(KEY_PASSENGER);
    }

    public DataEntry getDepartureTime() {
        return find(KEY_DEPARTURE_TIME);
    }

    public DataEntry getArrivalTime() {
        return find(KEY_ARRIVAL_TIME);
    }

    public DataEntry getDepartureCity() {
        return find(KEY_DEPARTURE_CITY);
    }

    public DataEntry getDepartureAirport() {
        return find(KEY_DEPARTURE_AIRPORT);
    }

    public DataEntry getArrivalCity() {
        return find(KEY_ARRIVAL_CITY);
    }

    public DataEntry getArrivalAirport() {
        return find(KEY_ARRIVAL_AIRPORT);
    }

    public DataEntry getSeat() {
        return find(KEY_SEAT);
    }

    public DataEntry getBoardingGate() {
        return find(KEY_BOARDING_GATE);
    }

    public DataEntry getCheckIn() {
        return find(KEY_CHECK_IN);
    }

    public static final Parcelable.Creator<CardPlaneTicket> CREATOR = new Parcelable.Creator<CardPlaneTicket>() {
        @Override
        public CardPlaneTicket[] newArray(int size) {
            return new CardPlaneTicket[size];
        }

        @Override
        public CardPlaneTicket createFromParcel(Parcel in) {
            return new CardPlaneTicket(in);
        }
    };
}
