/*
 * Extends the cube FileInfo with a conference ID string and an isYun flag. Both constructors only
 * pass their arguments to the matching FileInfo constructor, leaving the two added fields at null
 * and false until they are set.
 */
package com.garsavan.app.data.entity;

import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.io.File;

public class ConferenceAttachment extends FileInfo {

    private String conferenceId;
    private boolean isYun;

    public ConferenceAttachment(File file) {
        super(file);
    }

    public ConferenceAttachment(String name, long size, FileType type, String path, long createTime, int nAccessPolicy) {
        super(name, size, type, path, createTime, nAccessPolicy);
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public boolean isYun() {
        return isYun;
    }

    public void setYun(boolean yun) {
        isYun = yun;
    }
}
