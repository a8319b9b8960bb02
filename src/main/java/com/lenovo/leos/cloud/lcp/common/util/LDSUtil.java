/*
 * Resolves a service id to the list of base URLs for that service. A few alias ids are first
 * rewritten to their table keys, and then the static table is looked up. When the system property
 * lcp.server is set, the scheme and host of every URL are swapped for that value. The named
 * getters each pass a fixed id through this same path.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import java.util.HashMap;
import java.util.Map;

public final class LDSUtil {

    private LDSUtil(){}

    private static final String TAG = "LDSUtil";

    /**
     * Keys are service ids and values are arrays of base URLs; the table is filled once in the
     * static block and only read afterwards. Putting a key twice keeps the later array.
     */
    private final static Map<String,String[]> MODULE_SERVER_URL_MAP = new HashMap<String,String[]>();

    static{

        MODULE_SERVER_URL_MAP.put("rpim001", new String[]{"https://pimapi.sync.example/pimapi/"});
        MODULE_SERVER_URL_MAP.put("rpms001", new String[]{"https://pimapi.sync.example/smsapi/"});
        MODULE_SERVER_URL_MAP.put("rmms001", new String[]{"https://pimapi.sync.example/mmsapi/"});


        MODULE_SERVER_URL_MAP.put("rpms001", new String[]{"https://pimapi.sync.example/smsapi/"});

        MODULE_SERVER_URL_MAP.put("rpca001", new String[]{"https://pimapi.sync.example/appapi/"});
        MODULE_SERVER_URL_MAP.put("rpcp001", new String[]{"https://pimapi.sync.example/photoapi/"});
        MODULE_SERVER_URL_MAP.put("rpdo001", new String[]{"https://pimapi.sync.example/docapi/"});
        MODULE_SERVER_URL_MAP.put("rpat001", new String[]{"https://pimapi.sync.example/active/"});
        MODULE_SERVER_URL_MAP.put("rpng001", new String[]{"https://pimapi.sync.example/netdisk/"});
        MODULE_SERVER_URL_MAP.put("rpcf001", new String[]{"https://pimapi.sync.example/fileapi/"});
        MODULE_SERVER_URL_MAP.put("rpcd002", new String[]{"https://pimapi.sync.example/calapi/"});
        MODULE_SERVER_URL_MAP.put("rpco001", new String[]{"https://pimapi.sync.example/appconfig/"});

        MODULE_SERVER_URL_MAP.put("rdisk001", new String[]{"http://cos.storage.example"});
        MODULE_SERVER_URL_MAP.put("rdisk002", new String[]{"https://air.storage.example"});
        MODULE_SERVER_URL_MAP.put("rdisk003", new String[]{"http://iocos.storage.example"});

        MODULE_SERVER_URL_MAP.put("rpbs001", new String[]{"http://pbs.sync.example/"});
        MODULE_SERVER_URL_MAP.put("rfus001", new String[]{"http://fus.sync.example/"});
        MODULE_SERVER_URL_MAP.put("rpay001", new String[]{"https://pay.sync.example/"});
        MODULE_SERVER_URL_MAP.put("rpsb001", new String[]{"http://psb.sync.example/"});
        MODULE_SERVER_URL_MAP.put("russ001", new String[]{"https://uss.sync.example/"});
        MODULE_SERVER_URL_MAP.put("rwthr01", new String[]{"http://wth.sync.example/"});

        MODULE_SERVER_URL_MAP.put("rapp001", new String[]{"http://ams.sync.example/"});

    }

    /**
     * Maps short aliases to table keys, e.g. "pay" becomes "rpay001"; any other id, including
     * null, is returned unchanged.
     */
    private static String getSid(String sid) {

        if("rwebdsk".equals(sid)){
            sid = "rpbs001";
        } else if("rfw0001".equals(sid)){
            sid = "rfus001";
        } else if("pay".equals(sid)){
            sid = "rpay001";
        } else if("psb".equals(sid)){
            sid = "rpsb001";
        } else if("uss".equals(sid)){
            sid = "russ001";
        } else if("wth".equals(sid)){
            sid = "rwthr01";
        }
        return sid;
    }

    public static String[] getServerAddress(String sid) {
        return getDefaultServerAddress(sid);
    }

    /**
     * An id with no entry yields an empty array rather than null, so callers can loop without a
     * null check. Without the override, the array stored in the table itself is what the caller
     * receives.
     */
    private static String[] getDefaultServerAddress(String sid){

        String[] result = MODULE_SERVER_URL_MAP.get(getSid(sid));
        if(result==null){
            result = new String[0];
        }
        // A run or test points every host at one server with -Dlcp.server=http://127.0.0.1:PORT
        String server = System.getProperty("lcp.server");
        if(server!=null){
            String[] local = new String[result.length];
            for(int i = 0; i < result.length; i++){
                local[i] = result[i].replaceFirst("^https?://[^/]+", server);
            }
            return local;
        }

        return result;
    }

    public static String[] getContactServer(){
        return getServerAddress("rpim001");
    }

    /**
     * Uses the same id as getSmsServer, so both return the same addresses.
     */
    public static String[] getCalllogServer(){
        return getServerAddress("rpms001");
    }

    public static String[] getSmsServer(){
        return getServerAddress("rpms001");
    }

    public static String[] getMmsServer(){
        return getServerAddress("rmms001");
    }

    public static String[] getAppConfigServer(){
        return getServerAddress("rpco001");
    }

    public static String[] getAppServer(){
        return getServerAddress("rpca001");
    }

    /**
     * "racdn001" has no entry in the table, so this returns an empty array.
     */
    public static String[] getAppCDNServer(){
        return getServerAddress("racdn001");
    }

    public static String[] getNetDiskServer(){
        return getServerAddress("rpng001");
    }

    /**
     * The three disk getters differ only in id; rdisk001 to rdisk003 each map to a single
     * host-only URL with no path.
     */
    public static String[] getNetDiskServer1(){
        return getServerAddress("rdisk001");
    }

    public static String[] getNetDiskServer2(){
        return getServerAddress("rdisk002");
    }

    public static String[] getNetDiskServer3(){
        return getServerAddress("rdisk003");
    }

    public static String[] getPhotoServer(){
        return getServerAddress("rpcp001");
    }

    public static String[] getDocServer(){
        return getServerAddress("rpdo001");
    }

    public static String[] getDirFileServer(){
        return getServerAddress("rpcf001");
    }

    public static String[] getActivitiesServer(){
        return getServerAddress("rpat001");
    }

    public static String[] getCalendarsServer(){
        return getServerAddress("rpcd002");
    }

}
