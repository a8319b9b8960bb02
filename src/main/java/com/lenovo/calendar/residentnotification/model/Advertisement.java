/*
 * Holds one advertisement: a type, an image URL and its loaded Bitmap, a start and end time, a
 * weight and a slot. Every field has a setter, but only imageUrl, weight, slot and image have
 * getters, so type, startTime and endTime cannot be read back from this class.
 */
package com.lenovo.calendar.residentnotification.model;

import android.graphics.Bitmap;

public class Advertisement {
    private int type;//类型
    private String imageUrl;//图片地址
    private long startTime;//开始时间
    private long endTime;//结束时间
    private int weight; //权重
    private int slot;   //位置
    /**
     * Stays null until setImage is called, even when imageUrl is set.
     */
    private Bitmap image;//图片

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
