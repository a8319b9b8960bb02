package com.lenovo.calendar.birthday;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One birthday-screen ad of the ad server's reply ({data:{Content-list:[{id, name, image, link,
 * slot, starttime, endtime}]}}); the slot says where it shows (5 left, 6 right).
 */
public class BirthdayAdvItem {
    private int id = -1;
    private String title;
    private String imageUrl;
    private String linkUrl;
    private long startTime;
    private long endTime;
    private int slot;

    public BirthdayAdvItem(int id, String title, String imageUrl, String linkUrl, long startTime, long endTime, int slot) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.slot = slot;
    }

    /** The ads of a reply; null when it holds none or is no JSON. */
    public static List<BirthdayAdvItem> parseList(Context context, String json) {
        try {
            JSONArray list = new JSONObject(json).getJSONObject("data").optJSONArray("Content-list");
            if (list == null) {
                return null;
            }
            List<BirthdayAdvItem> items = new ArrayList<BirthdayAdvItem>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                items.add(new BirthdayAdvItem(o.optInt("id", -1), o.optString("name"), o.optString("image"),
                        o.optString("link"), o.optLong("starttime"), o.optLong("endtime", Long.MAX_VALUE), o.optInt("slot")));
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return slot;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public String toString() {
        return "BirthdayAdvItem{id=" + id + ", title=" + title + ", slot=" + slot + ", image=" + imageUrl + "}";
    }
}
