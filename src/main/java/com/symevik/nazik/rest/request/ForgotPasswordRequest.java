package com.symevik.nazik.rest.request;

/**
 * Body of POST user/forget.
 */
public class ForgotPasswordRequest {

    /**
     * Only the email is sent; no password or token goes with it.
     */
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
