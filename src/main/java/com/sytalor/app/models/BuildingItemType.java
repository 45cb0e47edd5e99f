/*
 * Names every room or building part a survey can cover and gives each several kinds of text.
 * toString gives a display label, toApiString a lowercase key, and two methods give prompt
 * fragments for the surveyed and not-surveyed states. The comments above the constants group them
 * into structure and services, exterior, environment, and level and floor rooms. BuildingItem
 * stores one of these as its type and copies toString into its text field. Floor.createRoomSet
 * builds its room lists only from the level and floor group.
 */
package com.sytalor.app.models;

public enum BuildingItemType {

    // STRUCTURE AND SERVICES
    WALLS, CEILINGS, WINDOWS_DOORS_JOINERY, FIREPLACES_CHIMNEYS, ELECTRICS, GAS, WATER, HEATING,
    DRAINS, SECURITY_SAFETY, COMMUNICATIONS,

    // EXTERIOR
    ROAD, GARDEN, GARAGE, RAINWATER_GOODS, ROOF, ROOF_SPACE,

    // ENVIRONMENT
    VENTILATION_CONDENSATION, DAMP_TESTING, NOISE_DISTURBANCES, HAZARDOUS_MATERIALS,

    // LEVEL AND FLOOR
    BEDROOM, ENSUITE_BATHROOM, BATHROOM, KITCHEN, KITCHENETTE, LIVING_ROOM, DINING_ROOM, CONSERVATORY,
    /**
     * Floor.createRoomSet draws only on this last group, and never picks KITCHENETTE or
     * DRAWING_ROOM.
     */
    DRAWING_ROOM, UTILITY_ROOM, HALLWAY, WC, STUDY;

    /**
     * Overriding toString changes what string concatenation and default display of a constant
     * show, but name() and valueOf() still use the upper-case constant names.
     */
    @Override
    public String toString() {
        // Only a constant with no case below would return this empty string.
        String result = "";

        switch (this) {
            case WALLS:
                // The label differs from the constant name: WALLS shows as "Internal & External
                // Walls".
                result = "Internal & External Walls";
                break;
            case CEILINGS:
                result = "Ceilings";
                break;
            case WINDOWS_DOORS_JOINERY:
                result = "Windows, Doors & Joinery";
                break;
            case FIREPLACES_CHIMNEYS:
                result = "Fireplaces & Chimneys";
                break;
            case ELECTRICS:
                result = "Electrics";
                break;
            case GAS:
                result = "Gas";
                break;
            case WATER:
                result = "Water";
                break;
            case HEATING:
                result = "Heating";
                break;
            case DRAINS:
                result = "Drains";
                break;
            case SECURITY_SAFETY:
                result = "Security & Safety";
                break;
            case COMMUNICATIONS:
                result = "Communications";
                break;
            case ROAD:
                // The labels for roads, gardens and garages carry an optional plural "(s)" suffix.
                result = "Road(s)";
                break;
            case GARDEN:
                result = "Garden(s)";
                break;
            case GARAGE:
                result = "Garage(s)";
                break;
            case RAINWATER_GOODS:
                result = "Rainwater Goods";
                break;
            case ROOF:
                result = "Roof";
                break;
            case ROOF_SPACE:
                result = "Roof Space";
                break;
            case VENTILATION_CONDENSATION:
                result = "Ventilation & Condensation";
                break;
            case DAMP_TESTING:
                result = "Damp Testing";
                break;
            case NOISE_DISTURBANCES:
                result = "Noise Disturbances";
                break;
            case HAZARDOUS_MATERIALS:
                result = "Hazardous Materials";
                break;
            case BEDROOM:
                result = "Bedroom";
                break;
            case ENSUITE_BATHROOM:
                result = "Ensuite Bathroom";
                break;
            case BATHROOM:
                result = "Bathroom";
                break;
            case KITCHEN:
                result = "Kitchen";
                break;
            case KITCHENETTE:
                result = "Kitchenette";
                break;
            case LIVING_ROOM:
                result = "Living Room";
                break;
            case DINING_ROOM:
                result = "Dining Room";
                break;
            case CONSERVATORY:
                result = "Conservatory";
                break;
            case DRAWING_ROOM:
                result = "Drawing Room";
                break;
            case UTILITY_ROOM:
                result = "Utility Room";
                break;
            case HALLWAY:
                result = "Hallway";
                break;
            case WC:
                result = "WC";
                break;
            case STUDY:
                result = "Study";
                break;
        }

        return result;
    }

