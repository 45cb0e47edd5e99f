package com.sytalor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A survey with its parts. Only progress, the item counts and surveyId are columns of its own
 * table; DAO stores the parts in their own tables with this survey's local id.
 */
public class Survey extends SugarRecord implements Serializable {

    /**
     * Status sent with each uploaded item: started while more items follow, completed with the
     * last one.
     */
    public static final String STATUS_STARTED = "started", STATUS_COMPLETED = "completed";

    /**
     * Progress in percent, in the order a survey reaches them.
     */
    public static final int PROGRESS_DATA_INPUTTED = 33, PROGRESS_FINALISE = 66, PROGRESS_UPLOADED = 100;

    @Ignore
    private General general;
    @Ignore
    private Preamble preamble;
    @Ignore
    private List<BuildingItem> structures;
    @Ignore
    private List<BuildingItem> services;
    @Ignore
    private List<BuildingItem> exteriors;
    @Ignore
    private List<BuildingItem> environments;
    @Ignore
    private List<Floor> floors;
    private int progress;
    private int countOfItems;
    private int countOfSurveyedItems;
    /**
     * The server's id of a survey listed from the server; null for local surveys.
     */
    private String surveyId;

    /**
     * Every list starts empty so the add methods work on a new survey; after a setter they act on
     * whatever list was set.
     */
    public Survey() {
        structures = new ArrayList<>();
        services = new ArrayList<>();
        exteriors = new ArrayList<>();
        environments = new ArrayList<>();
        floors = new ArrayList<>();
    }

    public General getGeneral() {
        return general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    public Preamble getPreamble() {
        return preamble;
    }

    public void setPreamble(Preamble preamble) {
        this.preamble = preamble;
    }

    public List<BuildingItem> getStructures() {
        return structures;
    }

    public void setStructures(List<BuildingItem> structures) {
        this.structures = structures;
    }

    public void addStructure(BuildingItem buildingItem) {
        structures.add(buildingItem);
    }

    public List<BuildingItem> getServices() {
        return services;
    }

    public void setServices(List<BuildingItem> services) {
        this.services = services;
    }

    public void addService(BuildingItem buildingItem) {
        services.add(buildingItem);
    }

    public List<BuildingItem> getExteriors() {
        return exteriors;
    }

    public void setExteriors(List<BuildingItem> exteriors) {
        this.exteriors = exteriors;
    }

    public void addExteriors(BuildingItem buildingItem) {
        exteriors.add(buildingItem);
    }

    public List<BuildingItem> getEnvironments() {
        return environments;
    }

    public void setEnvironments(List<BuildingItem> environments) {
        this.environments = environments;
    }

    public void addEnvironment(BuildingItem buildingItem) {
        environments.add(buildingItem);
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public void addFloor(Floor floor) {
        floors.add(floor);
    }

    /**
     * Removes by position, not by object. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeFloor(int index) {
        floors.remove(index);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the progress forward only.
     * @return true if the progress changed
     */
    public boolean setProgress(int progress) {
        // Strictly greater, so an equal or lower value changes nothing. For example, 33 after 66
        // keeps 66 and returns false, and a survey never drops back a stage.
        if (progress > this.progress) {
            this.progress = progress;
            return true;
        }
        return false;
    }

    public void setCountOfItems(int countOfItems) {
        this.countOfItems = countOfItems;
    }

    public void setCountOfSurveyedItems(int countOfSurveyedItems) {
        this.countOfSurveyedItems = countOfSurveyedItems;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }
}
