/*
 * Extends the file service's FileInfo with the id of the conference that owns the file and a cloud
 * flag, both kept only in this subclass. The two constructors pass straight through to FileInfo,
 * so conferenceId starts null and isYun starts false until they are set.
 */
package com.garsavan.app.data.model.remotemodel;

import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.io.File;

public class ConferenceAttachment extends FileInfo {

    private String conferenceId;
    private boolean isYun;

    public ConferenceAttachment(File file) {
        super(file);
    }

    public ConferenceAttachment(String session, long createTime, FileType fileType, String url, long size, int duration) {
        super(session, createTime, fileType, url, size, duration);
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
