package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Envelope of a list reply: {"status": true, "response": [...]} on success,
 * {"status": false, "error": {"message": [...]}} on failure.
 */
public class APIListResponse<T> {

    private boolean status;
    /**
     * Null on failure, so check getStatus() before reading it.
     */
    private List<T> response;
    /**
     * Null on success.
     */
    private ErrorResponse error;

    public boolean getStatus() {
        return status;
    }

    public List<T> getResponse() {
        return response;
    }

    public ErrorResponse getErrorResponse() {
        return error;
    }
}
