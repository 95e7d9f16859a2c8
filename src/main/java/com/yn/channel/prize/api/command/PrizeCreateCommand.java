/*
 * Command that creates a prize; name and quantity are required, and the aggregate fills a blank id
 * with a random UUID.
 */
package com.yn.channel.prize.api.command;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建奖品
 */
@Data
public class PrizeCreateCommand {

    /**
     * Optional; when blank the aggregate generates one.
     */
    private String id;

    @NotBlank
    private String name;

    /** 图片 */
    private String img;

    /** 渠道仓中的数量 */
    @NotNull
    private Integer quantity;
}
