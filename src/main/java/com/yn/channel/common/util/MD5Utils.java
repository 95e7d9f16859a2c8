/*
 * Computes MD5 digests of UTF-8 text as lowercase hex strings; a null text throws on getBytes.
 */
package com.yn.channel.common.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5
 */
public class MD5Utils {

    public static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The salt is appended, so md5AndSalt("abc", "x") hashes "abcx".
     */
    public static String md5AndSalt(String text, String salt) {
        return md5(text + salt);
    }
}