    /**
     * Gives the lowercase, underscore-separated key for each constant, mostly its name
     * lower-cased; for example, LIVING_ROOM gives "living_room". A few keys differ from the name,
     * as noted below.
     */
    public String toApiString() {
        String result = "";

        switch (this) {
            case WALLS:
                // WALLS gives "internal_external_walls", which follows its display label rather
                // than the constant name.
                result = "internal_external_walls";
                break;
            case CEILINGS:
                result = "ceilings";
                break;
            case WINDOWS_DOORS_JOINERY:
                result = "windows_doors_joinery";
                break;
            case FIREPLACES_CHIMNEYS:
                result = "fireplaces_chimneys";
                break;
            case ELECTRICS:
                result = "electrics";
                break;
            case GAS:
                result = "gas";
                break;
            case WATER:
                result = "water";
                break;
            case HEATING:
                result = "heating";
                break;
            case DRAINS:
                result = "drains";
                break;
            case SECURITY_SAFETY:
                result = "security_safety";
                break;
            case COMMUNICATIONS:
                result = "communications";
                break;
            case ROAD:
                // ROAD, GARDEN and GARAGE use singular keys even though their display labels add
                // "(s)".
                result = "road";
                break;
            case GARDEN:
                result = "garden";
                break;
            case GARAGE:
                result = "garage";
                break;
            case RAINWATER_GOODS:
                result = "rainwater_goods";
                break;
            case ROOF:
                result = "roof";
                break;
            case ROOF_SPACE:
                result = "roof_space";
                break;
            case VENTILATION_CONDENSATION:
                result = "ventilation_condensation";
                break;
            case DAMP_TESTING:
                result = "damp_testing";
                break;
            case NOISE_DISTURBANCES:
                result = "noise_disturbances";
                break;
            case HAZARDOUS_MATERIALS:
                result = "hazardous_materials";
                break;
            case BEDROOM:
                result = "bedroom";
                break;
            case ENSUITE_BATHROOM:
                result = "ensuite_bathroom";
                break;
            case BATHROOM:
                result = "bathroom";
                break;
            case KITCHEN:
                result = "kitchen";
                break;
            case KITCHENETTE:
                result = "kitchenette";
                break;
            case LIVING_ROOM:
                result = "living_room";
                break;
            case DINING_ROOM:
                result = "dining_room";
                break;
            case CONSERVATORY:
                result = "Conservatory";
                break;
            case DRAWING_ROOM:
                result = "drawing_room";
                break;
            case UTILITY_ROOM:
                result = "utility_room";
                break;
            case HALLWAY:
                result = "hallway";
                break;
            case WC:
                result = "wc";
                break;
            case STUDY:
                result = "study";
                break;
        }

        return result;
    }

    /**
     * Returns a fragment with a leading space, meant to follow a label. DAMP_TESTING gives "
     * performed", so "Damp Testing" plus it reads "Damp Testing performed"; every other constant
     * gives " surveyed".
     */
    public String getHaveSurveysDescription() {
        return (this == DAMP_TESTING) ? " performed" : " surveyed";

    }

    /**
     * Builds a prompt prefix that starts as "Survey " and gains "the " for some constants, so
     * KITCHEN yields "Survey the " and WALLS yields "Survey ". Every result ends with a space, so
     * a label can follow it.
     */
    public String getNoSurveysDescription() {
        String result = "Survey ";

        // Starting from "Survey " means any constant whose case only breaks, or that has no case,
        // still gets that prefix.
        switch (this) {
            // Cases that only break leave the prefix as "Survey " with no article.
            case WALLS:
                break;
            case CEILINGS:
                result += "the ";
                break;
            case WINDOWS_DOORS_JOINERY:
                break;
            case FIREPLACES_CHIMNEYS:
                break;
            case ELECTRICS:
                result += "the ";
                break;
            case GAS:
                result += "the ";
                break;
            case WATER:
                result += "the ";
                break;
            case HEATING:
                result += "the ";
                break;
            case DRAINS:
                result += "the ";
                break;

            // SECURITY_SAFETY and COMMUNICATIONS take no article, unlike the services just above
            // them.
            case SECURITY_SAFETY:
                break;
            case COMMUNICATIONS:
                break;

            // All exterior parts except RAINWATER_GOODS and ROOF_SPACE take "the ".
            case ROAD:
                result += "the ";
                break;
            case GARDEN:
                result += "the ";
                break;
            case GARAGE:
                result += "the ";
                break;
            case RAINWATER_GOODS:
                break;
            case ROOF:
                result += "the ";
                break;
            case ROOF_SPACE:
                break;

            // In the environment group only DAMP_TESTING changes the prefix; the others keep
            // "Survey ".
            case VENTILATION_CONDENSATION:
                break;
            // Replaces rather than appends, so the result is "Perform " with neither "Survey" nor
            // "the ".
            case DAMP_TESTING:
                result = "Perform ";
                break;
            case NOISE_DISTURBANCES:
                break;
            case HAZARDOUS_MATERIALS:
                break;

            // Every room in the level and floor group takes "the "; for example, BEDROOM yields
            // "Survey the ".
            case BEDROOM:
                result += "the ";
                break;
            case ENSUITE_BATHROOM:
                result += "the ";
                break;
            case BATHROOM:
                result += "the ";
                break;
            case KITCHEN:
                result += "the ";
                break;
            case KITCHENETTE:
                result += "the ";
                break;
            case LIVING_ROOM:
                result += "the ";
                break;
            case DINING_ROOM:
                result += "the ";
                break;
            case CONSERVATORY:
                result += "the ";
                break;
            case DRAWING_ROOM:
                result += "the ";
                break;
            case UTILITY_ROOM:
                result += "the ";
                break;
            case HALLWAY:
                result += "the ";
                break;
            case WC:
                result += "the ";
                break;
            case STUDY:
                result += "the ";
                break;
        }

        // For example, CEILINGS returns "Survey the " and DAMP_TESTING returns "Perform ".
        return result;
    }
}
