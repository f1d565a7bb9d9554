/*
 * Extends the file message with image dimensions and a thumbnail, kept both as a local file and as
 * a network address, and fixes the message type to Image.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

import java.io.File;

public class ImageMessageViewModel extends FileMessageViewModel {

    /**
     * Width and height stay 0 until a setter is called.
     */
    private int width = 0;      //图片宽
    private int height = 0;     //图片高

    private File thumbFile;     //缩略图片文件
    private String thumbUrl;    //缩略图网络地址

    public ImageMessageViewModel() {
        super(SXMessageType.Image);
    }

    public int getHeight() {
        return height;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
