package com.symevik.nazik.rest.response;

/**
 * Reply of POST user/pic: the address of the new avatar.
 */
public class ProfileUploadImageResponse {

    /**
     * The address of the uploaded image; it is null when the key is missing.
     */
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
