package com.lenovo.calendar.postcard.model;

/**
 * A postcard channel (table hopecard_channel); content is its ranked content id list, as
 * "'3,1,2'".
 */
public class Channel {
    private int id;
    private String name = "";
    private int rank;
    private int subNum;
    private String thumbnails;
    private int status = 1;
    private String content;
    private long data;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getSubNum() { return subNum; }
    public void setSubNum(int subNum) { this.subNum = subNum; }
    public String getThumbnails() { return thumbnails; }
    public void setThumbnails(String thumbnails) { this.thumbnails = thumbnails; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getData() { return data; }
    public void setData(long data) { this.data = data; }

    @Override
    public String toString() {
        return "Channel[id=" + id + ", name=" + name + ", rank=" + rank + ", status=" + status + "]";
    }
}
