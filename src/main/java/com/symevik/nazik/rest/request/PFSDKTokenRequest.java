/*
 * Carries the six values of an SDK token request; the caller sets each through its setter before
 * the object is sent, and any value left unset stays null.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of POST /FortAPI/paymentApi, which asks for a PayFort SDK token.
 */
public class PFSDKTokenRequest {

    private String serviceCommand;
    private String deviceId;
    private String language;
    private String accessCode;
    private String merchantIdentifier;
    /**
     * Stored as given with no check here, so whatever value the caller sets is sent unchanged
     * alongside the other five fields.
     */
    private String signature;

    public void setServiceCommand(String serviceCommand) {
        this.serviceCommand = serviceCommand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
