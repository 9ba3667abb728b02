/*
 * Collects the receipt of a booked order: the order id, amount, payment time, transaction id, the
 * raw transaction reply and the cash-on-delivery flag, each set through its own setter.
 */
package com.symevik.nazik.rest.request;

import com.google.gson.JsonElement;

/**
 * Body of PUT user/payment: the receipt of a booked order.
 */
public class PaymentReceiptRequest {

    private int orderId;
    private double amount;
    private long paymentDate;
    private String transactionId;
    /**
     * Holds any JSON tree (object, array or primitive), so a transaction reply of any shape is
     * passed on as it is, with no class of its own.
     */
    private JsonElement transactionResponse;
    private boolean cod;

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPaymentDate(long paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionResponse(JsonElement transactionResponse) {
        this.transactionResponse = transactionResponse;
    }

    public void setCod(boolean cod) {
        this.cod = cod;
    }
}
