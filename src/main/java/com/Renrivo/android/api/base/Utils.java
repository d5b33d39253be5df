/*
 * Static helper that hashes a string with MD5 into hex text; the private constructor blocks
 * instances.
 */
package com.Renrivo.android.api.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils
{
    private Utils()
    {
    }

    /**
     * The MD5 hash of the UTF-8 bytes of a string, as 32 lower-case hex digits.
     */
    public static String md5(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Masking with 0xff keeps bytes above 127 positive, so -1 prints as ff rather than
                // a sign-extended value, and %02x pads, so 10 becomes 0a, giving two digits per
                // byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
