/*
 * Request body that names a stored file by its url; a blank url fails validation.
 */
package com.yn.channel.web.param;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 按保存的 url 删除文件
 */
@Data
public class FileRemoveByUrlCommand {

    @NotBlank
    private String url;
}
