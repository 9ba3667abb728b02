package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Reply of GET user/products/{vendor_id}: the vendor's banner and one page of its products.
 */
public class VendorProductsResponse {

    private String vendorImage;
    /**
     * Each entry is a TypeCategoryResponse, whatever the field name suggests.
     */
    private List<TypeCategoryResponse> products;

    public String getVendorImage() {
        return vendorImage;
    }

    public List<TypeCategoryResponse> getProducts() {
        return products;
    }
}
