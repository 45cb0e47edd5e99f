/*
 * A persisted floor of a surveyed building, identified by its floor number and owning survey id,
 * holding an in-memory list of room items. Rooms can be added or removed one at a time or in bulk.
 * createRoomSet fills a floor with a default set of BuildingItem rooms, chosen by BuildingType
 * and, for the multi-storey types, by floor number. Each created item is stamped with the floor's
 * own number, so that number must be set before createRoomSet runs.
 */
package com.sytalor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Floor extends SugarRecord implements Serializable {

	@Ignore
	private List<BuildingItem> buildingItems;
	/**
	 * This is a boxed Integer. The no-argument constructor leaves it null, and createRoomSet
	 * unboxes it, which throws NullPointerException on null.
	 */
	private Integer floor_number;
	private long surveySugarId;

	public Floor() {
		buildingItems = new ArrayList<>();
	}

	/**
	 * Starts with an empty, mutable room list, so the add and remove methods work at once.
	 */
	public Floor(Integer floorNumber) {
		this.floor_number = floorNumber;
		buildingItems = new ArrayList<>();
	}

	public long getSurveySugarId() {
		return surveySugarId;
	}

	public void setSurveySugarId(long surveySugarId) {
		this.surveySugarId = surveySugarId;
	}

	public Integer getFloorNumber() {
		return floor_number;
	}

	public List<BuildingItem> getBuildingItems() {
		return buildingItems;
	}

	public void setBuildingItems(List<BuildingItem> buildingItems) {
		this.buildingItems = buildingItems;
	}

	/**
	 * Appends without any check, so the same item, or several items of one type, may appear more
	 * than once.
	 */
	public void addRoom(BuildingItem buildingItem) {
		buildingItems.add(buildingItem);
	}

	/**
	 * Copies each item in iteration order. Passing this floor's own non-empty list would throw
	 * ConcurrentModificationException, because the loop adds to the list it is reading.
	 */
	public void addRooms(List<BuildingItem> buildingItems) {
		for (BuildingItem buildingItem : buildingItems)
			this.buildingItems.add(buildingItem);
	}

	/**
	 * Uses List.remove(Object), so only the first element equal to the argument is removed, and an
	 * absent item leaves the list unchanged.
	 */
	public void removeRoom(BuildingItem buildingItem) {
		buildingItems.remove(buildingItem);
	}

	/**
	 * Appends to the current rooms rather than replacing them, so calling it twice doubles the
	 * set. For example, DETACHED on floor 2 adds eight items: four bedrooms, an ensuite, two
	 * bathrooms and a utility room.
	 */
	public static void createRoomSet(Floor floor, BuildingType buildingType) {
		// A null buildingType throws NullPointerException when the switch runs.
		switch (buildingType) {
			// STUDIO and APARTMENT ignore the floor number and add the same rooms to any floor:
			// four for a studio, seven for an apartment.
			case STUDIO:
				floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.BATHROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.LIVING_ROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.KITCHEN, floor.getFloorNumber()));

				break;
			case APARTMENT:
				floor.addRoom(new BuildingItem(BuildingItemType.HALLWAY, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.ENSUITE_BATHROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.WC, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.LIVING_ROOM, floor.getFloorNumber()));
				floor.addRoom(new BuildingItem(BuildingItemType.KITCHEN, floor.getFloorNumber()));

				break;
			case TERRACE:
				// Floor 1 holds the living spaces and floor 2 the bedrooms, here and in the two cases
				// below.
				if (floor.getFloorNumber() == 1) {
					floor.addRoom(new BuildingItem(BuildingItemType.HALLWAY, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.WC, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.LIVING_ROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.KITCHEN, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.STUDY, floor.getFloorNumber()));

				} else if (floor.getFloorNumber() == 2) {
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.ENSUITE_BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.UTILITY_ROOM, floor.getFloorNumber()));
				}

				break;
			case SEMIDETACHED:
				// Same as the terrace's first floor plus a dining room, six rooms in all.
				if (floor.getFloorNumber() == 1) {
					floor.addRoom(new BuildingItem(BuildingItemType.HALLWAY, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.WC, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.LIVING_ROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.DINING_ROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.KITCHEN, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.STUDY, floor.getFloorNumber()));

				} else if (floor.getFloorNumber() == 2) {
					// One more bedroom than a terrace's second floor, six rooms in all.
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.ENSUITE_BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.UTILITY_ROOM, floor.getFloorNumber()));
				}

				break;
			case DETACHED:
				if (floor.getFloorNumber() == 1) {
					floor.addRoom(new BuildingItem(BuildingItemType.HALLWAY, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.WC, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.LIVING_ROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.DINING_ROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.KITCHEN, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.STUDY, floor.getFloorNumber()));
					// The conservatory makes seven rooms on the detached first floor.
					floor.addRoom(new BuildingItem(BuildingItemType.CONSERVATORY, floor.getFloorNumber()));

				} else if (floor.getFloorNumber() == 2) {
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BEDROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.ENSUITE_BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.BATHROOM, floor.getFloorNumber()));
					floor.addRoom(new BuildingItem(BuildingItemType.UTILITY_ROOM, floor.getFloorNumber()));
				}

				break;
		}
	}
}
