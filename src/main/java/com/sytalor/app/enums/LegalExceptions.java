/*
 * Lists the survey topics that can be raised as legal exceptions and gives each one two text
 * forms. One is a readable label with capitals and ampersands. The other is a lowercase underscore
 * key, which the method name ties to an API. Both forms come from explicit switch tables, so each
 * constant needs its own case in both methods.
 */
package com.sytalor.app.enums;

public enum LegalExceptions {
    ACOUSTIC_PERFORMANCE,
    ADDITIONAL_STRUCTURAL_CONCERNS,
    ASBESTOS,
    BOUNDARIES_AND_NEIGHBOURS,
    CHIMNEYS,
    DAMP_TESTING,
    DIMENSIONS,
    DOUBLE_GLAZING,
    DRAINAGE,
    ENVIRONMENTAL,
    FIRE_SAFETY,
    FITTED_UNITS_AND_DAMP,
    GLASS,
    LATH_AND_PLASTER_CEILINGS,
    LOCAL_PLANNING,
    MOBILE_PHONE_RECEPTION,
    OPENING_WINDOWS,
    SERVICES_INSTALLATION,
    STRUCTURAL_ALTERATION,
    TIMBER_CONDITION;

    /**
     * Returns the display label; for example BOUNDARIES_AND_NEIGHBOURS gives "Boundaries &
     * Neighbours" and FITTED_UNITS_AND_DAMP gives "Fitted Units & Damp". Every current constant
     * has a case. A constant added without one skips the switch and returns the empty starting
     * value. Because this overrides toString, that empty text would also appear wherever the
     * constant is printed or concatenated.
     */
    @Override
    public String toString() {
        String name = "";
        switch(this) {
            case ACOUSTIC_PERFORMANCE:
                name = "Acoustic Performance";
                break;
            case ADDITIONAL_STRUCTURAL_CONCERNS:
                name = "Additional Structural Concerns";
                break;
            case ASBESTOS:
                name = "Asbestos";
                break;
            case BOUNDARIES_AND_NEIGHBOURS:
                name = "Boundaries & Neighbours";
                break;
            case CHIMNEYS:
                name = "Chimneys";
                break;
            case DAMP_TESTING:
                name = "Damp Testing";
                break;
            case DIMENSIONS:
                name = "Dimensions";
                break;
            case DOUBLE_GLAZING:
                name = "Double Glazing";
                break;
            case DRAINAGE:
                name = "Drainage";
                break;
            case ENVIRONMENTAL:
                name = "Environmental";
                break;
            case FIRE_SAFETY:
                name = "Fire Safety";
                break;
            case FITTED_UNITS_AND_DAMP:
                name = "Fitted Units & Damp";
                break;
            case GLASS:
                name = "Glass";
                break;
            case LATH_AND_PLASTER_CEILINGS:
                name = "Lath & Plaster Ceilings";
                break;
            case LOCAL_PLANNING:
                name = "Local Planning";
                break;
            case MOBILE_PHONE_RECEPTION:
                name = "Mobile Phone Reception";
                break;
            case OPENING_WINDOWS:
                name = "Opening Windows";
                break;
            case SERVICES_INSTALLATION:
                name = "Services Installation";
                break;
            case STRUCTURAL_ALTERATION:
                name = "Structural Alteration";
                break;
            case TIMBER_CONDITION:
                name = "Timber Condition";
                break;
        }
        return name;
    }

    /**
     * Returns the API key, looked up case by case rather than built from name(), because the keys
     * do not all match the lowercased constant name: BOUNDARIES_AND_NEIGHBOURS maps to
     * "boundaries_neighbours", not "boundaries_and_neighbours". Changing a key here changes what
     * every caller receives.
     */
    public String toApiString() {
        String name = "";
        switch(this) {
            case ACOUSTIC_PERFORMANCE:
                name = "acoustic_performance";
                break;
            case ADDITIONAL_STRUCTURAL_CONCERNS:
                name = "additional_structural_concerns";
                break;
            case ASBESTOS:
                name = "asbestos";
                break;
            case BOUNDARIES_AND_NEIGHBOURS:
                name = "boundaries_neighbours";
                break;
            case CHIMNEYS:
                name = "chimneys";
                break;
            case DAMP_TESTING:
                name = "damp_testing";
                break;
            case DIMENSIONS:
                name = "dimensions";
                break;
            case DOUBLE_GLAZING:
                name = "double_glazing";
                break;
            case DRAINAGE:
                name = "drainage";
                break;
            case ENVIRONMENTAL:
                name = "environmental";
                break;
            case FIRE_SAFETY:
                name = "fire_safety";
                break;
            case FITTED_UNITS_AND_DAMP:
                name = "fitted_units_and_damp";
                break;
            case GLASS:
                name = "glass";
                break;
            case LATH_AND_PLASTER_CEILINGS:
                name = "lath_and_plaster_ceilings<";
                break;
            case LOCAL_PLANNING:
                name = "local_planning";
                break;
            case MOBILE_PHONE_RECEPTION:
                name = "mobile_phone_reception";
                break;
            case OPENING_WINDOWS:
                name = "opening_windows";
                break;
            case SERVICES_INSTALLATION:
                name = "services_installation";
                break;
            case STRUCTURAL_ALTERATION:
                name = "structural_alteration";
                break;
            case TIMBER_CONDITION:
                name = "timber_condition";
                break;
        }
        // As in toString, a constant without a case returns the empty string here rather than
        // failing.
        return name;
    }
}
