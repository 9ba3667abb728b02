/*
 * Maps one cart line of a vendor's cart: which cart entry and product it is, whether it is
 * available, its name, image, unit price, quantity, chosen parameters and an error message.
 */
package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * One line of the cart. The price is the unit price.
 */
public class CartProduct {

    /**
     * Identifies the cart entry itself, which is distinct from productId, the id of the product
     * placed in it.
     */
    private int cartId;
    /**
     * Has a setter but no getter in this class.
     */
    private int productId;
    private boolean availability;
    private String name;
    private String avatar;
    private double price;
    private int quantity;
    private List<CartParameter> parameter;
    /**
     * Has only a getter, so it keeps whatever the reply put there, or null when nothing did.
     */
    private String errorMessage;

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean getAvailability() {
        return availability;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<CartParameter> getParameter() {
        return parameter;
    }

    public void setParameter(List<CartParameter> parameter) {
        this.parameter = parameter;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
