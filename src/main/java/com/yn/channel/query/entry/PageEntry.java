/*
 * Holder for paging a list in memory; it is not a stored document.
 */
package com.yn.channel.query.entry;

import java.util.List;

import lombok.Data;

/**
 * 内存中的分页, currentPage 从1开始
 */
@Data
public class PageEntry {

    private Integer currentPage;

    private Integer pageSize;

    private Integer totalCount;

    /** 起始位置 */
    private Integer star;

    private Integer totalPage;

    /**
     * Rows of the current page, of any element type.
     */
    private List<?> dataList;
}
