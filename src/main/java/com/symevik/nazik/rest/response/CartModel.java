/*
 * Describes one row of a flat cart list: isHeaderItemFooter says whether the row is a vendor
 * header, a product or a vendor footer, and the other fields carry that row's data. Every field
 * has a plain getter and setter with no logic, so each row is filled field by field, and fields a
 * row never sets keep their Java defaults of 0, false or null.
 */
package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * A row of the cart list, built on the phone: a vendor header (1), a product (2) or a vendor footer
 * (3), as isHeaderItemFooter says.
 */
public class CartModel {

    /**
     * Meant to be 1, 2 or 3 as the class comment says; a row that is never set reads 0, which
     * matches none of the three kinds.
     */
    private int isHeaderItemFooter;
    private String vendorName;
    /**
     * A count stored as given; nothing here ties it to the number of product rows that actually
     * follow the header.
     */
    private int numberOfProductsHeader;
    private int cartId;
    private boolean availability;
    private String productName;
    private String productAvatar;
    /**
     * Stored as given; nothing here multiplies it by quantity, so whether it holds a unit or a
     * line price rests on whoever fills the row.
     */
    private double price;
    private int quantity;
    /**
     * The setter keeps the list it is given rather than a copy, so later changes to that list show
     * in this row.
     */
    private List<CartParameter> cartParameters;
    private double totalCost;
    private double shipmentFees;

    public int getIsHeaderItemFooter() {
        return isHeaderItemFooter;
    }

    public void setIsHeaderItemFooter(int isHeaderItemFooter) {
        this.isHeaderItemFooter = isHeaderItemFooter;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getNumberOfProductsHeader() {
        return numberOfProductsHeader;
    }

    public void setNumberOfProductsHeader(int numberOfProductsHeader) {
        this.numberOfProductsHeader = numberOfProductsHeader;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public boolean isAvailability() {
        return availability;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductAvatar() {
        return productAvatar;
    }

    public void setProductAvatar(String productAvatar) {
        this.productAvatar = productAvatar;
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

    public List<CartParameter> getCartParameters() {
        return cartParameters;
    }

    public void setCartParameters(List<CartParameter> cartParameters) {
        this.cartParameters = cartParameters;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getShipmentFees() {
        return shipmentFees;
    }

    public void setShipmentFees(double shipmentFees) {
        this.shipmentFees = shipmentFees;
    }
}
