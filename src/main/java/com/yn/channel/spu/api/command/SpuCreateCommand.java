package com.yn.channel.spu.api.command;

import lombok.Data;

/**
 * 创建SPU
 */
@Data
public class SpuCreateCommand {

    private String id;
}
