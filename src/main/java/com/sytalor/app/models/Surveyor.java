/*
 * Holds the logged-in user's credentials, access token and server profile in one object for the
 * whole process. Any caller that asks for it gets the same instance, so a field set in one place
 * is visible everywhere. The instance lives until the process ends, so nothing here resets it
 * between users. Reference fields start as null, and the boxed types stay null until a setter
 * runs.
 */
package com.sytalor.app.models;

import com.sytalor.app.retrofit.Company;

/**
 * The logged-in user: credentials, access token and profile. StartActivity fills it after login.
 */
public class Surveyor {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Surveyor instance;

    private String email;
    private String password;
    /**
     * The bare token without the "Bearer " prefix; Retrofit.bearer adds the prefix to a token
     * passed to its calls.
     */
    private String token;
    private Long tokenExpiresIn;
    private Long tokenCreatedAt;
    private String name;
    private Long userId;
    private String uniqueId;
    /**
     * Boxed, so it reads as null until the profile has been loaded.
     */
    private Boolean allowCompanyView;
    /**
     * Null when the profile came back with "company": null.
     */
    private Company company;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Surveyor() {
    }

    public static Surveyor getInstance() {
        if (instance == null) {
            instance = new Surveyor();
        }
        return instance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpiresIn(Long tokenExpiresIn) {
        this.tokenExpiresIn = tokenExpiresIn;
    }

    public void setTokenCreatedAt(Long tokenCreatedAt) {
        this.tokenCreatedAt = tokenCreatedAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Boolean getAllowCompanyView() {
        return allowCompanyView;
    }

    public void setAllowCompanyView(Boolean allowCompanyView) {
        this.allowCompanyView = allowCompanyView;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
}
