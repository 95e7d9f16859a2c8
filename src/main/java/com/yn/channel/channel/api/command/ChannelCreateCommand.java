/*
 * Input for creating a channel. companyName and mobile must be non-blank, while id, contact, area
 * and warehouseId are optional.
 */
package com.yn.channel.channel.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建渠道
 */
@Data
public class ChannelCreateCommand {

    private String id;

    @NotBlank
    private String companyName;

    @NotBlank
    private String mobile;

    private String contact;

    private String area;

    private String warehouseId;
}
