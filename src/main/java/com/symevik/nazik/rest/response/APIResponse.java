package com.symevik.nazik.rest.response;

/**
 * Envelope of a single-object reply: {"status": true, "response": ...} on success,
 * {"status": false, "error": {"message": [...]}} on failure.
 */
public class APIResponse<T> {

    private boolean status;
    /**
     * Null on failure, so check getStatus() first. error is null on success.
     */
    private T response;
    private ErrorResponse error;

    public boolean getStatus() {
        return status;
    }

    public T getResponse() {
        return response;
    }

    public ErrorResponse getErrorResponse() {
        return error;
    }
}
