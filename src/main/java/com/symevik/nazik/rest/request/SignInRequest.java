/*
 * Holds the email and password of a sign-in attempt, each stored exactly as given by its setter.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of POST user/login.
 */
public class SignInRequest {

    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
