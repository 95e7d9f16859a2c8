package com.yn.channel.web.param;

import com.yn.channel.category.api.command.CategoryCreateCommand;

import java.util.List;

import lombok.Data;

/**
 * Categories to create in one request: a blank supId marks a top-level one, any other supId is
 * the id of its parent in the same list.
 */
@Data
public class CategoryBatchCreateCommand {

    private List<CategoryCreateCommand> categories;
}
