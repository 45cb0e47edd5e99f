package com.sytalor.app.retrofit.createsurvey;

import com.sytalor.app.models.Photo;
import com.sytalor.app.retrofit.Retrofit;

/**
 * A photo of an uploaded item: image is the picture file's content as Base64.
 */
public class BuildingItemImagesAttributes {

    private String image;

    public BuildingItemImagesAttributes(Photo photo) {
        // A photo loaded from its table has only filePath, so the file is rebuilt on the photo
        // first. With neither, or an unreadable file, image stays null.
        if (photo.getFile() == null) {
            photo.createFileFromPath();
        }
        if (photo.getFile() != null) {
            image = Retrofit.encodeFile(photo.getFile());
        }
    }

    public String getImage() {
        return image;
    }
}
