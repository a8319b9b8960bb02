package com.lenovo.calendar.postcard.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.calendar.postcard.database.PostcardDatabaseHelper;
import com.lenovo.calendar.postcard.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The postcard channels (table hopecard_channel).
 */
public class ChannelDao {
    private SQLiteDatabase database;

    public ChannelDao(Context context) {
        database = PostcardDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** The published channels among the ids (a comma list), in rank order. */
    public List<Channel> queryByIds(String ids) {
        return query("id in (" + ContentDao.toIdList(ids) + ") and status=1", "rank asc");
    }

    /** The published channels among the ids, most subscribed first. */
    public List<Channel> querySubscribed(String ids) {
        return query("id in (" + ContentDao.toIdList(ids) + ") and status=1", "subnum desc");
    }

    public Channel queryById(int id) {
        List<Channel> list = query("id=" + id, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores a channel's ranked content list (the content rule), adding the channel if new. */
    public void insert(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("contranklist", channel.getContent());
        if (database.update("hopecard_channel", values, "id=" + channel.getId(), null) == 0) {
            values.put("id", channel.getId());
            database.insert("hopecard_channel", null, values);
        }
    }

    /**
     * Drops the stored row of the channel; unless the server unpublished it (status 0), the
     * channel is stored again as given, keeping its content list.
     */
    public void delete(Channel channel) {
        Channel old = queryById(channel.getId());
        database.delete("hopecard_channel", "id=" + channel.getId(), null);
        if (channel.getStatus() != 0) {
            ContentValues values = new ContentValues();
            values.put("id", channel.getId());
            values.put("name", channel.getName());
            values.put("rank", channel.getRank());
            values.put("subnum", channel.getSubNum());
            values.put("thumbnails", channel.getThumbnails());
            values.put("status", channel.getStatus());
            values.put("contranklist", old == null ? channel.getContent() : old.getContent());
            values.put("date", channel.getData());
            database.insert("hopecard_channel", null, values);
        }
    }

    private List<Channel> query(String where, String order) {
        List<Channel> res = new ArrayList<Channel>();
        Cursor c = database.query("hopecard_channel", null, where, null, null, null, order);
        while (c.moveToNext()) {
            Channel channel = new Channel();
            channel.setId(c.getInt(c.getColumnIndex("id")));
            channel.setName(c.getString(c.getColumnIndex("name")));
            channel.setRank(c.getInt(c.getColumnIndex("rank")));
            channel.setSubNum(c.getInt(c.getColumnIndex("subnum")));
            channel.setThumbnails(c.getString(c.getColumnIndex("thumbnails")));
            channel.setStatus(c.getInt(c.getColumnIndex("status")));
            channel.setContent(c.getString(c.getColumnIndex("contranklist")));
            channel.setData(c.getLong(c.getColumnIndex("date")));
            res.add(channel);
        }
        c.close();
        return res;
    }
}
