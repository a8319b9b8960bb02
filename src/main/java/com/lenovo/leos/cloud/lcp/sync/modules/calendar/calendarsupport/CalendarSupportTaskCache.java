/*
 * Static, unsynchronized scratch state for birthday and reminder sync. It holds two
 * checksum-to-client-id maps, a list of sync metadata, and a map of locally added records keyed by
 * client id and content type. clear() empties all four, so one run's entries do not leak into the
 * next.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CalendarSupportTaskCache {
    private CalendarSupportTaskCache() {
    }

    public static Map<String, Long> Crc2BirthDayCid = new HashMap<String, Long>();
    public static Map<String, Long> Crc2LeReminderCid = new HashMap<String, Long>();
    public static List<SyncMetadata> UpdateEx3List = new ArrayList<SyncMetadata>();

    /**
     * 存储本地增加的数据{CidType:object}
     */
    private static Map<CidType, Object> clientAddCache = new HashMap<CidType, Object>();

    public static void putClientAdd(CidType cid, Object object) {
        // An existing entry with an equal CidType is replaced.
        clientAddCache.put(cid, object);
    }

    public static Map<CidType, Object> getClientAddCache() {
        // This is the live map, so changes the caller makes show up in the cache.
        return clientAddCache;
    }

    public static void clearAddCache() {
        clientAddCache.clear();
    }


    public static void clear() {
        clearAddCache();
        Crc2BirthDayCid.clear();
        Crc2LeReminderCid.clear();
        UpdateEx3List.clear();
    }

    /**
     * Pairs a client id with a content type, so records of different types that share a cid stay
     * apart as map keys; equals and hashCode both use cid and type.
     */
    public static class CidType{
        public final static int CONTENT_TYPE_REMINDER = 1;
        public final static int CONTENT_TYPE_BIRTHDAY = 2;
        public final static int CONTENT_TYPE_SCHEDULE = 3;
        Long cid;
        int type;

        public CidType(Long cid, int type) {
            this.cid = cid;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public Long getCid() {
            return cid;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null cid counts as 0; for cid 5 and type 2 the result is 31 * (31 + 5) + 2 = 1118.
            result = prime * result + ((cid == null) ? 0 : cid.hashCode());
            result = prime * result + type;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The classes must match exactly, so an instance of a subclass never equals a CidType.
            if (getClass() != obj.getClass())
                return false;
            CidType other = (CidType) obj;
            if (cid == null) {
                if (other.cid != null)
                    return false;
            } else if (!cid.equals(other.cid))
                return false;
            if (type != other.type)
                return false;
            return true;
        }
    }
}
