package com.yn.supplier.external.api.exception;

/**
 * Stand-in for the supplier system's error exception: its message is "code#message",
 * which ExceptionAdvice splits on '#'.
 */
public class YnacErrorException extends RuntimeException {

    private final YnacError error;

    public YnacErrorException(YnacError error) {
        super(error.getCode() + "#" + error.getMessage());
        this.error = error;
    }

    public YnacErrorException(YnacError error, String detail) {
        super(error.getCode() + "#" + error.getMessage() + ": " + detail);
        this.error = error;
    }

    public YnacError getError() {
        return error;
    }
}
