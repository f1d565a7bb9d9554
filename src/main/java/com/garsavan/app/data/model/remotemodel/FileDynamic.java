/*
 * Holds one entry of file activity between a sender and a receiver: the list of file messages,
 * counts of files and images, and a type code. All of these are set through the only constructor.
 * The counts are stored as passed, so nothing here ties them to messageEntities.size().
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import cube.service.message.MessageEntity;

import java.util.ArrayList;

public class FileDynamic extends BaseModel {

    public static int TYPE_IMAGE = 1;
    public static int TYPE_FILE = 2;

    public String senderCube;//发送者身份
    public String receiverCube;//接收者身份
    public String timeStamp; //时间戳
    public int fileNum;//文件个数
    public int imageNum;//图片个数
    public ArrayList<MessageEntity> messageEntities;//文件消息列表
    public int type;  //1：图片  2：文件

    /**
     * Note the parameter order: type comes before messageEntities. The list is stored by
     * reference, so later changes to it show up here.
     */
    public FileDynamic(String senderCube, String receiverCube, String timeStamp, int fileNum, int imageNum, int type,ArrayList<MessageEntity> messageEntities) {
        this.senderCube = senderCube;
        this.receiverCube = receiverCube;
        this.timeStamp = timeStamp;
        this.fileNum = fileNum;
        this.imageNum = imageNum;
        this.messageEntities = messageEntities;
        this.type=type;
    }


    /**
     * The output leaves out the type field.
     */
    @Override
    public String toString() {
        return "FileDynamic{" +
                "senderCube='" + senderCube + '\'' +
                ", receiverCube='" + receiverCube + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", fileNum=" + fileNum +
                ", imageNum=" + imageNum +
                ", messageEntities=" + messageEntities +
                '}';
    }
}
