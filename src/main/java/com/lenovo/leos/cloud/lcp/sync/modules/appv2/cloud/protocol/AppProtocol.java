/*
 * Shared JSON field names for the app backup protocol, plus the success code. Interface fields are
 * implicitly static and final.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Protocol;

/**
 * Module protocol, represent common meta fields
 */
public interface AppProtocol extends Protocol {
    /**
     * AbsResultJson.getResult returns -1 when "result" is absent, so that value never equals this
     * success code.
     */
    public static int KEY_SUCCESS = 0;
    public static String KEY_RESULT = "result";
    public static String KEY_COUNT = "count";
    public static String KEY_ERROR = "error";
    public static String KEY_PID = "pid";
    public static String KEY_PN = "pn";
    public static String KEY_PK = "pk";
    public static String KEY_VC = "vc";
    public static String KEY_DBT = "dbt";
    /**
     * In the checksum request this key carries the local app list. In the response it names a
     * package-name list.
     */
    public static String KEY_APPLIST = "applist";
    /**
     * The request puts a boolean under this key, while the response returns a list under it.
     */
    public static String KEY_DATA_LIST = "datalist";
    public static String KEY_BACKUPED = "backuped";
    public static String KEY_DATA_DIR = "datadir";
    public static String KEY_DIR = "dir";
    public static String KEY_NOT_EXIST = "not_exist";
    public static String KEY_EXIST = "exist";
    public static String KEY_RECOMMEND = "recommendlist";
    public static String KEY_EXCLUDE = "exclude";
    public static String KEY_DATA = "data";
    public static String KEY_DEVICE_ID = "device_id";
    public static String KEY_DATA_COUNT = "data_count";
}
