/*
 * Holds a contact message for one vendor, named by vendorId, with the sender's name, email and
 * phone; the fields have only setters.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/vendor_contact: a contact request to a vendor.
 */
public class VendorContactUsRequest {

    /**
     * Primitive int, so a request that never sets it carries 0.
     */
    private int vendorId;
    private String name;
    private String email;
    private String phone;
    private String message;

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
