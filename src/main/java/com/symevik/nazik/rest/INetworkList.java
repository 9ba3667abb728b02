/*
 * The same callback contract as INetwork, but for calls that return a paged APIListResponse<T>
 * list.
 */
package com.symevik.nazik.rest;

import com.symevik.nazik.rest.response.APIListResponse;

import retrofit2.Response;

public interface INetworkList<T> {
    void onResponseList(Response<APIListResponse<T>> response);

    void onFailureList(Throwable throwable);

    void onNullListResponse();

    void onErrorList(Response<APIListResponse<T>> response);
}
