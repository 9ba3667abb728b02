package com.symevik.nazik.rest.response;

/**
 * The signed-in user and the access token for later calls.
 */
public class UserResponse {

    private int id;
    private String name;
    private String avatar;
    /**
     * The token later calls send; createLoginSession in SessionManager takes a token as
     * accessToken to keep it.
     */
    private String accessToken;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
