/*
 * Holds one home-screen category as an id, a name and an avatar string; every field has a plain
 * getter and setter, with no checks or defaults beyond Java's.
 */
package com.symevik.nazik.rest.response;

/**
 * A category of the home screen.
 */
public class CategoryResponse {

    private int id;
    private String name;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
