/*
 * Enumerates error codes, each pairing a six-digit code string with a Chinese message that the
 * constructor stores and the two getters return unchanged; YnacErrorException joins them as
 * "code#message".
 */
package com.yn.supplier.external.api.exception;

/**
 * Stand-in for the supplier system's error codes (outside code, not to be had here):
 * only the codes this service throws, each with a message of its own.
 */
public enum YnacError {

    YNAC_101001("101001", "参数不能为空"),
    YNAC_101002("101002", "id和ids不能同时为空"),
    YNAC_101003("101003", "订单商品不能为空"),
    YNAC_201001("201001", "未登录或登录已过期"),
    YNAC_201002("201002", "账号或密码错误"),
    YNAC_201004("201004", "手机号已被注册"),
    YNAC_202001("202001", "账号不存在"),
    YNAC_203001("203001", "商品不存在"),
    YNAC_203002("203002", "商品已存在"),
    YNAC_203003("203003", "库存不足"),
    YNAC_203005("203005", "SPU编码已存在"),
    YNAC_203006("203006", "SKU条码已存在"),
    YNAC_203007("203007", "名称已存在"),
    YNAC_203008("203008", "存在子分类,不能删除"),
    YNAC_203009("203009", "商品不存在或未上架"),
    YNAC_204001("204001", "库存异常"),
    YNAC_204002("204002", "仓库不存在"),
    YNAC_204003("204003", "商铺仓库不存在"),
    YNAC_204004("204004", "仓库库存不足"),
    YNAC_205001("205001", "不能支付他人的订单"),
    YNAC_205002("205002", "订单已支付"),
    YNAC_205003("205003", "订单不属于本店或为线下订单"),
    YNAC_207004("207004", "无法获取请求"),
    YNAC_207005("207005", "租户条件异常"),
    YNAC_207006("207006", "渠道条件异常"),
    YNAC_207007("207007", "商铺条件异常"),
    YNAC_207011("207011", "渠道不存在"),
    YNAC_208001("208001", "手机号已被其他账号使用"),
    YNAC_208002("208002", "新手机号与原手机号相同"),
    YNAC_208003("208003", "短信验证码错误"),
    YNAC_208004("208004", "新手机验证码错误"),
    YNAC_208005("208005", "原手机验证码错误"),
    YNAC_208006("208006", "新手机号已被使用"),
    YNAC_209001("209001", "商铺类型不存在"),
    YNAC_209002("209002", "商铺类型已存在");

    private final String code;

    private final String message;

    YnacError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
