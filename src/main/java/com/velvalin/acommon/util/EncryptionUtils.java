/*
 * Makes request signatures by MD5-hashing the phone number joined to the request time and writing
 * the digest as lower-case hex.
 */
package com.velvalin.acommon.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the lower-case hex MD5 of the phone number followed by the request time.
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    public static String sign(String phone, String time) {
        // Plain joining with no separator: phone "138" with time "1000" hashes the same text as
        // "1381" with "000".
        return md5(phone + time);
    }

    public static String md5(String text) {
        try {
            // The UTF-8 bytes are hashed; the 16-byte digest becomes 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0 to 255, so -1 prints as "ff", not
                // "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
