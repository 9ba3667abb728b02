package com.symevik.nazik.rest.response;

/**
 * Reply of POST /FortAPI/paymentApi. The status "22" means the SDK token was made.
 */
public class PFSDKTokenResponse {

    /**
     * A string, so test it with "22".equals(status), not ==.
     */
    private String status;
    private String sdkToken;

    public String getStatus() {
        return status;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
