package com.yn.channel.common.consts;

/**
 * 缓存的键
 */
public class CacheConsts {

    /**
     * 管理员登录 token 的键
     */
    public static String TOKEN_ADMIN(String token) {
        return "channel:token:admin:" + token;
    }

    /**
     * 用户登录 token 的键
     */
    public static String TOKEN_USER(String token) {
        return "channel:token:user:" + token;
    }
}
