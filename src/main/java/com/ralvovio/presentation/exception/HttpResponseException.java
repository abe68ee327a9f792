/*
 * An IOException carrying a status code and message. getMessage falls back to the superclass
 * message, which is null because neither constructor passes one to super.
 */
package com.ralvovio.presentation.exception;

import com.ralvovio.demo.StringUtils;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private int code;
    private String message;

    public HttpResponseException() {
    }

    public HttpResponseException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return StringUtils.defaultIfEmpty(message, super.getMessage());
    }
}
