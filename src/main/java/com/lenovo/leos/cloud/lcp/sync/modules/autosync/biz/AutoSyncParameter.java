/*
 * Keeps one process-wide map of on/off flags keyed by the four ParameterName kinds, reached
 * through the synchronized I() accessor. Values are stored as Boolean, get reports false for
 * anything absent, and clearAllParameter drops every flag at once.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.biz;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动同步功能的参数集合类
 */
public final class AutoSyncParameter {
    private static AutoSyncParameter self = null;
    // 参数列表
    private Map<ParameterName, Object> params = new HashMap<ParameterName, Object>();
    /**
     * 参数名称类型
     */
    enum ParameterName {
        CONTACT,            // 通讯录
        CONTACT_PHOTO,      // 联系人头像
        SMS,                // 短信
        CALENDAR            // 日历
    }

    /**
     * 单例方式得到实例对象
     */
    public static AutoSyncParameter I() {
        // Locking on the class object means only one thread can create the shared instance.
        synchronized (AutoSyncParameter.class) {
            if (self == null) {
                self = new AutoSyncParameter();
            }
        }
        return self;
    }

    /**
     * 清空所有的参数信息
     */
    public void clearAllParameter() {
        params.clear();
    }

    /**
     * 设置指定的参数
     * @param paramName 参数名称
     * @param val 是否开启这个参数
     * @return 旧值
     */
    public boolean set(ParameterName paramName, boolean val) {
        // Returns the previous flag, or false when none was stored. For example, set(SMS, true) on
        // an empty map returns false, and a following set(SMS, false) returns true. A null name
        // stores nothing and just echoes val.
        if (paramName == null) {
            return val;
        }
        Boolean old = (Boolean) params.put(paramName, val);
        return old != null && old;
    }

    /**
     * 判断对应的参数值是否存在
     */
    public boolean exist(ParameterName paramName) {
        return params.containsKey(paramName);
    }

    /**
     * 获取对应参数的值
     */
    public boolean get(ParameterName paramName) {
        // Missing names, null names and non-Boolean values all read as false.
        boolean result = false;

        if (paramName != null) {
            Object value = params.get(paramName);
            if (value != null && value instanceof Boolean) {
                result = (Boolean) value;
            }
        }

        return result;
    }
}
