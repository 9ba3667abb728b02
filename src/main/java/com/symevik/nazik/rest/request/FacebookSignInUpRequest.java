package com.symevik.nazik.rest.request;

/**
 * Body of POST user/connect/facebook.
 */
public class FacebookSignInUpRequest {
}
