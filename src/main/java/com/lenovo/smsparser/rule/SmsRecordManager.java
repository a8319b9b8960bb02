/*
 * Owns the card rule database, a read-write SQLite file whose rules live in the "service" table
 * and whose metadata lives in the "mapping" table, together with an in-memory keyword index.
 * Construction runs in a fixed order: prepareDatabase copies the database and index from assets
 * when the database cannot be opened or the stored version is older, then the database is opened
 * and the serialized index is loaded, or rebuilt from the smstitle column if it cannot be read.
 * Queries turn rows into CardRule objects with the regex decoded, and updates replace rules by
 * uuid and save a text summary to UpdateInfoStore. All public methods synchronize on the single
 * instance, which shares one database handle and one index.
 */
package com.lenovo.smsparser.rule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.smsparser.index.SmsIndex;
import com.lenovo.smsparser.model.CardRule;
import com.lenovo.smsparser.model.MappingMeta;
import com.lenovo.smsparser.utils.AssetCopier;
import com.lenovo.smsparser.utils.DbVersionPrefs;
import com.lenovo.smsparser.utils.DesUtils;
import com.lenovo.smsparser.utils.SmsLogger;
import com.lenovo.smsparser.utils.UpdateInfoStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SmsRecordManager {

    /**
     * Used for preferences, assets and the databases directory path.
     */
    private final Context context;
    private final FileNameProvider fileNames = new DefaultFileNameProvider();

    /**
     * Set by prepareDatabase; getDatabaseDirectory and getDatabase need it, so prepareDatabase
     * must run before them.
     */
    private String databaseName;
    private SQLiteDatabase database;
    /**
     * Version read from the assets version file, compared with the version stored in
     * DbVersionPrefs.
     */
    private int version;
    /**
     * Replaced by loadIndex from the index file, or by buildIndex from the database.
     */
    private final SmsIndex index = new SmsIndex();

    private static SmsRecordManager sInstance;

    public static synchronized SmsRecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsRecordManager(context);
        }
        return sInstance;
    }

    private SmsRecordManager(Context context) {
        this.context = context;

        // 卡片库不存在或版本较旧时，从assets复制db和索引至databases目录下
        try {
            // An IOException from copying is only logged, and construction goes on to open
            // whatever database file is already present.
            prepareDatabase(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        getDatabase();
        loadIndex(context);
    }

    /**
     * The cursor is closed after parsing; an empty or null id list, or a failed query, gives an
     * empty list.
     */
    public synchronized List<CardRule> queryByIds(List<String> ids) {
        Cursor cursor = queryCursorByIds(ids);
        List<CardRule> cardRules = parseRecords(cursor);
        closeCursor(cursor);
        return cardRules;
    }

    /**
     * Builds "id in (a,b,c)" with the ids spliced into the SQL text as they are; ids ["12","3"]
     * give "id in (12,3)".
     */
    private Cursor queryCursorByIds(List<String> ids) {
        Cursor cursor = null;
        if (ids != null && ids.size() != 0) {
            StringBuilder queryStr = new StringBuilder();
            queryStr.append("id").append(" in (");

            String[] idArray = new String[ids.size()];
            idArray = ids.toArray(idArray);
            StringBuilder valuesStrBuilder = new StringBuilder();
            for (int i = 0; i < idArray.length; i++) {
                valuesStrBuilder.append(idArray[i]);
                if (i != idArray.length -1) {
                    valuesStrBuilder.append(",");
                }
            }

            queryStr.append(valuesStrBuilder).append(")");
            // The ORDER BY uses INSTR only from API 21 on; older devices get rows in unspecified
            // order. For ',12,3,', ',12,' is found at position 1 and ',3,' at position 4, so 12
            // sorts first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 按传入id的顺序排序
                queryStr.append(" ORDER BY")
                        .append(" INSTR ( ',").append(valuesStrBuilder).append(",', ',' || ")
                        .append("id").append(" || ',')");
            }

            // If the query throws, the exception is logged and the method returns a null cursor.
            try {
                String queryCommend = "SELECT * FROM service"
                        + " WHERE " + queryStr.toString();
                SmsLogger.debug("SmsRecordManager", "queryByIds : " + queryCommend);
                cursor = getDatabase().rawQuery(queryCommend, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Produces one CardRule per row, in cursor order.
     */
    private List<CardRule> parseRecords(Cursor cursor) {
        List<CardRule> rules = new ArrayList<>();
        SmsLogger.debug("SmsRecordManager", "cursor getCount " + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CardRule rule = parseRecord(cursor);
                rules.add(rule);
                cursor.moveToNext();
            }
        }
        return rules;
    }

    /**
     * Columns are looked up by name. A stored regex is decoded with DesUtils, and a null or empty
     * regex becomes "".
     */
    private CardRule parseRecord(Cursor cursor) {
        CardRule rule = new CardRule();
        rule.id = cursor.getInt(cursor.getColumnIndex("id"));
        rule.regex = cursor.getString(cursor.getColumnIndex("regex"));
        if (!TextUtils.isEmpty(rule.regex)) {
            rule.regex = DesUtils.decodeAndDecrypt(rule.regex);
        } else {
            rule.regex = "";
        }
        rule.number = cursor.getString(cursor.getColumnIndex("number"));
        rule.keyvs = cursor.getString(cursor.getColumnIndex("keyvs"));
        rule.type = cursor.getString(cursor.getColumnIndex("type"));
        rule.title = cursor.getString(cursor.getColumnIndex("title"));
        rule.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        rule.words = cursor.getString(cursor.getColumnIndex("words"));
        rule.smstitle = cursor.getString(cursor.getColumnIndex("smstitle"));
        rule.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        rule.status = cursor.getInt(cursor.getColumnIndex("status"));
        return rule;
    }

    /**
     * Copies both the database and the index, then stores the asset version. Example: stored
     * version 3 and asset version 5 cause a copy and store 5, while stored 5 against asset 5 with
     * a database that opens copies nothing.
     */
    private void prepareDatabase(Context context) throws IOException {
        version = readVersionFromAssets(context);
        databaseName = fileNames.getDatabaseFileName();

        boolean exist = databaseExists();
        SmsLogger.debug("SmsRecordManager", "parser database is exist : " + exist
                + ",new version is " + version
                + ",old version is "  + DbVersionPrefs.getDbVersion(this.context));
        if (!exist || DbVersionPrefs.getDbVersion(this.context) < version) {
            AssetCopier.copyAsset(this.context, getDatabaseName(), getDatabaseDirectory());
            AssetCopier.copyAsset(this.context, fileNames.getIndexFileName(),
                    getDatabaseDirectory());

            DbVersionPrefs.setDbVersion(this.context, version);
        }
    }

    /**
     * Lines starting with # are skipped and the first other line is parsed; "#note" followed by
     * "7" gives 7. A line that is not a plain integer, or a version file that cannot be read,
     * leaves 0.
     */
    private int readVersionFromAssets(Context context) {
        int dbVersion = 0;
        if (fileNames != null) {
            BufferedReader br = null;
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(context.getAssets().open(fileNames.getVersionFileName()));
                br = new BufferedReader(isr);
                String line;
                // 跳过以#开头的注释行，读取第一行版本号
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("#")) {
                        continue;
                    }
                    try {
                        dbVersion = Integer.valueOf(line);
                    } catch (NumberFormatException nfe) {
                        SmsLogger.error("SmsRecordManager", "db version wrong format");
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return dbVersion;
    }

    /**
     * Taken from the parent of getDatabasePath for the database name, with a trailing "/" so file
     * names can be appended.
     */
    protected String getDatabaseDirectory() {
        return this.context.getDatabasePath(getDatabaseName()).getParent() + "/";
    }

    protected String getDatabaseName() {
        return databaseName;
    }

    /**
     * Existence means the file opens read-only; any SQLiteException counts as absent, and a handle
     * that opens is closed at once.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            String path = getDatabaseDirectory() + getDatabaseName();
            SmsLogger.debug("SmsRecordManager", path);
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return db != null ? true : false;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * A missing or unreadable index file (IOException) triggers buildIndex, which also rewrites
     * the file; a ClassNotFoundException is only logged and leaves the index unchanged.
     */
    private void loadIndex(Context context) {
        String indexPath = getDatabaseDirectory() + fileNames.getIndexFileName();
        SmsLogger.debug("SmsRecordManager", "load index, index " + indexPath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(indexPath);
            ObjectInputStream ois = new ObjectInputStream(fis);
            index.load(ois);
        } catch (IOException e) {
            e.printStackTrace();
            buildIndex();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reopens whenever the handle is null or closed. The database is opened read-write because
     * updateSmsRecords and updateDbInitTime write to it.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            ;
        } else {
            // Uses the same directory and name that prepareDatabase copied to and databaseExists
            // checked.
            database = SQLiteDatabase.openDatabase(new File(getDatabaseDirectory(), getDatabaseName()).getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
        }

        SmsLogger.debug("SmsRecordManager", "open parser database is :" + (database != null));

        return database;
    }

    /**
     * Serializes the current index over the index file in the databases directory; write errors
     * are only logged.
     */
    private void saveIndex() {
        FileOutputStream fos = null;
        try {
            String indexPath = getDatabaseDirectory() + fileNames.getIndexFileName();
            fos = new FileOutputStream(indexPath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            getIndex().save(oos);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized SmsIndex getIndex() {
        return index;
    }

    /**
     * Maps each space-separated keyword in smstitle to a comma-joined list of record ids. Example:
     * row 4 with "bank card" and row 9 with "card" give bank → "4" and card → "4,9". If the query
     * fails, an empty map is still loaded and saved, and the method returns true in every case.
     */
    public synchronized boolean buildIndex() {
        Cursor cursor = null;
        try {
            String queryStr = "SELECT id,smstitle FROM service";
            SmsLogger.debug("SmsRecordManager", "queryByIds : " + queryStr);
            cursor = getDatabase().rawQuery(queryStr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 关键词 -> 以逗号分隔的记录id
        TreeMap<String, String> map = new TreeMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String keys = cursor.getString(cursor.getColumnIndex("smstitle"));
                if (!TextUtils.isEmpty(keys)) {
                    String[] keyStrings = keys.split(" ");
                    for (String k : keyStrings) {
                        map.put(k, map.containsKey(k) ? map.get(k) + "," + id : id);
                    }
                }
                cursor.moveToNext();
            }

            SmsLogger.debug("SmsRecordManager", "build index complete");
        }

        closeCursor(cursor);
        getIndex().update(map);
        saveIndex();

        return true;
    }

    /**
     * The update has no where clause, so it sets dbInitTime on every mapping row; failures are
     * only logged.
     */
    public synchronized void updateDbInitTime(long dbInitTime) {
        try {
            ContentValues values = new ContentValues();
            values.put("dbInitTime", dbInitTime);
            long row = getDatabase().update("mapping", values, null, null);
            SmsLogger.debug("SmsRecordManager", "update db init time " + dbInitTime + ",rows " + row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for a null or empty list; otherwise it returns true even if some rows
     * fail.
     */
    public synchronized boolean updateSmsRecords(List<CardRule> rules) {
        SmsLogger.debug("SmsRecordManager", "updateSmsRecords() in");
        if (rules == null || rules.size() == 0) {
            return false;
        }
        StringBuilder reportBuilder = new StringBuilder();
        int rowCount = 0;
        for (CardRule rule : rules) {
            try {
                ContentValues values = new ContentValues();

                    values.put("smstitle", rule.smstitle);
                    //此处不加密
                    values.put("regex", rule.regex);

                values.put("number", rule.number);
                values.put("keyvs", rule.keyvs);
                values.put("type", rule.type);
                values.put("title", rule.title);
                values.put("subtitle", rule.subtitle);
                values.put("words", rule.words);
                values.put("uuid", rule.uuid);

                values.put("status", rule.status);

                // Each rule replaces any rows that share its uuid by deleting them before the
                // insert; if the insert then fails, returning -1, that uuid has no row left and
                // the rule is not counted.
                int rowsDeleted = getDatabase().delete("service", "uuid=?", new String[] { rule.uuid });
                long row = getDatabase().insert("service", "regex", values);
                SmsLogger.debug("SmsRecordManager", "deleted " + rowsDeleted + " rows,update rowId " + row);
                if (row != -1) {
                    rowCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: three rules with one failed insert give "update 2 records at" followed by the
        // time, then a line with the table's total row count.
        reportBuilder.append("update ").append(rowCount).append(" records at")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));

        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT id FROM service", null);
            if (cursor != null) {
                reportBuilder.append("\n").append("total number: ").append(cursor.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        // This summary is what SmsParserManager.debugInfo returns.
        UpdateInfoStore.saveUpdateInfo(context, reportBuilder.toString());

        return true;
    }

    /**
     * Reads the first mapping row into a new MappingMeta. On an empty table or an error, the
     * object keeps its default fields, so each path shown returns a non-null object.
     */
    public synchronized MappingMeta getMappingInfo() {
        Cursor cursor = null;
        MappingMeta meta = new MappingMeta();
        try {
            SmsLogger.debug("SmsRecordManager", "SELECT * FROM mapping");
            cursor = getDatabase().rawQuery("SELECT * FROM mapping", null);
            cursor.moveToFirst();
            if (cursor != null && cursor.getCount() > 0) {
                meta.mappingTag = cursor.getString(cursor.getColumnIndex("mappingTag"));
                meta.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
                meta.dbInitTime = cursor.getLong(cursor.getColumnIndex("dbInitTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return meta;
        } finally {
            closeCursor(cursor);
        }
        return meta;
    }

}
