/*
 * Serializable record of a purpose's id, name and short code, each with a getter and setter, so a
 * whole purpose can be passed as a Serializable extra.
 */
package com.evravan.jfpassport.model;

import java.io.Serializable;

public class Purpose implements Serializable {
    private String id;
    private String name;
    private String short_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_code() {
        return short_code;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }
}
