/*
 * Settings key names for auto-sync configuration delivered by the server. They come in three
 * groups (on/off flag, interval and network strategy), each with one key for contacts, call log,
 * SMS and calendar. Every value is the same text as its constant's name.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure;

public class AutoSyncConstants {
    /**
     * The on/off keys, one per data type. The interval keys below follow the same order: contacts,
     * call log, SMS, calendar.
     */
    public static final String CONTACT_IS_AUTO_SYNC_SERVER_CONFIG    = "CONTACT_IS_AUTO_SYNC_SERVER_CONFIG";
    public static final String CALLLOG_IS_AUTO_SYNC_SERVER_CONFIG  = "CALLLOG_IS_AUTO_SYNC_SERVER_CONFIG";
    public static final String SMS_IS_AUTO_SYNC_SERVER_CONFIG     = "SMS_IS_AUTO_SYNC_SERVER_CONFIG";
    public static final String CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG = "CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG";
    /**
     * 服务器配置的备份间隔时间
     */
    public static final String CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG = "CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG";
    public static final String CALLLOG_AUTO_SYNC_INTERNAL_SERVER_CONFIG = "CALLLOG_AUTO_SYNC_INTERNAL_SERVER_CONFIG";
    public static final String SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG = "SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG";
    public static final String CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG ="CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG";
    /**
     * 服务器配置的网络备份策略 
     */
    public static final String CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG = "CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG";
    /**
     * The network strategy keys keep that same data-type order.
     */
    public static final String CALLLOG_AUTO_SYNC_NETWORK_STRATEGY_CONFIG = "CALLLOG_AUTO_SYNC_NETWORK_STRATEGY_CONFIG";
    public static final String SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG = "SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG";
    public static final String CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG ="CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG";
}
