/*
 * Sends and checks SMS verification codes through an HTTP gateway whose base address comes from
 * sms.url. Spring injects that address through the instance setter into a static field, and static
 * methods read it. Both calls build the request from a URI template, so the mobile and code are
 * expanded and encoded rather than concatenated.
 */
package com.yn.channel.common.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 短信验证码: 由短信网关生成、发送和校验, 网关地址为配置 sms.url
 */
@Component
public class YnbbcSmsUtils {

    private static final RestTemplate REST = new RestTemplate();

    private static String url;

    /**
     * Setter injection that writes a static field, so the static methods see the address once
     * Spring has created the bean.
     */
    @Value("${sms.url}")
    public void setUrl(String url) {
        YnbbcSmsUtils.url = url;
    }

    /**
     * 给手机号发送验证码
     */
    public static void sendSmsVcode(String mobile) {
        REST.postForObject(url + "/send?mobile={mobile}", null, String.class, mobile);
    }

    /**
     * 校验手机号的验证码, 校验通过后验证码失效
     */
    public static Boolean checkSmsVCode(String mobile, String code) {
        // Boolean.valueOf is true only for "true" in any case; any other reply, including null,
        // counts as a failed check.
        return Boolean.valueOf(REST.getForObject(url + "/check?mobile={mobile}&code={code}", String.class, mobile, code));
    }
}
