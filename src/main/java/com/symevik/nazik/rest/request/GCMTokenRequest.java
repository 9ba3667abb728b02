package com.symevik.nazik.rest.request;

/**
 * Body of POST user/gcm: the device's push token.
 */
public class GCMTokenRequest {

    /**
     * The push token issued to this device, sent as given.
     */
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
