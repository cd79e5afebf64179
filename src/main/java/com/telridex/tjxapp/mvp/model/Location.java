/*
 * A gym entry with a name, an address and a location string. Name and address can be read and
 * written, while location can only be written.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 常驻场馆
 */
public class Location {

    private String name;
    private String address;
    private String location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
