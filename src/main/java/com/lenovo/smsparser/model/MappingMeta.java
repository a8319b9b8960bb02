/*
 * Public mutable metadata holder whose empty-string and zero defaults keep toString free of null
 * until a caller assigns one.
 */
package com.lenovo.smsparser.model;

public class MappingMeta {
    public String mappingTag = "";
    public String sdkVersion = "";
    public long dbInitTime = 0;

    @Override
    public String toString() {
        return "mappingTag :" + mappingTag + '\n' +
                "sdkVersion :" + sdkVersion  + '\n' +
                "dbInitTime :" + dbInitTime;
    }
}
