/*
 * Two authorization modes: logging in or creating an account.
 */
package com.sytalor.app.enums;

public enum EAuthorizationTypes {
    LOGIN,
    CREATE_ACCOUNT
}
