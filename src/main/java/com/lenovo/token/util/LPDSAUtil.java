package com.lenovo.token.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA签名工具，密钥与签名均为Base64
 */
public class LPDSAUtil {

    /** 用PKCS#8私钥签名 */
    public static String sign(byte[] data, String privKey) throws Exception {
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initSign(KeyFactory.getInstance("DSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privKey, Base64.DEFAULT))));
        signature.update(data);
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** 用X.509公钥验证签名 */
    public static boolean verify(byte[] data, String pubKey, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initVerify(KeyFactory.getInstance("DSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT))));
        signature.update(data);
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
