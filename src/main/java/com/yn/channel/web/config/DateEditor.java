/*
 * Turns request text into a Date for Spring data binding. Blank text gives null or an error, as
 * allowEmpty says; a string of digits is read as epoch milliseconds; anything else must match one
 * of three patterns exactly.
 */
package com.yn.channel.web.config;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 请求参数转日期: 支持 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd 和毫秒数
 */
public class DateEditor extends PropertyEditorSupport {

    /**
     * parseDateStrictly tries these in order, and strict parsing refuses out-of-range fields such
     * as a 13th month instead of rolling them over.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private final boolean allowEmpty;

    public DateEditor(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    @Override
    public void setAsText(String text) {
        if (StringUtils.isBlank(text)) {
            if (!allowEmpty) {
                throw new IllegalArgumentException("日期不能为空");
            }
            setValue(null);
        } else if (StringUtils.isNumeric(text)) {
            setValue(new Date(Long.parseLong(text)));
        } else {
            try {
                setValue(DateUtils.parseDateStrictly(text.trim(), PATTERNS));
            } catch (ParseException e) {
                throw new IllegalArgumentException("日期格式错误: " + text);
            }
        }
    }
}
