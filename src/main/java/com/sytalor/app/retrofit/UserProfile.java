/*
 * Gson fills these snake_case fields from the GET or PUT /profile JSON; company is null when the
 * user has none.
 */
package com.sytalor.app.retrofit;

/**
 * Answer of GET and PUT /profile.
 */
public class UserProfile {

    private Long id;
    private String name;
    private String unique_id;
    private Boolean allow_company_view;
    private Company company;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return unique_id;
    }

    public Boolean getAllowCompanyView() {
        return allow_company_view;
    }

    public Company getCompany() {
        return company;
    }
}
