/*
 * Command to create a distribution; when the id is blank, Distribution generates a random UUID.
 */
package com.yn.channel.distribution.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建分销
 */
@Data
public class DistributionCreateCommand {

    private String id;

    /** 名称 */
    @NotBlank
    private String name;
}
