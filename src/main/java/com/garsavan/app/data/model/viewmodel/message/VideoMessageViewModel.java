/*
 * File message model for a video. It adds the pixel size, the duration and a thumbnail, which may
 * be a local file, a remote URL or both.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

import java.io.File;

public class VideoMessageViewModel extends FileMessageViewModel {

    /**
     * Width, height and duration start at 0, so a reader gets 0 for any value that was never set.
     */
    private int width = 0;      //视频宽
    private int height = 0;     //视频高
    private int duration = 0;   //视频时长

    /**
     * The two thumbnail fields are set independently and either may be null; nothing here prefers
     * one over the other.
     */
    private File thumbFile;     //缩略图片文件
    private String thumbUrl;    //缩略图网络地址

    public VideoMessageViewModel() {
        super(SXMessageType.Video);
    }

    public int getDuration() {
        return duration;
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

    public void setDuration(int duration) {
        this.duration = duration;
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
