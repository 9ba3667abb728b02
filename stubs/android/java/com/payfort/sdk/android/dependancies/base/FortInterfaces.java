/*
 * Stand-in for the PayFort FORT SDK's FortInterfaces (com.payfort fort SDK), which no registry
 * serves: the listener told how a transaction ended, with the request and response maps.
 */
package com.payfort.sdk.android.dependancies.base;

import java.util.Map;

public class FortInterfaces {

    public interface OnTnxProcessed {

        void onSuccess(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap);

        void onFailure(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap);

        void onCancel(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap);
    }
}
