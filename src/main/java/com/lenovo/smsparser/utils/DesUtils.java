/*
 * Decodes a Base64 string and decrypts it with DES in CBC mode, using a key and IV built in code
 * rather than passed in. The result is the plaintext as a string, or null when decryption fails.
 */
package com.lenovo.smsparser.utils;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils
{
    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and this happens outside
     * the try in decrypt, so the exception reaches the caller.
     */
    public static String decodeAndDecrypt(String code)
    {
        return decrypt(Base64.decode(code, Base64.DEFAULT));
    }
    
    private static String decrypt(byte[] message)
    {
        String decrypted = null;
        try
        {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Both arrays start zeroed, and only index 0 of each gets a seed.
            byte[] ivb = new byte[8];
            byte[] key = new byte[8];
            ivb[0] = 59;
            key[0] = 31;

            // Derive IV and key bytes from the two seeds
            for (int i = 1; i < 7; i++)
            {
                // Each new byte of one array is its previous byte plus the square of the other
                // array's previous byte, mod 256. Indices 1 to 6 are filled this way, and index 7
                // of each keeps its 0.
                ivb[i] = (byte) ((ivb[i - 1] + key[i - 1] * key[i - 1]) % 256);
                key[i] = (byte) ((key[i - 1] + ivb[i - 1] * ivb[i - 1]) % 256);
            }

            IvParameterSpec iv = new IvParameterSpec(ivb);
            Key desKey = buildDesKey(key);
            cipher.init(Cipher.DECRYPT_MODE, desKey, iv);
            // A wrong key, bad padding or a bad input length throws here and is caught below,
            // giving null. The bytes become a String in the platform default charset.
            byte[] decryptedMessage = cipher.doFinal(message);
            // Final converting
            decrypted = new String(decryptedMessage);

        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return decrypted;
    }
    
    /**
     * DESKeySpec takes the first 8 bytes as the key.
     */
    private static Key buildDesKey(byte[] keyValue) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        DESKeySpec spec = new DESKeySpec(keyValue);
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
