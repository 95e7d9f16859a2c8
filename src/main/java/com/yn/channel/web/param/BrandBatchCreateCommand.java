/*
 * Request body holding a list of brands to create in one call.
 */
package com.yn.channel.web.param;

import com.yn.channel.brand.api.command.BrandCreateCommand;

import java.util.List;

import lombok.Data;

@Data
public class BrandBatchCreateCommand {

    private List<BrandCreateCommand> brands;
}
