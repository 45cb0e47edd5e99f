/*
 * A persisted survey entry for one room or building part. It holds its type, floor number, owning
 * survey id, description and a have-surveys flag, with photos kept only in memory. The display
 * text field is rebuilt from the type whenever the flag is set.
 */
package com.sytalor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuildingItem extends SugarRecord implements Serializable {

	@Ignore
	private List<Photo> photos;
	private String description;
	private String text;
	private BuildingItemType type;
	private long surveySugarId;
	private int floor_number;
	private Boolean have_surveys;

	/**
	 * Negative values mark items that sit on no numbered floor, apart from the floor numbers 1 and
	 * 2 that Floor.createRoomSet uses.
	 */
	public static int STRUCTURE_FLOOR_NUMBER = -10, SERVICE_FLOOR_NUMBER = -11, EXTERIOR_FLOOR_NUMBER = -12,
					  ENVIRONMENT_FLOOR_NUMBER = -13;

	public BuildingItem() {
		photos = new ArrayList<>();
		have_surveys = false;
	}

	public BuildingItem(BuildingItemType type, int floorNumber) {
		this.type = type;
		this.floor_number = floorNumber;
		setHaveSurveys(false);
	}

	public long getSurveySugarId() {
		return surveySugarId;
	}

	public void setSurveySugarId(long surveySugarId) {
		this.surveySugarId = surveySugarId;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public BuildingItemType getType() {
		return type;
	}

	public int getFloorNumber() {
		return floor_number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getText() {
		return text;
	}

	public Boolean getHaveSurveys() {
		return have_surveys;
	}

	/**
	 * Needs type to be non-null, because text is recomputed from type.toString(); for example,
	 * KITCHEN gives "Kitchen".
	 */
	public void setHaveSurveys(Boolean haveSurveys) {
		this.have_surveys = haveSurveys;
		this.text = type.toString();
	}
}
