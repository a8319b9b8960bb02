/*
 * Keeps a per-user, two-way map between client keys and server ids of images. The map is cached in
 * one static table and stored as a serialized object in a private app file named after the user.
 * Every public accessor first calls checkInit, which reloads the table when none is loaded or when
 * a different user is asked for, ignoring case; loading first writes out the table being replaced.
 * Edits stay in memory until persist runs or the user changes. truncate deletes the file and drops
 * the cache, so the next call starts with an empty table.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.mock;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateTable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PrivateDBProvider {
    /**
     * Shared cache; null means not loaded, and it is replaced whenever another user is requested.
     */
    private static PrivateTable db = null;

    private PrivateDBProvider() {
    }

    /**
     * String :客户端标识符 Long :服务器端标识符
     */
    public static Long getImageSid(Context context, String cKey,
            String currentUser) {
        checkInit(context, currentUser);
        return db.cKey2SKey.get(cKey);
    }

    /**
     * 设置映射
     * 
     * @param cKey
     *            :客户端标识符
     * @param sKey
     *            :服务器端标识符
     */
    public static void setImageSid(Context context, String cKey, Long sKey,
            String currentUser) {
        checkInit(context, currentUser);
        // Both directions are written so that getImageCKey can answer the reverse lookup.
        db.cKey2SKey.put(cKey, sKey);
        db.sKey2CKey.put(sKey, cKey);
    }

    public static void delImageSid(Context context, String cKey,
            String currentUser) {
        checkInit(context, currentUser);
        // The server id is fetched first because it is the key needed to remove the reverse entry;
        // an unknown cKey leaves both maps untouched.
        Long sKey = db.cKey2SKey.get(cKey);
        if (sKey != null) {
            db.cKey2SKey.remove(cKey);
            db.sKey2CKey.remove(sKey);
        }
    }

    /**
     * String :客户端标识符 Long :服务器端标识符
     */
    public static String getImageCKey(Context context, Long sKey,
            String currentUser) {
        checkInit(context, currentUser);
        return db.sKey2CKey.get(sKey);
    }

    private static void checkInit(Context context, String currentUser) {
        // Takes the same class lock as the synchronized static methods, so a reload cannot
        // interleave with persist, init or truncate.
        synchronized (PrivateDBProvider.class) {
            if (db == null
                    || db.cKey2SKey == null
                    || !db.currentUser
                            .equalsIgnoreCase(currentUser)) {
                init(context, currentUser);
            }
        }
    }

    public static boolean containsImageSid(Context context, String currentUser) {
        checkInit(context, currentUser);
        return db.cKey2SKey.size() == 0 ? false : true;
    }

    private static synchronized void init(Context context, String currentUser) {
        // Writes out the table still loaded, under its own user's file name, before it is
        // replaced.
        persist(context);
        // 加载存储于外部文件
        ObjectInputStream objIn = null;
        FileInputStream fIn = null;
        try {
            fIn = context.openFileInput(currentUser);
            objIn = new ObjectInputStream(fIn);
            db = (PrivateTable) objIn.readObject();
        } catch (Exception e) {
        } finally {
            // A missing file or unreadable stream was ignored above and ends here with a fresh
            // table; a loaded table whose user differs is also replaced, so after init db belongs
            // to currentUser.
            if (db == null || db.cKey2SKey == null
                    || !db.currentUser.equalsIgnoreCase(currentUser)) {
                db = new PrivateTable(currentUser);
            }
            IOUtil.close(fIn);
            IOUtil.close(objIn);
        }
    }

    public synchronized static void persist(Context context) {
        if (db != null) {
            ObjectOutputStream objOut = null;
            FileOutputStream fOut = null;
            try {
                // MODE_PRIVATE replaces the file's contents, so each call writes the whole table.
                fOut = context.openFileOutput(db.currentUser,
                        Context.MODE_PRIVATE);
                objOut = new ObjectOutputStream(fOut);
                objOut.writeObject(db);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                IOUtil.close(objOut);
                IOUtil.close(fOut);
            }
        }
    }

    public synchronized static void truncate(Context context) {
        if (db != null) {
            synchronized (PrivateDBProvider.class) {
                try {
                    context.deleteFile(db.currentUser);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Nulled even if deletion fails, which forces the next accessor to reload;
                    // with the file gone that gives an empty table.
                    db = null;
                }
            }
        }
    }

}
