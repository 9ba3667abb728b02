package com.symevik.nazik.rest.response;

/**
 * Reply of PUT user/payment.
 */
public class PaymentReceiptResponse {
}
