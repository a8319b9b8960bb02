/*
 * Holds a per-user record of backup state: a String-to-Boolean map plus two ImageAdlerHashMap
 * indexes, all created empty by the constructor. It shares PrivateTable's serialVersionUID, but
 * Java serialization also records the class name, so data saved as one class is not read back as
 * the other.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrivateTableV2 implements Serializable {
    private static final long serialVersionUID = -7314897905859110522L;
    // default username
    private static final String DEFAULT_USER_NAME = "default";

    // current user
    public String currentUser = null;
    // has already backuped to cloud
    public Map<String, Boolean> backuped = null;
    // contains adler <----> namesize map, and namesize <----> adler map
    public ImageAdlerHashMap<String, String> imageAdlerHashMap = null;
    /**
     * This second index has the same String-to-String pair shape and is kept separate from
     * imageAdlerHashMap.
     */
    public ImageAdlerHashMap<String, String> imageLesyncDownloadMap = null;

    /**
     * 初始化这个对象
     *
     * @param uName
     *            以哪个用户名将这个表初始化
     */
    public PrivateTableV2(String uName) {
        // 如果用户名为空，设置为默认用户名
        if (TextUtils.isEmpty(uName)) {
            // As in PrivateTable, a null or empty name becomes "default".
            Log.e("Photo PrivateTable", "UserName is empty, set to default");
            currentUser = DEFAULT_USER_NAME;
        } else {
            currentUser = uName;
        }
        backuped = new HashMap<String, Boolean>();
        imageAdlerHashMap = new ImageAdlerHashMap<String, String>();
        imageLesyncDownloadMap = new ImageAdlerHashMap<String, String>();
    }

}
