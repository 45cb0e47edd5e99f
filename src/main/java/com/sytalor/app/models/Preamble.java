package com.sytalor.app.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * The survey's preamble text and weather condition, stored in its own table with the survey's
 * local id.
 */
public class Preamble extends SugarRecord implements Serializable {

    private String preamble;
    private String weatherCondition;
    /**
     * Local id of the owning survey; Survey keeps its preamble out of its own columns, so this is
     * the only link between the two tables.
     */
    private long surveySugarId;

    public Preamble() {
    }

    public void setSurveySugarId(long surveySugarId) {
        this.surveySugarId = surveySugarId;
    }

    public String getPreamble() {
        return preamble;
    }

    public void setPreamble(String preamble) {
        this.preamble = preamble;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }
}
