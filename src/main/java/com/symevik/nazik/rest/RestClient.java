package com.symevik.nazik.rest;

import com.google.gson.Gson;
import com.symevik.nazik.rest.request.AccessToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the backend. The base URL comes from the system property
 * "nazik.api.url" (default http://localhost:8080/). A given access token is sent on every call as
 * the header "Authorization: <type> <token>".
 */
public class RestClient {

    private Retrofit retrofit;
    private IAPIService apiService;

    private RestClient(final AccessToken accessToken) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // With a null token, calls go out with no Authorization header.
        if (accessToken != null) {
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // header() replaces any Authorization header the call already set.
                    Request request = chain.request().newBuilder()
                            .header("Authorization", accessToken.getTokenType() + " " + accessToken.getAccessToken())
                            .build();
                    return chain.proceed(request);
                }
            });
        }
        // Retrofit rejects a base URL that does not end in '/', so the property value must end in
        // one too.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("nazik.api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        apiService = retrofit.create(IAPIService.class);
    }

    /**
     * Builds a new HTTP client and service on every call; nothing is cached.
     */
    public static RestClient get(AccessToken accessToken) {
        return new RestClient(accessToken);
    }

    public IAPIService getApiService() {
        return apiService;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * The body that the error parsers read: a failed reply's error body or, for a 2xx reply whose
     * status is false, its own body, which carries the error while errorBody() is null.
     */
    public static ResponseBody errorBody(Response<?> response) {
        // A 2xx body is turned back into JSON, so fields Gson did not map are lost.
        return response.isSuccessful() ? ResponseBody.create(null, new Gson().toJson(response.body())) : response.errorBody();
    }
}
