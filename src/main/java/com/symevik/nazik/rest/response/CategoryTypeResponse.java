package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Reply of GET user/search. The type, "category", "product" or "vendor", says which list is filled.
 */
public class CategoryTypeResponse {

    /**
     * Compare it with equals(). Only the list matching the type is filled; the other two may be
     * null.
     */
    private String type;
    private List<TypeCategoryResponse> categories;
    private List<TypeCategoryResponse> products;
    private List<TypeVendorListResponse> vendorsList;

    public String getType() {
        return type;
    }

    public List<TypeCategoryResponse> getCategories() {
        return categories;
    }

    public List<TypeCategoryResponse> getProducts() {
        return products;
    }

    public List<TypeVendorListResponse> getVendorsList() {
        return vendorsList;
    }
}
