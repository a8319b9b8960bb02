/*
 * Supplies the fixed names of the rule database, its version file and its serialized index, which
 * SmsRecordManager reads from assets and copies into the databases directory.
 */
package com.lenovo.smsparser.rule;

public class DefaultFileNameProvider implements FileNameProvider {

    @Override
    public String getDatabaseFileName() {
        return "sms_record.db";
    }

    @Override
    public String getVersionFileName() {
        return "sms_record.version";
    }

    @Override
    public String getIndexFileName() {
        return "sms_record.index";
    }
}
