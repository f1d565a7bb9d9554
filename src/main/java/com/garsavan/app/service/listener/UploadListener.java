/*
 * Reports upload progress of a FileMessage as current and total sizes, then its completion.
 */
package com.garsavan.app.service.listener;

import cube.service.message.FileMessage;

/**
 * File message upload progress listener.
 */
public interface UploadListener {

    void onUploading(FileMessage msg, long current, long total);


    void onUploadCompleted(FileMessage msg);
}
