/*
 * A Realm-stored entry describing one saved recording: its name, path, type, length, size in bytes
 * and creation time as text. Each setter returns the same object, so the recorder services fill
 * one in with a single chained call once a recording ends and then pass it to
 * RecordDB.addNewRecord.
 */
package com.ixvivel.voicerecoder.model;

import io.realm.RealmObject;

public class PlayModel extends RealmObject {
    private int id;
    private String filePath;
    /**
     * The services fill this with elapsed milliseconds cast to int, not seconds.
     */
    private int fileLength;
    private long fileSize;
    private String fileType;
    /**
     * Holds a date already formatted with the data_format_record pattern, not a timestamp.
     */
    private String fileCreatingTime;
    private String name;

    public int getId() {
        return id;
    }

    public PlayModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public PlayModel setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public int getFileLength() {
        return fileLength;
    }

    public PlayModel setFileLength(int fileLength) {
        this.fileLength = fileLength;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public PlayModel setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public PlayModel setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public String getFileCreatingTime() {
        return fileCreatingTime;
    }

    public PlayModel setFileCreatingTime(String fileCreatingTime) {
        this.fileCreatingTime = fileCreatingTime;
        return this;
    }

    public String getName() {
        return name;
    }

    public PlayModel setName(String name) {
        this.name = name;
        return this;
    }
}
