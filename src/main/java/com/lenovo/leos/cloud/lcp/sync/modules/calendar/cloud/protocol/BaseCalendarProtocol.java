/*
 * Base for calendar protocol messages that serialize through a JSON root supplied by each
 * subclass: toString renders that root, or an empty string when it is null, and toBytes encodes
 * that text as UTF-8.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.CalendarProtocol;

import java.io.UnsupportedEncodingException;

public abstract class BaseCalendarProtocol implements CalendarProtocol  {


    @Override
    public String toString() {
        return getProtocolRoot() == null ? "" : getProtocolRoot().toString();
    }

    @Override
    public byte[] toBytes() {
        String val = toString();
        byte[] bytes = null;
        try {
            bytes = val.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset only if UTF-8 is reported unsupported.
            bytes = val.getBytes();
        }
        return bytes;
    }

    protected abstract Object getProtocolRoot();
}
