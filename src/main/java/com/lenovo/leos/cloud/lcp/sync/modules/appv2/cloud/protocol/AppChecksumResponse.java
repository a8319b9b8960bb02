/*
 * Wraps a server checksum response and feeds its arrays to a caller-supplied Visitor, one callback
 * per entry. Each public traverse method picks one top-level array by key and hands it to one of
 * three private walkers. Package-name lists produce onVisitPkname, the "backuped" array produces
 * onVisitBackuped, and the "datadir" array produces onVisitDataDir. Every callback carries a
 * progress fraction of (i + 1) / len, so a 4-entry array reports 0.25, 0.5, 0.75 and 1.0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The checksum response wrapper, user can traverse the data object 
 * of server response json, include: "not_exist" list, "exist" list,
 * "backuped" list, "datadir" list by this wrapper
 */
public class AppChecksumResponse extends AbsResultJson {
    
    public AppChecksumResponse(String bodyString) {
        super(bodyString);
    }

    /**
     * Callbacks receive progress in (0, 1] followed by the fields read from one array entry.
     */
    public static interface Visitor {
        void onVisitPkname(float progress, String pkname) ;
        void onVisitBackuped(float progress, String pkname, String dbt) ;
        void onVisitDataDir(float progress, String pn, int vc, String pk, String dir, String exclude) ;
    }
    
    /**
     * These methods use optJSONArray, so an absent key or a non-array value gives null, and the
     * walker then makes no callbacks.
     */
    public void traverseRestoreAppList(Visitor v) {
        traverse(root.optJSONArray(KEY_APPLIST), v) ;
    }
    
    public void traverseRecommendList(Visitor v) {
        traverse(root.optJSONArray(KEY_RECOMMEND), v) ;
    }
    
    public void traverseResotoreAppDataList(Visitor v) {
        traverse(root.optJSONArray(KEY_DATA_LIST), v) ;
    }
    
    public void traverseAppNotExist(Visitor v) {
        traverse(root.optJSONArray(KEY_NOT_EXIST), v) ;
    }
    
    public void traverseAppExist(Visitor v) {
        traverse(root.optJSONArray(KEY_EXIST), v) ;
    }
    
    
    public void traverseAppBackuped(Visitor v) {
        traverseBackuped(root.optJSONArray(KEY_BACKUPED), v) ;
    }
    
    public void traverseAppDataDir(Visitor v) {
        traverseDataDir(root.optJSONArray(KEY_DATA_DIR), v) ;
    }
    
    /**
     * Each entry must be an object. Missing fields come back as "" or 0 from the opt getters.
     */
    private void traverseDataDir(JSONArray array, Visitor v) {
        if ( array != null ) {
            int len = array.length() ;

            for ( int i = 0 ; i < len ; i++ ) {
                JSONObject itemJson = array.optJSONObject(i) ;
                String pn = itemJson.optString(KEY_PN) ;
                int vc = itemJson.optInt(KEY_VC) ;
                String pk = itemJson.optString(KEY_PK) ;
                String dir = itemJson.optString(KEY_DIR) ;
                String exclude = itemJson.optString(KEY_EXCLUDE) ;
                
                v.onVisitDataDir(1f * (i + 1) / len, pn, vc, pk, dir, exclude);
            }
        }
    }
    
    private void traverseBackuped(JSONArray array, Visitor v) {
        if ( array != null ) {
            int len = array.length() ;

            for ( int i = 0 ; i < len ; i++ ) {
                JSONObject itemJson = array.optJSONObject(i) ;
                String pn = itemJson.optString(KEY_PN) ;
                String dbt = itemJson.optString(KEY_DBT) ;
                
                v.onVisitBackuped(1f * (i + 1) / len, pn, dbt);
            }
        }
    }
    
    /**
     * Empty or missing names are skipped, but they still count toward len. If the last entry is
     * empty, the final reported progress stays below 1.
     */
    private void traverse(JSONArray array, Visitor v) {
        if ( array != null ) {
            int len = array.length() ;

            for ( int i = 0 ; i < len ; i++ ) {
                String pkname = array.optString(i) ;
                if(!TextUtils.isEmpty(pkname))
                	v.onVisitPkname(1f * (i + 1) / len, pkname);
            }
        }
    }
    
}
