/*
 * Turns code strings into ints and builds a fixed comma-separated list of codes.
 */
package com.lenovo.smsparser.utils;

import android.text.TextUtils;

public class CodeUtils
{
    private static final String TAG = CodeUtils.class.getSimpleName();
    
    public static int toCode(String code)
    {
        return parseCode(code);
    }
    
    /**
     * Produces "1,2,3,4,5,100001,100002,100003,100004,100005", with no trailing comma.
     */
    public static String buildCodeList()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(String.valueOf(1)).append(",");
        sb.append(String.valueOf(2)).append(",");
        sb.append(String.valueOf(3)).append(",");
        sb.append(String.valueOf(4)).append(",");
        sb.append(String.valueOf(5)).append(",");
        sb.append(String.valueOf(100001)).append(",");
        sb.append(String.valueOf(100002)).append(",");
        sb.append(String.valueOf(100003)).append(",");
        sb.append(String.valueOf(100004)).append(",");
        sb.append(String.valueOf(100005));
        
        return sb.toString();
    }
    
    /**
     * Null or empty input gives 1000. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int parseCode(String code)
    {
        if (TextUtils.isEmpty(code))
        {
            return 1000;
        }
        else
        {
            return Integer.parseInt(code);
        }
    }
    
}
