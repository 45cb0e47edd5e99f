/*
 * Copies a BuildingItem's type, text, description, floor number and photos into plain fields once,
 * at construction, turning the type and floor number into strings and each photo into a
 * BuildingItemImagesAttributes; the getters and setters then read or overwrite those copies
 * without touching the source item.
 */
package com.sytalor.app.retrofit.createsurvey;

import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.Photo;

import java.util.ArrayList;
import java.util.List;

public class BuildingItemsAttributes {

    private String building_type;
    private String text;
    private String description;
    private String floor_number;
    private List<BuildingItemImagesAttributes> building_item_images_attributes;

    public BuildingItemsAttributes(BuildingItem buildingItem) {
        // The item's type must be non-null, since its toApiString result is what gets stored.
        building_type = buildingItem.getType().toApiString();
        description = buildingItem.getDescription();
        text = buildingItem.getText();
        // The floor number is stored as its decimal text, so floor 3 becomes "3".
        floor_number = String.valueOf(buildingItem.getFloorNumber());
        // With no photo list the images field stays null rather than empty; an empty photo list
        // yields an empty list.
        if (buildingItem.getPhotos() != null) {
            List<BuildingItemImagesAttributes> buildingItemImagesAttributesList = new ArrayList<>();
            for (Photo photo : buildingItem.getPhotos()) {
                // Photos keep their original order.
                buildingItemImagesAttributesList.add(new BuildingItemImagesAttributes(photo));
            }
            building_item_images_attributes = buildingItemImagesAttributesList;
        }
    }

    public String getBuildingType() {
        return building_type;
    }

    public void setBuildingType(String building_type) {
        this.building_type = building_type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFloorNumber() {
        return floor_number;
    }

    public void setFloorNumber(String floor_number) {
        this.floor_number = floor_number;
    }

    public List<BuildingItemImagesAttributes> getBuildingItemImagesAttributes() {
        return building_item_images_attributes;
    }

    public void setBuildingItemImagesAttributes(List<BuildingItemImagesAttributes> building_item_images_attributes) {
        this.building_item_images_attributes = building_item_images_attributes;
    }
}
