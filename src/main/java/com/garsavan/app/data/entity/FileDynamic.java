/*
 * Groups the messages of one file-sharing event between a sender and a receiver, each identified
 * by a Cube string. It keeps separate counts of files and images, and a type saying whether the
 * event holds images or files. The constructor sets every field.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import cube.service.message.MessageEntity;

import java.util.ArrayList;

/**
 * 描述：文件动态
 */
public class FileDynamic extends BaseEntity {

    /**
     * 1-图片，2-文件
     */
    public static int TYPE_IMAGE = 1;
    public static int TYPE_FILE = 2;

    /**
     * 发送者Cube标识
     */
    public String senderCube;

    /**
     * 接收者Cube标识
     */
    public String receiverCube;

    /**
     * 文件发送的时间戳
     */
    public String timeStamp;

    //文件的数量
    public int fileNum;

    //图片的数量
    public int imageNum;

    //当前动态的消息实体列表
    public ArrayList<MessageEntity> messageEntities;

    //动态类型，区分是图片还是文件
    public int type;

    /**
     * Parameters put type before messageEntities, so positional calls must follow this order;
     * timeStamp is kept as text, not a number.
     */
    public FileDynamic(String senderCube, String receiverCube, String timeStamp, int fileNum, int imageNum, int type, ArrayList<MessageEntity> messageEntities) {
        this.senderCube = senderCube;
        this.receiverCube = receiverCube;
        this.timeStamp = timeStamp;
        this.fileNum = fileNum;
        this.imageNum = imageNum;
        this.messageEntities = messageEntities;
        this.type = type;
    }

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
