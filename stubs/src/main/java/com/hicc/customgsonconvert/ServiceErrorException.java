// Stands in for com.hicc.customgsonconvert.ServiceErrorException: an error the server reported,
// with its code and message (KBaseObserver hands both on).
package com.hicc.customgsonconvert;

public class ServiceErrorException extends RuntimeException {
    private final int errorCode;

    public ServiceErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
