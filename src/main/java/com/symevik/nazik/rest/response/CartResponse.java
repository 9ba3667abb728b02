/*
 * Groups one vendor's cart lines under the vendor's name and shipment fee; a cart reply can carry
 * one of these for each vendor.
 */
package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * The cart lines of one vendor, with its shipment fees.
 */
public class CartResponse {

    /**
     * Has a setter but no getter in this class.
     */
    private int vendorId;
    private String vendorName;
    private double shipmentFees;
    /**
     * The setter stores the list it is given, not a copy; the field is null until it is set.
     */
    private List<CartProduct> products;

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public double getShipmentFees() {
        return shipmentFees;
    }

    public void setShipmentFees(double shipmentFees) {
        this.shipmentFees = shipmentFees;
    }

    public List<CartProduct> getProducts() {
        return products;
    }

    public void setProducts(List<CartProduct> products) {
        this.products = products;
    }
}
