/*
 * Serializable visitor record. The id, name, company name and photo have both getters and setters,
 * while cDetails_id, country code and mobile number can only be set through this class. Fields
 * keep the underscore names as they stand, and nothing here checks or normalises the values.
 */
package com.evravan.jfpassport.model;

import java.io.Serializable;

public class Visitor implements Serializable {
    private String id;
    private String cDetails_id;
    private String name;
    private String company_name;
    private String country_code;
    private String mobile_no;
    private String photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setcDetails_id(String cDetails_id) {
        this.cDetails_id = cDetails_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
