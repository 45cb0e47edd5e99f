/*
 * Copies a Preamble's text and weather condition into two private fields at construction; the
 * class offers no accessors or setters.
 */
package com.sytalor.app.retrofit.createsurvey;

import com.sytalor.app.models.Preamble;

public class SurveyPreambleAttributes {

    private String preamble;
    private String weather_condition;

    public SurveyPreambleAttributes(Preamble preamble) {
        this.preamble = preamble.getPreamble();
        this.weather_condition = preamble.getWeatherCondition();
    }
}
