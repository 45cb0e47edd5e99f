/*
 * Lists the parts of a survey and maps each one to a title-case label through toCustomString.
 */
package com.sytalor.app.models;

public enum BuildingComponentType {

    STRUCTURE, SERVICES, EXTERIOR, ENVIRONMENT, LEVEL, FLOOR, FINALISE_SURVEY;

    public String toCustomString() {
        // Stays empty only for a constant with no case below; each current constant has one.
        String result = "";

        switch (this) {
            case STRUCTURE:
                result = "Structure";
                break;
            case SERVICES:
                result = "Services";
                break;
            case EXTERIOR:
                result = "Exterior";
                break;
            case ENVIRONMENT:
                result = "Environment";
                break;
            case LEVEL:
                result = "Level";
                break;
            case FLOOR:
                result = "Floor";
                break;
            // Last case, so no break is needed.
            case FINALISE_SURVEY:
                result = "Finalise Survey";
        }

        return result;
    }
}
