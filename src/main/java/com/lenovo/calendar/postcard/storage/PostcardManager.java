/*
 * Wraps ContentDao and ChannelDao for the postcard screens and offers static helpers over one
 * private shared-preferences file. Methods that take a rank string cut out the id list between its
 * first and last single quote and pass it to a DAO query. Hit counts live in a static
 * SparseIntArray shared by every instance. loadHitCounts fills it from enabled rows, putHitCount
 * and getHitCount change and read it in memory, and flushHitCounts writes each entry back to the
 * table.
 */
package com.lenovo.calendar.postcard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;

import com.lenovo.calendar.postcard.model.Channel;
import com.lenovo.calendar.postcard.model.ContentInfo;
import com.lenovo.calendar.postcard.sync.FileUtil2;

import java.util.List;

public class PostcardManager {

    ContentDao contentDao;
    ChannelDao channelDao;

    Context context;
    /**
     * Static, so every PostcardManager sees the same counts; the keys are content ids.
     */
    private static SparseIntArray hitCounts = new SparseIntArray();

    public PostcardManager(Context context) {
        this.context = context;
        channelDao = new ChannelDao(context);
        contentDao = new ContentDao(context);
    }

    /**
     * commit writes to disk before returning; its boolean result is ignored here and in the other
     * save methods.
     */
    public static void saveString(Context mContext, String key,
                                  String value) {
        SharedPreferences sh = getPrefs(mContext);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context mContext, String key,
                                   boolean value){
        SharedPreferences sh = getPrefs(mContext);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false here, "" in getString and -1 in getLong.
     */
    public static boolean getBoolean(Context mContext, String key) {
        SharedPreferences prefs = getPrefs(mContext);
        return prefs.getBoolean(key, false);
    }

    public static String getString(Context mContext, String key) {
        SharedPreferences prefs = getPrefs(mContext);
        return prefs.getString(key, "");
    }

    public static long getLong(Context mContext, String key) {

        SharedPreferences prefs = getPrefs(mContext);
        return prefs.getLong(key, -1);
    }

    public static void saveLong(Context mContext, String key, long value) {

        SharedPreferences sh = getPrefs(mContext);
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /** A setting of any type as text, "" when unset. */
    public static String getValue(Context mContext, String key) {
        Object value = getPrefs(mContext).getAll().get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Returns null when context is null; every saved value lives in the one private file named
     * here.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context == null ? null : context.getSharedPreferences(
                "com.wxd.postcards", Context.MODE_PRIVATE);
    }

    /**
     * A non-empty rank must contain at least two single quotes. For example, "x'1,2,3'" yields
     * "1,2,3". With fewer quotes the substring bounds are invalid and String.substring throws.
     */
    public List<Channel> getChannels(String rank) {
        String channelIds = "";
        if (rank != null && !rank.isEmpty()) {
            channelIds = rank.substring(rank.indexOf("'") + 1,
                    rank.lastIndexOf("'"));
        }

        return channelDao.queryByIds(channelIds);
    }

    public List<Channel> getSubscribedChannels(String rank) {
        String channelIds = "";
        if (rank != null && !rank.isEmpty()) {
            channelIds = rank.substring(rank.indexOf("'") + 1,
                    rank.lastIndexOf("'"));
        }

        return channelDao.querySubscribed(channelIds);
    }

    public List<ContentInfo> getContentsByRank(String rank) {
        String contentIds = "";
        if (rank != null && !rank.isEmpty()) {
            contentIds = rank.substring(rank.indexOf("'") + 1,
                    rank.lastIndexOf("'"));
        }

        return contentDao.queryByIds(contentIds);
    }

    public List<ContentInfo> getContents(int cid, String rank) {
        String contentIds = "";
        if (rank != null && !rank.isEmpty()) {
            contentIds = rank.substring(rank.indexOf("'") + 1,
                    rank.lastIndexOf("'"));
        }

        return contentDao.queryByCategory(cid, contentIds);
    }

    public List<ContentInfo> getTopContents(int startIndex, int numPerPage) {
        return contentDao.queryTopByHits(startIndex,
                numPerPage);
    }

    public List<ContentInfo> getContentsByIds(String channelrank) {
        String ids = "";
        if (channelrank != null && !channelrank.isEmpty()) {
            ids = channelrank.substring(channelrank.indexOf("'") + 1,
                    channelrank.lastIndexOf("'"));
        }

        return contentDao.queryByIds(ids);
    }

    public Channel getChannel(int id) {
        return channelDao.queryById(id);
    }

    public void deleteChannels(List<Channel> list) {
        for (Channel channel : list) {
            Log.i("Hopecard", channel.toString());
            channelDao.delete(channel);
        }
    }

    public void saveChannels(List<Channel> list) {
        for (Channel channel : list) {
            Log.i("Hopecard", channel.getName());
            channelDao.insert(channel);
        }
    }

    /**
     * A row with status 0 only gets its status updated in place, so an existing row is marked
     * unpublished and no new row is added; any other row is inserted or replaced. postcard_update
     * is set true when at least one row was inserted, and it is never set false here.
     */
    public void saveContents(List<ContentInfo> contents) {
        boolean update = false;
        for (ContentInfo content : contents) {
            if (content.getStatus() == 0) {
                contentDao.updateStatus(content);
            } else {
                contentDao.insertContent(content);
                update = true;
            }
        }

        if (update) {
            PostcardManager.saveBoolean(context,"postcard_update",true);
        }
    }

    public void updateHitNum(int id, int hitnum) {
        contentDao.updateHitNum(id, hitnum);
    }

    /**
     * Only the table is zeroed; entries already in hitCounts stay, and a later flushHitCounts
     * writes them back.
     */
    public void resetHitCounts() {
        contentDao.updateHitCount(null, 0);
    }

    public String[] getHitCounts() {
        return contentDao.queryHitCounts();
    }

    public void loadHitCounts() {
        List<ContentInfo> list = contentDao.queryEnabled();
        for (ContentInfo content : list) {
            hitCounts.put(content.getId(), content.getHitCount());
        }
    }

    public void putHitCount(int id, int value) {
        hitCounts.put(id, value);
    }

    /**
     * SparseIntArray.get returns 0 for an id that was never loaded or put.
     */
    public int getHitCount(int id) {
        return hitCounts.get(id);
    }

    /**
     * Issues one update per entry through ContentDao.updateHitCount and its retry; an id with no
     * row in the table changes nothing.
     */
    public void flushHitCounts() {
        for (int i = 0; i < hitCounts.size(); i++) {
            int key = hitCounts.keyAt(i);
            int hitCount = hitCounts.valueAt(i);
            contentDao.updateHitCount(key, hitCount);
        }
    }

    /**
     * Passes the link of each status-0 row to FileUtil2.deleteFile and logs the boolean it
     * returns; the rows themselves stay in the table.
     */
    public void cleanUnusedFiles() {
        List<ContentInfo> list = contentDao.queryUnpublished();
        for (ContentInfo cinfo : list) {
            Log.i("Hopecard", "deleteUnuesdFile:" + cinfo.getId());
            Log.i("Hopecard",
                    "boolean:" + FileUtil2.deleteFile(cinfo.getLink()));
        }
    }


}
