/*
 * Pairs a list of goods ids with one shared onSale flag.
 */
package com.yn.channel.web.param;

import java.util.List;

import lombok.Data;

@Data
public class GoodsBatchUpdateStatusCommand {
    private List<String> ids;
    private Boolean onSale;
}
