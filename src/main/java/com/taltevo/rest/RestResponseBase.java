/*
 * Base of the server's answers; Gson leaves errorCode at 0 when the JSON lacks it.
 */
package com.taltevo.rest;

/**
 * The fields that every answer of the REST server carries; errorCode 200 means success.
 */
public class RestResponseBase {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
