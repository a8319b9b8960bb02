/*
 * Holds a per-user table of two maps: cKey2SKey from String to Long and sKey2CKey from Long to
 * String. The constructor creates both empty and sets the user name, and nothing in this class
 * keeps the two maps in step.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrivateTable implements Serializable {
    private static final long serialVersionUID = -7314897905859110522L;

    // default username
    private static final String DEFAULT_USER_NAME = "default";

    // 用户名
    public String currentUser = null; 
    public Map<String,Long> cKey2SKey = null;
    public Map<Long,String> sKey2CKey = null;
    
    /**
     * 初始化这个对象
     * 
     * @param uName
     *            以哪个用户名将这个表初始化
     */
    public PrivateTable(String uName) {
        // 如果用户名为空，设置为默认用户名
        if (TextUtils.isEmpty(uName)) {
            // A null or empty name falls back to "default" and logs an error, so currentUser is
            // never null after construction.
            Log.e("Photo PrivateTable", "UserName is empty, set to default");
            currentUser = DEFAULT_USER_NAME;
        } else {
            currentUser = uName;
        }
        cKey2SKey = new HashMap<String,Long>();
        sKey2CKey = new HashMap<Long,String>();
    }

}
