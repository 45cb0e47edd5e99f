package com.sytalor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A photo of a building item: a local file (taken on this device) or a URL (a server photo).
 */
public class Photo extends SugarRecord implements Serializable {

    /**
     * In memory only: not a column, and transient so Gson leaves it out; Java serialization
     * carries it through writeObject/readObject. The stored form is filePath.
     */
    @Ignore
    private transient File file;
    private String filePath;
    private String url;
    private long buildingItemSugarId;

    public Photo() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setBuildingItemSugarId(long buildingItemSugarId) {
        this.buildingItemSugarId = buildingItemSugarId;
    }

    /**
     * Takes the path of the current file; a photo without a file keeps its path.
     */
    public void setFilePath() {
        // Without a file the earlier path stays, so a photo loaded from its table keeps its stored
        // path.
        if (file != null) {
            filePath = file.getAbsolutePath();
        }
    }

    /**
     * Rebuilds the file from the stored path, if there is one.
     */
    public void createFileFromPath() {
        if (filePath != null) {
            file = new File(filePath);
        }
    }

    /**
     * Writes the transient file after the default fields; readObject must read them back in this
     * same order, or the stream is misread.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(file);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        file = (File) in.readObject();
    }
}
