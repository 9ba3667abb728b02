/*
 * Holds a token type and value, both fixed at construction with no setters;
 * RegistrationIntentService builds one with type "Bearer" from the session's stored token.
 */
package com.symevik.nazik.rest.request;

/**
 * The token sent as the header "Authorization: <tokenType> <accessToken>".
 */
public class AccessToken {

    private String tokenType;
    private String accessToken;

    public AccessToken(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
