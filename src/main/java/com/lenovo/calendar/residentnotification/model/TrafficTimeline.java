/*
 * Pairs a list of TrafficView.TrafficSegment objects with an int time. The list is stored and
 * returned as the same reference, and it is null until setTrafficList is called.
 */
package com.lenovo.calendar.residentnotification.model;

import com.lenovo.calendar.residentnotification.customview.TrafficView;

import java.util.ArrayList;

public class TrafficTimeline {
    ArrayList<TrafficView.TrafficSegment> trafficList;
    int time;

    public ArrayList<TrafficView.TrafficSegment> getTrafficList() {
        return trafficList;
    }

    public void setTrafficList(ArrayList<TrafficView.TrafficSegment> trafficList) {
        this.trafficList = trafficList;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
