/*
 * Stand-in for the PayFort FORT SDK's FortRequest (com.payfort fort SDK), which no registry
 * serves: the request parameters of one transaction.
 */
package com.payfort.sdk.android.dependancies.models;

import java.util.Map;

public class FortRequest {

    private Map<String, String> requestMap;

    public Map<String, String> getRequestMap() {
        return requestMap;
    }

    public void setRequestMap(Map<String, String> requestMap) {
        this.requestMap = requestMap;
    }

    /**
     * Ignored: the stand-in FortSdk shows no pages.
     */
    public void setShowResponsePage(boolean showResponsePage) {
    }
}
