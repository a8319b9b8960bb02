/*
 * Parses a Base64 X.509 RSA public key and encrypts small byte arrays with it using PKCS#1 v1.5
 * padding. parsePublicKey returns a PublicKey, which callers cast to RSAPublicKey for encryptRsa.
 */
package com.lenovo.smsparser.utils;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaUtils
{
    /**
     * data must be the Base64 of a DER SubjectPublicKeyInfo; a malformed key throws
     * InvalidKeySpecException.
     */
    public static PublicKey parsePublicKey(String data) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        byte[] key = Base64.decode(data, Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(key);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(spec);
    }
    
    /**
     * Most crypto failures are rethrown as a plain Exception with a fixed message and no cause.
     * PKCS#1 padding caps the input at the modulus size minus 11 bytes: a 2048-bit key takes at
     * most 256 - 11 = 245 bytes, and longer data ends in the IllegalBlockSizeException branch.
     */
    public static byte[] encryptRsa(RSAPublicKey publicKey, byte[] clearData) throws Exception
    {
        byte[] encoded = null;

        if (publicKey == null)
        {
            throw new Exception("Error, public-Key is null, please check!");
        }

        try
        {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encoded = cipher.doFinal(clearData);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new Exception("Error, No encryption algorithm!");
        }
        catch (NoSuchPaddingException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        catch (InvalidKeyException e)
        {
            throw new Exception("Error, Illegal encryption public key, please check!");
        }
        catch (IllegalBlockSizeException e)
        {
            throw new Exception("Error, Illegal express length!");
        }
        catch (BadPaddingException e)
        {
            throw new Exception("Error, Corrupt express data!");
        }
        return encoded;
    }
}
