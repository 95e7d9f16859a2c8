package com.yn.supplier.external.api.exception;

import lombok.Data;

/**
 * Stand-in for the supplier system's error body.
 */
@Data
public class ExceptionDTO {

    private String code;

    private String message;

    private String error;

    private String path;

    private Integer status;
}
