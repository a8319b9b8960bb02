package com.lenovo.calendar.postcard.model;

import android.database.Cursor;

/**
 * A postcard (table hopecard_content): hitNum is the server's count of uses, hitCount the local
 * taps not yet reported.
 */
public class ContentInfo {
    private int id;
    private int cid;
    private String name;
    private String owner;
    private int hitNum;
    private int rank;
    private String thumbnails;
    private int status;
    private String link;
    private int hitCount;
    private int size;

    public void fromCursor(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        cid = c.getInt(c.getColumnIndex("cid"));
        name = c.getString(c.getColumnIndex("name"));
        owner = c.getString(c.getColumnIndex("owner"));
        hitNum = c.getInt(c.getColumnIndex("hitnum"));
        rank = c.getInt(c.getColumnIndex("rank"));
        thumbnails = c.getString(c.getColumnIndex("thumbnails"));
        status = c.getInt(c.getColumnIndex("status"));
        link = c.getString(c.getColumnIndex("link"));
        hitCount = c.getInt(c.getColumnIndex("hitcount"));
        size = c.getInt(c.getColumnIndex("size"));
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public int getHitNum() { return hitNum; }
    public void setHitNum(int hitNum) { this.hitNum = hitNum; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public String getThumbnails() { return thumbnails; }
    public void setThumbnails(String thumbnails) { this.thumbnails = thumbnails; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public int getHitCount() { return hitCount; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
}
