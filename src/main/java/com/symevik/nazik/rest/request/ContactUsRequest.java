/*
 * Holds the sender's name, email, phone and message for a message to the shop; each setter stores
 * its value as given, with no checks, and an unset field stays null.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/admin_contact: a message to the shop.
 */
public class ContactUsRequest {

    private String name;
    private String email;
    private String phone;
    private String message;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
