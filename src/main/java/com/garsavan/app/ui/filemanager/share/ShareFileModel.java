/*
 * Carries out both share modes through app-wide managers. A disk file is shared by its sn through
 * FileManager. A received file is first built into a FileMessage from its path and then sent
 * through MessageManager, in that order.
 */
package com.garsavan.app.ui.filemanager.share;

import android.content.Context;

import com.garsavan.app.manager.FileManager;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.data.model.ChatType;

import cube.service.message.FileMessage;

public class ShareFileModel implements ShareFileContract.Model {

    @Override
    public void shareFileDiskFiles(Context context, String sn, String cube) {
        FileManager.getInstance().shareFile(context, sn, cube);
    }

    @Override
    public void shareMyReceivedFiles(Context context, ChatType chatType, String source, String target, String path) {
        FileMessage fileMessage = MessageManager.getInstance().buildFileMessage(context, chatType, source, target, path);
        MessageManager.getInstance().sendMessage(context, fileMessage);
    }
}
