/*
 * Holds the name, email, password and phone of a new account; nothing here checks them, so any
 * field that is not set stays null.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/signup.
 */
public class SignUpRequest {

    private String name;
    private String email;
    private String password;
    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
