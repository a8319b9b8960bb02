/*
 * Holds an IP and port, built either from both values directly or by parsing "ip:port" text.
 */
package com.lenovo.token.util;

import android.text.TextUtils;

public class LPTcpHost {

    public String ip;
    public int port;
    
    private LPTcpHost(){};
    
    public static LPTcpHost from(String ip, int port) {
        LPTcpHost tcpHost = new LPTcpHost();
        tcpHost.ip = ip;
        tcpHost.port = port;
        return tcpHost;
    }
    
    /**
     * 解析 "ip:port" 格式的地址，失败时返回null
     */
    public static LPTcpHost from(String tcpHost) {
        LPTcpHost host = null;
        if (TextUtils.isEmpty(tcpHost)) {
            host = null;
        } else {
            try {
                String[] ip_port = tcpHost.split(":");
                host = new LPTcpHost();
                host.ip = ip_port[0];
                host.port = Integer.valueOf(ip_port[1]);
            } catch (Exception e) {
                LPLogUtil.error("TcpHost", "parse tcp host", e);
                host = null;
            }
        }
        
        return host;
    }
}
