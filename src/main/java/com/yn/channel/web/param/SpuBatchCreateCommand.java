/*
 * Wraps a list of SPU creation commands into one request body.
 */
package com.yn.channel.web.param;

import com.yn.channel.spu.api.command.SpuCreateCommand;

import java.util.List;

import lombok.Data;

@Data
public class SpuBatchCreateCommand {
    private List<SpuCreateCommand> spus;
}
