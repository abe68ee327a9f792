/*
 * IOException holding a code and message. getMessage passes message to StringUtils.defaultIfEmpty
 * with the superclass message, null for both constructors, as the fallback.
 */
package com.ralvovio.presentation.remote;

import com.ralvovio.demo.StringUtils;

import java.io.IOException;

public class RemoteException extends IOException {

    private int code;
    private String message;

    public RemoteException() {
    }

    public RemoteException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return StringUtils.defaultIfEmpty(message, super.getMessage());
    }
}
