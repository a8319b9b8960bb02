/*
 * Builds a canonical string from request parameters and signs or verifies it with MD5 or DSA. Keys
 * are sorted, pairs are joined as key=url-encoded-value with "&", and spaces become "%20"; only
 * the MD5 path appends the secret key before hashing. For example, {b=2, a="x y"} with key "k"
 * gives "a=x+y&b=2", then "a=x%20y&b=2", then "a=x%20y&b=2k".
 */
package com.lenovo.token.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sign帮助类
 */
public class LPSignUtil {

  private static final String ENCODING = "UTF-8";

  public static String generateStringToSign(Map<String, Object> params, String secretKey) {
    String strToSign = "";
    if (params != null && params.size() > 0) {
      // The TreeMap sorts keys in natural order so the same parameters always give the same
      // string.
      Map<String, Object> orderedParams = new TreeMap<String, Object>();
      orderedParams.putAll(params);

      try {
        for (String field : orderedParams.keySet()) {
          // A null value throws on toString; the catch then returns an empty string, which makes
          // both sign methods return an empty sign.
          strToSign += field + "=" + URLEncoder.encode(orderedParams.get(field).toString(), ENCODING);
          strToSign += "&";
        }

        // 去除末尾的"&"
        strToSign = strToSign.substring(0, strToSign.length() - 1);

        // URLEncoder会把空格编码成"+", 替换为"%20"
        strToSign = strToSign.replaceAll("\\+", "%20");

        if (!TextUtils.isEmpty(secretKey)) {
          strToSign += secretKey;
        }
      } catch (Exception e) {
        e.printStackTrace();
        strToSign = "";
      }
    }
    return strToSign;
  }

  public static String signByMD5(Map<String, Object> params, String secretKey) {
    String sign = "";
    String strToSign = generateStringToSign(params, secretKey);
    // An empty string to sign means no parameters or a failure, and the sign stays empty.
    if (!TextUtils.isEmpty(strToSign)) {
      sign = LPMD5Util.encode(strToSign);
    }
    return sign;
  }

  public static String signByDSA(Map<String, Object> params, String secretKey) {
    String sign = "";
    String strToSign = generateStringToSign(params, null);
    if (!TextUtils.isEmpty(strToSign)) {
      try {
        sign = LPDSAUtil.sign(strToSign.getBytes(ENCODING), secretKey);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return sign;
  }

  public static boolean verifySignByDSA(Map<String, Object> params, String publicKey, String sign) {
    // Returns false without verifying when params or the public key are empty.
    if (params != null && params.size() > 0 && !TextUtils.isEmpty(publicKey)) {
      String strToSign = generateStringToSign(params, null);
      try {
        return LPDSAUtil.verify(strToSign.getBytes(ENCODING), publicKey, sign);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
