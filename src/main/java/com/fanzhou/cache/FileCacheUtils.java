/*
 * Maps an image URL to a fixed cache file path under external storage, so every download of the
 * same URL lands in the same file.
 */
package com.fanzhou.cache;

import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCacheUtils {

    /**
     * The file an image downloaded from url is cached in: named after the MD5 of the url, so the
     * same url always maps to the same file.
     */
    public static String getImageCachePath(String url) {
        // This only names the directory and does not create it; a caller has to create it before
        // writing there.
        File dir = new File(Environment.getExternalStorageDirectory(), "elnoren/images");
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            // %032x pads the 128-bit digest to exactly 32 hex digits. BigInteger drops leading
            // zeros, so without the padding a digest whose first byte is 0x0F would give only 31
            // digits.
            return new File(dir, String.format("%032x", new BigInteger(1, md5))).getPath();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
