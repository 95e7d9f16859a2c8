/*
 * A titled link with an int value that is 0 when unset.
 */
package com.yn.channel.query.vo;

import lombok.Data;

/**
 * 数据项
 */
@Data
public class DataItem {

    private String title;

    private String url;

    private int value;
}
