package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/msgs: a message to a vendor.
 */
public class ChatMessageRequest {

    private String msg;
    /**
     * Names the vendor whose conversation the message joins.
     */
    private int vendorId;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
