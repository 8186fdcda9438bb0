/*
 * Hashes strings or byte arrays with MD5 and returns the digest as 32 lowercase hex characters.
 * One shared MessageDigest is created when the class loads. md5(byte[]) is synchronized because
 * that instance holds state between update and digest.
 */
package com.solsatia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    protected static char hexDigits[] =
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };
    /**
     * Shared by all calls; digest() resets it after each hash, so calls must not interleave.
     */
    protected static MessageDigest digest = null;

    static
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            System.err.println(Md5Util.class.getName()
                    + "初始化失败，MessageDigest不支持MD5Util。");
            e.printStackTrace();
        }
    }

    public static String md5(String s)
    {
        // getBytes() uses the platform default charset to turn the string into bytes.
        return md5(s.getBytes());
    }

    public static synchronized String md5(byte[] bytes)
    {
        digest.update(bytes);
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes, int start, int len)
    {
        StringBuffer buffer = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; ++i)
        {
            appendHexByte(bytes[i], buffer);
        }
        return buffer.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buffer)
    {
        // Masking with 0x0f and 0xf0 keeps each index in 0..15 even for negative bytes. For
        // example, byte -1 (0xff) gives f and f, and 0x0a gives "0a".
        char low = hexDigits[b & 0x0f];
        char high = hexDigits[(b & 0xf0) >> 4];

        buffer.append(high);
        buffer.append(low);
    }

    private static String toHex(byte[] bytes)
    {
        return toHex(bytes, 0, bytes.length);
    }
}
