/*
 * Adds a picture file and its network address to the file message and fixes the message type to
 * Whiteboard. Unlike the image message, it keeps no width or height.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

import java.io.File;

public class WhiteboardMessageViewModel extends FileMessageViewModel {

    private File thumbFile;//图片文件
    private String thumbUrl;//图片网络地址

    public WhiteboardMessageViewModel() {
        super(SXMessageType.Whiteboard);
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
