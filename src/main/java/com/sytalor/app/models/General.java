/*
 * Sugar ORM record for a survey's general section: address, building type, floor count and yes/no
 * answers for garage, garden and outside parking. Being Serializable, it can be put in intents and
 * bundles. It is tied to its survey only through the stored survey id.
 */
package com.sytalor.app.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * The survey's general data, stored in its own table with the survey's local id.
 */
public class General extends SugarRecord implements Serializable {

    private String streetAddress;
    private String county;
    private String postCode;
    private BuildingType buildingType;
    /**
     * Boxed types can hold null, so an unanswered field stays distinct from 0 or false.
     */
    private Integer numberOfFloors;
    private Boolean includeGarage;
    private Boolean includeGarden;
    private Boolean isOutsideParkingAvailable;
    /**
     * A primitive, so it reads 0 until setSurveySugarId is called; it is written only there and
     * has no getter.
     */
    private long surveySugarId;

    /**
     * Sugar ORM builds records through this no-argument constructor when loading them.
     */
    public General() {
    }

    public void setSurveySugarId(long surveySugarId) {
        this.surveySugarId = surveySugarId;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(BuildingType buildingType) {
        this.buildingType = buildingType;
    }

    public Integer getNumberOfFloors() {
        return numberOfFloors;
    }

    public void setNumberOfFloors(Integer numberOfFloors) {
        this.numberOfFloors = numberOfFloors;
    }

    public Boolean getIncludeGarage() {
        return includeGarage;
    }

    public void setIncludeGarage(Boolean includeGarage) {
        this.includeGarage = includeGarage;
    }

    public Boolean getIncludeGarden() {
        return includeGarden;
    }

    public void setIncludeGarden(Boolean includeGarden) {
        this.includeGarden = includeGarden;
    }

    public Boolean getIsOutsideParkingAvailable() {
        return isOutsideParkingAvailable;
    }

    public void setIsOutsideParkingAvailable(Boolean isOutsideParkingAvailable) {
        this.isOutsideParkingAvailable = isOutsideParkingAvailable;
    }
}
