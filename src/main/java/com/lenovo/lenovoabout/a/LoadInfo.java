/*
 * Holds a download's total file size, the amount completed and its URL; fileSize is public, the
 * URL has a getter, and the completed amount is read only through toString.
 */
package com.lenovo.lenovoabout.a;

public class LoadInfo {

    public int fileSize;// total size
    private int complete;//complete
    private String urlString;//URLString

    public LoadInfo(int fileSize, int complete, String urlstring) {
        super();
        this.fileSize = fileSize;
        this.complete = complete;
        this.urlString=urlstring;
    }

    public LoadInfo() {
        super();
    }

    public String getUrlString() {
        return urlString;
    }

    @Override
    public String toString() {
        return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete + ", urlstring=" + urlString +"]";
    }
}
