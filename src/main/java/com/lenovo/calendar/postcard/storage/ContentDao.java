/*
 * Reads and writes rows of the hopecard_content table on a writable database taken from the shared
 * PostcardDatabaseHelper. Inserts replace any row with the same id, and updates target rows by id.
 * Most queries return only rows whose status is 1, ordered by rank or by hitnum, and turn each row
 * into a ContentInfo through fromCursor. Id lists from callers pass through toIdList, which keeps
 * only integer tokens, before they go into an IN clause. Each query closes its cursor and returns
 * an empty list when nothing matches.
 */
package com.lenovo.calendar.postcard.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.calendar.postcard.database.PostcardDatabaseHelper;
import com.lenovo.calendar.postcard.model.ContentInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentDao {

    private PostcardDatabaseHelper helper;
    /**
     * Fetched in the constructor; updateHitCount fetches it again before each write.
     */
    private SQLiteDatabase database;

    public ContentDao(Context context) {
        helper = PostcardDatabaseHelper.getInstance(context);
        database = helper.getWritableDatabase();
    }

    public void insertContent(ContentInfo cinfo) {
        Object[] values = { cinfo.getId(), cinfo.getCid(),
                cinfo.getName(), cinfo.getOwner(),
                cinfo.getHitNum(),
                cinfo.getRank(),
                cinfo.getThumbnails(),
                cinfo.getStatus(),
                cinfo.getLink(),
                cinfo.getHitCount(), cinfo.getSize() };

        // Values bind by position, so their order must follow the column order of
        // hopecard_content; insert or replace overwrites an existing row that has the same id.
        database.execSQL("insert or replace into  hopecard_content " + " values(?,?,?,?,?,?,?,?,?,?,?)", values);
    }

    /**
     * Changes only the status column of the row with this id; when no row has that id, nothing is
     * written.
     */
    public void updateStatus(ContentInfo cinfo) {
        ContentValues values = new ContentValues();
        values.put("status", cinfo.getStatus());
        database.update(" hopecard_content ", values, "id="
                + cinfo.getId(), null);
    }

    public void updateHitNum(int id, int hitnum) {
        ContentValues values = new ContentValues();
        values.put("hitnum", hitnum);
        database.update(" hopecard_content ", values, "id="
                + id, null);
    }

    /**
     * id is an Integer so that null can mean every row; in that case the hitcount argument is
     * ignored and every row gets 0.
     */
    public void updateHitCount(Integer id, int hitcount) {

        ContentValues values = new ContentValues();
        String idWhere;
        if (id == null) {
            // no id: reset the hit count of every row
            values.put("hitcount", 0);
            idWhere = null;
        } else {
            values.put("hitcount", hitcount);
            idWhere = "id=" + id;

        }

        // If the first update throws, the database is fetched again and the update is retried
        // once; an exception from the retry reaches the caller.
        try {
            database = helper.getWritableDatabase();
            database.update(" hopecard_content ", values, idWhere,
                    null);

        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // try again
            database = helper.getWritableDatabase();
            database.update(" hopecard_content ", values, idWhere,
                    null);

        }
    }

    /**
     * Returns enabled rows of category cid, skipping the ids in excludeIds. For example,
     * excludeIds "3, 5,x" becomes "3,5", so the filter is cid=7 and id not in(3,5) and status=1
     * when cid is 7. When no valid id remains, SQLite treats not in() as true, so no row is
     * excluded.
     */
    public List<ContentInfo> queryByCategory(int cid, String excludeIds) {
        List<ContentInfo> res = new ArrayList<ContentInfo>();
        Cursor cursor = database.query(" hopecard_content ", null, "cid=" + cid
                        + " and id not in(" + toIdList(excludeIds) + ") and status=1", null, null,
                null, "rank asc", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentInfo cinfo = new ContentInfo();
                    cinfo.fromCursor(cursor);
                    res.add(cinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return res;
    }

    public List<ContentInfo> queryEnabled() {
        List<ContentInfo> res = new ArrayList<ContentInfo>();
        Cursor cursor = database.query(" hopecard_content ", null, "status=1", null,
                null, null, "rank asc", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentInfo cinfo = new ContentInfo();
                    cinfo.fromCursor(cursor);
                    res.add(cinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return res;
    }

    public List<ContentInfo> queryTopByHits(int startIndex, int numPerPage) {
        List<ContentInfo> res = new ArrayList<ContentInfo>();
        // The limit text uses the SQLite "offset,count" form: startIndex 20 and numPerPage 10
        // return the 21st to 30th enabled rows by descending hitnum.
        Cursor cursor = database.query(" hopecard_content ", null, "status=1", null,
                null, null, "hitnum DESC", startIndex + ","
                        + numPerPage);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentInfo cinfo = new ContentInfo();
                    cinfo.fromCursor(cursor);
                    res.add(cinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return res;
    }

    public List<ContentInfo> queryByIds(String ids) {
        List<ContentInfo> res = new ArrayList<ContentInfo>();
        // Rows come back in rank order, not in the order of ids. An empty or all-invalid ids
        // string gives in (), which matches no row.
        Cursor cursor = database.query(" hopecard_content ", null, "id in ("
                        + toIdList(ids) + ") and status=1", null, null, null, "rank asc");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentInfo cinfo = new ContentInfo();
                    cinfo.fromCursor(cursor);
                    res.add(cinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return res;
    }

    /**
     * Returns two parallel comma lists: the ids of enabled rows with a nonzero hitcount, and those
     * hit counts. Rows (4, 2) and (7, 1) give "4,7" and "2,1". With no such rows both strings stay
     * "". An exception is printed, and the strings are returned as they stand at that point.
     */
    public String[] queryHitCounts() {
        String[] hitText = { "", "" };

        try {
            Cursor cursor = database.query(" hopecard_content ", new String[] {
                            "id", "hitcount" }, "hitcount!=0 and status=1", null, null, null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        hitText[0] += "," + cursor.getInt(0);
                        hitText[1] += "," + cursor.getInt(1);
                        cursor.moveToNext();
                    }

                    // Each value was appended after a comma, so dropping the first character
                    // removes only the leading one; this step runs only when at least one row was
                    // read.
                    hitText[0] = hitText[0].substring(1);
                    hitText[1] = hitText[1].substring(1);
                }

                cursor.close();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return hitText;
    }

    /**
     * Returns the status-0 rows with only id and link filled in; every other field of each
     * ContentInfo keeps its default.
     */
    public List<ContentInfo> queryUnpublished() {
        List<ContentInfo> res = new ArrayList<ContentInfo>();
        Cursor cursor = database.query(" hopecard_content ", new String[] { "id",
                        "link" }, "status=0", null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentInfo cinfo = new ContentInfo();
                    cinfo.setId(cursor.getInt(0));
                    cinfo.setLink(cursor.getString(1));
                    res.add(cinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return res;
    }

    /**
     * Splits on commas, trims each part and keeps only tokens made of an optional minus sign and
     * digits, joined by single commas. For example, " 12, a ,-3" becomes "12,-3", and null or no
     * valid token gives "". The result holds only digits, minus signs and commas.
     */
    static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String id = part.trim();
                if (id.matches("-?\\d+")) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(id);
                }
            }
        }
        return sb.toString();
    }

}
