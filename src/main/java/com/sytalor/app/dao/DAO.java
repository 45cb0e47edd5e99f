/*
 * Stores and loads surveys through Sugar ORM records. Saving writes the survey first so its
 * generated id can be stamped as survey_sugar_id on its general, preamble, floors and building
 * items, and each building item's id on its photos. Loading does the reverse: each child table is
 * queried by survey_sugar_id, and building items are split by floornumber into four category lists
 * and per-floor lists, with photos attached per item. Deleting loads a survey with full data and
 * then removes its general, preamble, floors, photos, building items and finally the survey row.
 */
package com.sytalor.app.dao;

import android.util.Log;

import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.Floor;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.models.Survey;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class DAO {
    private static final String TAG = "SytaLorApp";

    public static boolean saveSurvey(Survey survey){
        //  save Survey, general, preamble
        survey.setId(survey.save());
        // The id returned by save() must be on the survey before any child is linked. getGeneral
        // and getPreamble must be non-null.
        survey.getGeneral().setSurveySugarId(survey.getId());
        survey.getGeneral().save();
        survey.getPreamble().setSurveySugarId(survey.getId());
        survey.getPreamble().save();
        List<BuildingItem> buildingItems = new ArrayList<>();
        buildingItems.addAll(survey.getStructures());
        buildingItems.addAll(survey.getServices());
        buildingItems.addAll(survey.getExteriors());
        buildingItems.addAll(survey.getEnvironments());
        //  save floors and include all floors to list
        for (Floor floor : survey.getFloors()) {
            // Floors are linked and saved one by one. A floor with a null item list adds nothing
            // to the items saved below.
            floor.setSurveySugarId(survey.getId());
            floor.save();
            if (floor.getBuildingItems() != null) {
                buildingItems.addAll(floor.getBuildingItems());
            }
        }
        //  save all building items and include all photos to list
        saveBuildingItems(buildingItems, survey);
        // Returns true whenever it finishes; a failing save surfaces as an exception, not as
        // false.
        return true;
    }

    /**
     * Save list of BuildingItems add correspond photos.
     * Also save Survey and update CountOfSurveyedItems
     * @param buildingItems items witch need to be save
     * @param survey which items are belongs to
     */
    public static void saveBuildingItems(List<BuildingItem> buildingItems, Survey survey){
        //  save all building items and include all photos to list
        int countOfSurveyedItems = 0;
        // The survey must already have an id, because it becomes every item's survey_sugar_id.
        for (BuildingItem buildingItem : buildingItems) {
            buildingItem.setSurveySugarId(survey.getId());
            // The id that save returns becomes the foreign key of each of this item's photos.
            long buildingItemSugarId = buildingItem.save();
            if (buildingItem.getPhotos() != null) {
                for (Photo photo : buildingItem.getPhotos()) {
                    photo.setBuildingItemSugarId(buildingItemSugarId);
                    photo.setFilePath();
                    photo.save();
                }
            }
            if (buildingItem.getHaveSurveys()) {
                countOfSurveyedItems++;
            }
        }
        // Example: 10 items of which 4 report getHaveSurveys gives 10 items and 4 surveyed. The
        // survey is saved again so both counts are stored.
        survey.setCountOfItems(buildingItems.size());
        survey.setCountOfSurveyedItems(countOfSurveyedItems);
        //  update survey to add count of survey and count of items
        survey.save();
    }

    public static Survey findSurveyBySugarIdWithFullData(long surveySugarId){
        // findById yields null when no row matches, and null is returned without loading children.
        Survey survey = Survey.findById(Survey.class, surveySugarId);
        if (survey != null) {
            findAndSetSurveyFullData(survey);
        }
        return survey;
    }

    /**
     * Select only General data for each Survey
     * @return List of surveys with General objects associated with Survey's
     */
    public static List<Survey> getSurveysWithGeneralData() {
        // Only General is attached; preamble, items and floors stay as the plain survey rows leave
        // them.
        List<Survey> surveyList = Survey.listAll(Survey.class);
        for (Survey survey : surveyList) {
            survey.setGeneral(findBySurveySugarId(General.class, survey.getId()));
        }
        Log.d("RetrofitTAG", "getSurveysWithGeneralData: surveyList.size: " + surveyList.size());
        return surveyList;
    }

    /**
     * Select all data related to Survey
     * @return list of Surveys with full data
     */
    public static List<Survey> getSurveysWithFullData(){
        List<Survey> surveyList = Survey.listAll(Survey.class);
        for (Survey survey : surveyList) {
            findAndSetSurveyFullData(survey);
        }
        return surveyList;
    }

    private static void findAndSetSurveyFullData(Survey survey){
        Log.d(TAG, "getSurveysWithFullData: survey.getId(): " + survey.getId());
        // findBySurveySugarId returns null when no row matches, so General or Preamble may be null
        // on the result.
        survey.setGeneral(findBySurveySugarId(General.class, survey.getId()));
        survey.setPreamble(findBySurveySugarId(Preamble.class, survey.getId()));
        //  structures
        List<BuildingItem> structuresBuildingItemList = findAllBySurveySugarIdAndFloorNumber(BuildingItem.class, survey.getId(), BuildingItem.STRUCTURE_FLOOR_NUMBER);
        findAndSetPhotos(structuresBuildingItemList);
        survey.setStructures(structuresBuildingItemList);
        //  services
        List<BuildingItem> servicesBuildingItemList = findAllBySurveySugarIdAndFloorNumber(BuildingItem.class, survey.getId(), BuildingItem.SERVICE_FLOOR_NUMBER);
        findAndSetPhotos(servicesBuildingItemList);
        survey.setServices(servicesBuildingItemList);
        //  exterior
        List<BuildingItem> exteriorsBuildingItemList = findAllBySurveySugarIdAndFloorNumber(BuildingItem.class, survey.getId(), BuildingItem.EXTERIOR_FLOOR_NUMBER);
        findAndSetPhotos(exteriorsBuildingItemList);
        survey.setExteriors(exteriorsBuildingItemList);
        //  environments
        List<BuildingItem> environmentsBuildingItemList = findAllBySurveySugarIdAndFloorNumber(BuildingItem.class, survey.getId(), BuildingItem.ENVIRONMENT_FLOOR_NUMBER);
        findAndSetPhotos(environmentsBuildingItemList);
        survey.setEnvironments(environmentsBuildingItemList);
        //  floors
        List<Floor> floorList = findAllBySurveySugarId(Floor.class, survey.getId());
        for (Floor floor : floorList) {
            // Items are told apart only by floornumber, so the category constants and real floor
            // numbers must never share a value.
            List<BuildingItem>  floorBuildingItemList = findAllBySurveySugarIdAndFloorNumber(BuildingItem.class, survey.getId(), floor.getFloorNumber());
            findAndSetPhotos(floorBuildingItemList);
            floor.setBuildingItems(floorBuildingItemList);
        }
        survey.setFloors(floorList);
    }

    private static void findAndSetPhotos(List<BuildingItem> buildingItems){
        for (BuildingItem buildingItem : buildingItems) {
            // Photos are matched on building_item_sugar_id using the item's database id as a
            // string parameter.
            List<Photo> photoList = Photo.find(Photo.class, "building_item_sugar_id=?", String.valueOf(buildingItem.getId()));
            for (Photo photo : photoList) {
                // Each loaded photo rebuilds its file reference from the stored path before the
                // list is attached.
                photo.createFileFromPath();
            }
            buildingItem.setPhotos(photoList);
        }
    }

    public static <T> T findBySurveySugarId(Class<T> type, long surveySugarId) {
        // The query is limited to "1", so the first matching row is returned, or null when there
        // is none.
        List<T> list = SugarRecord.find(type, "survey_sugar_id=?", new String[] { String.valueOf(surveySugarId)}, null, null, "1");
        return  !list.isEmpty() ? list.get(0) : null;
    }

    public static <T> List<T> findAllBySurveySugarId(Class<T> type, long surveySugarId) {
        return SugarRecord.find(type, "survey_sugar_id=?", String.valueOf(surveySugarId));
    }

    public static <T> List<T> findAllBySurveySugarIdAndFloorNumber(Class<T> type, long surveySugarId, int floorNumber) {
        // Both values are bound as string parameters against the survey_sugar_id and floornumber
        // columns.
        return SugarRecord.find(type, "survey_sugar_id=? and floornumber=?",
                new String[] { String.valueOf(surveySugarId), String.valueOf(floorNumber) });
    }

    public static void deleteSurveyById(long surveySugarId) {
        Survey survey = findSurveyBySugarIdWithFullData(surveySugarId);
        if (survey != null) {
            // General and Preamble are deleted first; a survey lacking either would throw here
            // before anything else is removed.
            survey.getGeneral().delete();
            survey.getPreamble().delete();
            List<BuildingItem> buildingItems = new ArrayList<>();
            buildingItems.addAll(survey.getStructures());
            buildingItems.addAll(survey.getServices());
            buildingItems.addAll(survey.getExteriors());
            buildingItems.addAll(survey.getEnvironments());
            for(Floor floor : survey.getFloors()) {
                // getBuildingItems was filled during loading, so each floor's items are gathered
                // before the floor row is deleted.
                buildingItems.addAll(floor.getBuildingItems());
                floor.delete();
            }
            deleteBuildingItems(buildingItems);
            survey.delete();
        }
    }

    public static void deleteBuildingItems(List<BuildingItem> buildingItems){
        for (BuildingItem buildingItem : buildingItems) {
            // An item's photos are deleted before the item, and an item with a null photo list is
            // deleted alone.
            if (buildingItem.getPhotos() != null) {
                for (Photo photo : buildingItem.getPhotos()) {
                    photo.delete();
                }
            }
            buildingItem.delete();
        }
    }

    public static void deleteBuildingItemsBySurveySugarId(long surveySugarId){
        // Items come straight from the query without findAndSetPhotos, so photo rows are deleted
        // only when a loaded item already carries a photo list.
        deleteBuildingItems(findAllBySurveySugarId(BuildingItem.class, surveySugarId));
    }
}
