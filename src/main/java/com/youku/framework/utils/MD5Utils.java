/*
 * Computes MD5 hashes of strings, byte arrays and files: each entry gets a fresh MessageDigest,
 * feeds it the bytes and turns the 16-byte result into hex through toHex.
 */
package com.youku.framework.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits. Strings are hashed as UTF-8; a null string or a file
 * that can't be read gives "".
 */
public class MD5Utils {

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            return md5Bytes(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String md5Low32(String text) {
        return md5(text);
    }

    public static String md5Bytes(byte[] data) {
        MessageDigest digest = newDigest();
        digest.update(data);
        return toHex(digest.digest());
    }

    public static String md5file(String path) {
        if (path == null) {
            return "";
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks, so a file of any size is hashed without loading it whole; only
            // the n bytes read are fed in.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            Log.e("MD5Utils", "md5file " + path + ": " + e.getMessage());
            return "";
        } finally {
            // The stream is closed on every path, including a failed read; a failure to close is
            // ignored because the result is already fixed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low nibble; the & 0xf drops the sign bits that shifting a
            // negative byte brings in, so the byte 0xA3 gives "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
