package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Reply of GET user/profile: the user and one page of the section the type asks for.
 */
public class UserProfileResponse {

    /**
     * No setters: the fields are filled from the reply body and only read afterwards.
     */
    private String name;
    private String avatar;
    private List<Product> products;
    private List<Service> services;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<Service> getServices() {
        return services;
    }
}
