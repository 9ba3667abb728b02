package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/cart/book: who receives the order, where, and whether it is paid on delivery.
 */
public class BookCartRequest {

    private String name;
    private String phone;
    private String location;
    /**
     * True asks for payment on delivery; it stays false unless set.
     */
    private boolean cod;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCod(boolean cod) {
        this.cod = cod;
    }
}
