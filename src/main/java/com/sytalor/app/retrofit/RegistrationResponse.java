package com.sytalor.app.retrofit;

/**
 * Answer of POST /users.
 */
public class RegistrationResponse {

    /**
     * Boxed, so it stays null when the key is absent.
     */
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
