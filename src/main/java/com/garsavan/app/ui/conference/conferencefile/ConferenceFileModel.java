/*
 * Adapts the conference-file contract onto two singleton managers: ConferenceFileManager for
 * adding, deleting and fetching a conference's files, and FileManager for downloads. Nothing is
 * stored here. Each call looks up the singleton and hands back its Observable or result unchanged.
 */
package com.garsavan.app.ui.conference.conferencefile;

import com.garsavan.app.manager.ConferenceFileManager;
import com.garsavan.app.manager.FileManager;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.viewmodel.ConferenceFileViewModel;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public class ConferenceFileModel implements ConferenceFileContract.Model {

    @Override
    public Observable<Boolean> addFile(long conferenceId, JSONArray fileArray) {
        // The add call sends the array serialized as a JSON string, while the delete call below
        // passes the JSONArray object itself.
        return ConferenceFileManager.getInstance().addFile(conferenceId, fileArray.toString());
    }

    @Override
    public Observable<Boolean> deleteFile(long conferenceId, JSONArray fileArray) {
        return ConferenceFileManager.getInstance().deleteFile(conferenceId, fileArray);
    }

    @Override
    public void download(ConferenceAttachment file) {
        FileManager.getInstance().downloadFile(file);
    }

    @Override
    public void download(List<ConferenceAttachment> mFiles) {
        // Starts one download per attachment, in list order; an empty list starts none.
        for (ConferenceAttachment mFile : mFiles) {
            FileManager.getInstance().downloadFile(mFile);
        }
    }

    @Override
    public Observable<ConferenceFileViewModel> getConferenceDetail(long conferenceId) {
        return ConferenceFileManager.getInstance().getConferenceDetail(conferenceId);
    }
}
