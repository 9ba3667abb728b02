/*
 * Holds the new name and avatar for the profile; either one left unset stays null.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of POST user/update.
 */
public class UserProfileUpdateRequest {

    private String name;
    private String avatar;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
