package com.symevik.nazik.rest.response;

/**
 * Reply of PUT user/service/{product_id}.
 */
public class BookServiceResponse {
}
