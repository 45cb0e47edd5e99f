/*
 * Lists the kinds of building a survey can describe, which Floor.createRoomSet uses to pick a room
 * set, and maps each to a display label through toCustomString.
 */
package com.sytalor.app.models;

public enum BuildingType {

    STUDIO, APARTMENT, TERRACE, SEMIDETACHED, DETACHED;

    public String toCustomString() {
        String result = "";

        switch (this) {
            case STUDIO:
                result = "Studio";
                break;
            case APARTMENT:
                result = "Apartment";
                break;
            case TERRACE:
                result = "Terrace";
                break;
            case SEMIDETACHED:
                // The only label that changes more than letter case: SEMIDETACHED becomes
                // "Semi-Detached".
                result = "Semi-Detached";
                break;
            case DETACHED:
                result = "Detached";
        }

        return result;
    }
}
