/*
 * Gson fills these fields from the token response, for example 7200 for expires_in.
 */
package com.sytalor.app.retrofit;

/**
 * Answer of POST /oauth/token.
 */
public class LoginResponse {

    private String access_token;
    private Long expires_in;
    private Long created_at;

    public String getAccessToken() {
        return access_token;
    }

    public Long getExpiresIn() {
        return expires_in;
    }

    public Long getCreatedAt() {
        return created_at;
    }
}
