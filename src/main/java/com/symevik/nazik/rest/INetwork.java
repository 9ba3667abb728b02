/*
 * Callback contract for calls wrapped in APIResponse<T>, with one separate method for each
 * possible outcome.
 */
package com.symevik.nazik.rest;

import com.symevik.nazik.rest.response.APIResponse;

import retrofit2.Response;

public interface INetwork<T> {
    void onResponse(Response<APIResponse<T>> response);

    void onFailure(Throwable throwable);

    void onNullResponse();

    void onError(Response<APIResponse<T>> response);
}
