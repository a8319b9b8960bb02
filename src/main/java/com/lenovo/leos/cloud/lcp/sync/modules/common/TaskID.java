/*
 * Gives numeric codes to sync, backup and restore task kinds behind one getValue contract, so any
 * of them can be passed where a TaskID is expected. Codes overlap between the enums (CONTACT is 1
 * and CALENDAR is 7 in each), so a value alone does not tell which enum it came from.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common;

public interface TaskID {
    int getValue();

    enum SyncTaskID implements TaskID {
        /**
         * Sync codes are not contiguous: 10 and 11 lie outside the 1 to 9 range used by backup and
         * restore.
         */
        CONTACT(1), CALENDAR(7), BOOKMARK(10), WIFICONF(11);

        private final int value;

        SyncTaskID(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    enum BackupTaskID implements TaskID {
        CONTACT(1), CALLLOG(2), SMS(3), MMS(4), APP(5), SETTING(6), CALENDAR(7), PHOTO(8), DOC(9);

        private final int value;

        BackupTaskID(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    enum RestoreTaskID implements TaskID {
        CONTACT(1), CALLLOG(2), SMS(3), MMS(4), APP(5), SETTING(6), CALENDAR(7), PHOTO(8), DOC(9);

        private final int value;

        RestoreTaskID(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
