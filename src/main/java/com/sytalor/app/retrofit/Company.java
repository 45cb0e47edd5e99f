/*
 * Gson fills these fields by their snake_case names, which match the server's company JSON keys;
 * the getters expose them under camelCase names. There is no setter for id, so only
 * deserialization sets it. company_logo holds the logo's URL and is null when the company has no
 * logo.
 */
package com.sytalor.app.retrofit;

/**
 * The surveyor's company, as the server sends it (company_logo is the logo's URL).
 */
public class Company {

    /**
     * No setter; an id exists only on a company that came from the server.
     */
    private Long id;
    private String company_name;
    private String street_address;
    private String county;
    private String postcode;
    private String company_logo;

    public Long getId() {
        return id;
    }

    public String getCompanyName() {
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    public String getStreetAddress() {
        return street_address;
    }

    public void setStreetAddress(String street_address) {
        this.street_address = street_address;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCompanyLogo() {
        return company_logo;
    }
}
