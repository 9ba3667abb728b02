package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * The "error" part of a failed reply.
 */
public class ErrorResponse {

    /**
     * May hold several messages; it is null when the key is missing.
     */
    private List<String> message;

    public List<String> getMessage() {
        return message;
    }
}
