package com.lenovo.lenovoabout.a;

/**
 * Simple implementation of a JavaBean to hold download info
 *
 */
public class DownloadInfo {

     /**
      * Holds the progress of one download thread: the range from startPos to endPos of the file at
      * url, and how much of it is done.
      */
     private String url;// 下载该文件的URL
     private int threadId; // 下载线程的ID
     private int startPos; // 开始点
     private int endPos; // 结束点
     private int completeSize; // 完成度

    /**
     * The parameter order differs from the field order. There are no setters, so values are fixed
     * here.
     */
    public DownloadInfo(int threadId, int startPos, int endPos,int compeleteSize,String url) {
        super();
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize=compeleteSize;
        this.url=url;
    }
    /**
     * All fields keep their defaults: zeros and a null url.
     */
    public DownloadInfo() {
        super();
    }
    
    public String getUrl() {
        return url;
    }
    /**
     * @return the threadId
     */
    public int getThreadId() {
        return threadId;
    }
    /**
     * @return the startPos
     */
    public int getStartPos() {
        return startPos;
    }
    /**
     * @return the endPos
     */
    public int getEndPos() {
        return endPos;
    }
    /**
     * @return the compeleteSize
     */
    public int getCompleteSize() {
        return completeSize;
    }
    @Override
    public String toString() {
        return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos + ", endPos=" + endPos + ", compeleteSize=" + completeSize + "]";
    }
}
