/*
 * Translates chat messages between the stored TbMessage row and the cube message classes. Reading
 * picks a subclass from the row's stored type string and fills the type-specific file, thumbnail,
 * size and duration columns. It then applies the shared sender, receiver, status and time fields.
 * Writing walks an instanceof chain from the broad class down to the most specific one, and each
 * level overwrites the stored type, so the deepest match decides it. Both directions throw on a
 * null argument, and otherwise log and return null if anything fails.
 */
package com.garsavan.app.data.model.mapper;

import android.text.TextUtils;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.CustomMessageType;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.databasemodel.TbMessage;

import cube.service.message.CustomMessage;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageStatus;
import cube.service.message.Receiver;
import cube.service.message.Sender;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.service.message.WhiteboardClipMessage;
import cube.service.message.WhiteboardFrameMessage;
import cube.service.message.WhiteboardMessage;

import java.io.File;

/**
 * 信息实体转换类
 */
public class MessageEntityMapper {

    public MessageEntityMapper() {

    }

    /**
     * The row type is compared against the SXMessageType strings for text, file, image, voice,
     * video and whiteboard. Every other value becomes a CustomMessage carrying the stored content,
     * including the custom greeting, friend, conference and group types written by convertTo. A
     * null type string throws inside the try, so the method returns null.
     */
    public MessageEntity convertFrom(TbMessage tbMessage) {
        if (tbMessage == null) {
            throw new IllegalArgumentException("TbMessage can't be null");
        }

        MessageEntity entity = null;
        try {
            if (tbMessage.getMessageType().equals(SXMessageType.Text.getType())) {
                entity = new TextMessage(tbMessage.getContent());
            } else if (tbMessage.getMessageType().equals(SXMessageType.File.getType())) {
                FileMessage fileMessage = new FileMessage();
                fileMessage.setProcessed(tbMessage.getProcessedSize());
                // presetInfo restores name, size and last-modified time from the row. The entity
                // therefore carries file details even when no local file is attached below.
                fileMessage.presetInfo(tbMessage.getFileName(), tbMessage.getFileSize(), tbMessage.getLastModified());

                //本地文件
                String filePath = tbMessage.getFilePath();
                // An empty or null path leaves the file unset. The File is built without checking
                // that it exists on disk, whereas convertTo records only paths that exist.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    fileMessage.setFile(file);
                }

                //文件url
                fileMessage.setUrl(tbMessage.getFileUrl());

                entity = fileMessage;
            } else if (tbMessage.getMessageType().equals(SXMessageType.Image.getType())) {
                // Image rows additionally restore thumbnail path and URL and pixel size on top of
                // the shared file columns.
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setProcessed(tbMessage.getProcessedSize());
                imageMessage.presetInfo(tbMessage.getFileName(), tbMessage.getFileSize(), tbMessage.getLastModified());

                //本地文件
                String filePath = tbMessage.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    imageMessage.setFile(file);
                }

                //缩略图本地文件
                String thumbPath = tbMessage.getThumbPath();
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumbFile = new File(thumbPath);
                    imageMessage.setThumbFile(thumbFile);
                }

                //图片url
                imageMessage.setUrl(tbMessage.getFileUrl());

                //缩略图url
                imageMessage.setThumbUrl(tbMessage.getThumbUrl());

                //图片宽高
                imageMessage.setWidth(tbMessage.getImgWidth());
                // Width and height come from the imgWidth and imgHeight columns, which the video
                // branch also uses.
                imageMessage.setHeight(tbMessage.getImgHeight());

                entity = imageMessage;
            } else if (tbMessage.getMessageType().equals(SXMessageType.Voice.getType())) {
                VoiceClipMessage voiceClipMessage = new VoiceClipMessage();
                // Duration is kept in one column that the voice and video branches both read.
                voiceClipMessage.setDuration(tbMessage.getDuration());
                voiceClipMessage.setProcessed(tbMessage.getProcessedSize());
                voiceClipMessage.presetInfo(tbMessage.getFileName(), tbMessage.getFileSize(), tbMessage.getLastModified());

                //本地文件
                String filePath = tbMessage.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    voiceClipMessage.setFile(file);
                }

                //语音url
                voiceClipMessage.setUrl(tbMessage.getFileUrl());
                entity = voiceClipMessage;
            } else if (tbMessage.getMessageType().equals(SXMessageType.Video.getType())) {
                // Video combines the voice fields (duration) with the image fields (thumbnail,
                // width, height).
                VideoClipMessage videoClipMessage = new VideoClipMessage();
                videoClipMessage.setDuration(tbMessage.getDuration());
                videoClipMessage.setProcessed(tbMessage.getProcessedSize());
                videoClipMessage.presetInfo(tbMessage.getFileName(), tbMessage.getFileSize(), tbMessage.getLastModified());

                //本地文件
                String filePath = tbMessage.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    videoClipMessage.setFile(file);
                }

                //缩略图本地文件
                String thumbPath = tbMessage.getThumbPath();
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumbFile = new File(thumbPath);
                    videoClipMessage.setThumbFile(thumbFile);
                }

                //视频url
                videoClipMessage.setUrl(tbMessage.getFileUrl());

                //缩略图url
                videoClipMessage.setThumbUrl(tbMessage.getThumbUrl());

                //视频宽高
                videoClipMessage.setWidth(tbMessage.getImgWidth());
                videoClipMessage.setHeight(tbMessage.getImgHeight());

                entity = videoClipMessage;
            } else if (tbMessage.getMessageType().equals(SXMessageType.Whiteboard.getType())) {
                // Whiteboard rows always come back as WhiteboardFrameMessage, while convertTo
                // writes this type for any WhiteboardMessage.
                WhiteboardFrameMessage whiteboardFrameMessage = new WhiteboardFrameMessage();
                whiteboardFrameMessage.setProcessed(tbMessage.getProcessedSize());
                whiteboardFrameMessage.presetInfo(tbMessage.getFileName(), tbMessage.getFileSize(), tbMessage.getLastModified());

                //本地文件
                String filePath = tbMessage.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    whiteboardFrameMessage.setFile(file);
                }

                //缩略图本地文件
                String thumbPath = tbMessage.getThumbPath();
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumbFile = new File(thumbPath);
                    whiteboardFrameMessage.setThumbFile(thumbFile);
                }

                //图片url
                whiteboardFrameMessage.setUrl(tbMessage.getFileUrl());

                //缩略图url
                whiteboardFrameMessage.setThumbUrl(tbMessage.getThumbUrl());
                entity = whiteboardFrameMessage;
            } else {
                // The fallback also catches rows whose type still holds the raw cube type code
                // written at the start of convertTo.
                entity = new CustomMessage(tbMessage.getContent());
            }

            // Common fields are applied after the branch so that every subclass gets them. An
            // empty sender or receiver id becomes a null participant rather than an object with an
            // empty id.
            entity.resetSerialNumber(tbMessage.getSerialNumber());
            entity.setStatus(MessageStatus.parse(tbMessage.getMessageStatus()));
            entity.setSender(TextUtils.isEmpty(tbMessage.getSender()) ? null : new Sender(tbMessage.getSender()));
            entity.setReceiver(TextUtils.isEmpty(tbMessage.getReceiver()) ? null : new Receiver(tbMessage.getReceiver()));
            entity.setSendTimestamp(tbMessage.getSendTime());
            entity.setReceiveTimestamp(tbMessage.getReceiveTime());
            entity.setTimestamp(tbMessage.getTimestamp());
            // The groupName column holds the group id, and convertTo writes it the same way.
            entity.setGroupId(tbMessage.getGroupName());

        } catch (Exception e) {
            Logger.error("将TbMessage转换为MessageEntity出错");
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }

    /**
     * The given status is stored through status.getStatus(), so a null status throws inside the
     * try and the method returns null.
     */
    public TbMessage convertTo(MessageEntity messageEntity, SXMessageStatus status) {
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }

        TbMessage tbMessage = null;
        try {
            tbMessage = new TbMessage();
            tbMessage.setSerialNumber(messageEntity.getSerialNumber());
            // The cube type code is written first as a default, and the branches below overwrite
            // it with an SXMessageType string. The code survives only for an entity matching none
            // of the branches, or a custom message with an unrecognised operate header;
            // convertFrom then reads such a row back as a CustomMessage.
            tbMessage.setMessageType(messageEntity.getType().getCode());//CubeType
            tbMessage.setMessageStatus(status.getStatus());//SXMessageStatus

            // TextMessage is tested before FileMessage and CustomMessage. Within FileMessage, the
            // generic File type is set first and then replaced by Image, Voice, Video or
            // Whiteboard when the object is also one of those.
            if (messageEntity instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageEntity;

                tbMessage.setContent(textMessage.getContent());
                tbMessage.setMessageType(SXMessageType.Text.getType());//SXMessageType
            } else if (messageEntity instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) messageEntity;

                //文件本地路径
                File file = fileMessage.getFile();
                // A file is recorded, as an absolute path, only if it still exists on disk.
                // Otherwise filePath stays unset and the row keeps just the URL and preset info.
                if (file != null && file.exists()) {
                    tbMessage.setFilePath(file.getAbsolutePath());
                }

                //文件url
                tbMessage.setFileUrl(fileMessage.getUrl());

                //文件名
                tbMessage.setFileName(fileMessage.getFileName());

                tbMessage.setProcessedSize(fileMessage.getProcessed());

                tbMessage.setFileSize(fileMessage.getFileSize());

                tbMessage.setLastModified(fileMessage.getFileLastModified());

                tbMessage.setMessageType(SXMessageType.File.getType());//SXMessageType

                // These nested checks run after the shared file columns are written, so each
                // subtype adds only its extra fields.
                if (fileMessage instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) fileMessage;

                    //缩略图本地路径
                    File thumbFile = imageMessage.getThumbFile();
                    if (thumbFile != null && thumbFile.exists()) {
                        tbMessage.setThumbPath(thumbFile.getAbsolutePath());
                    }

                    //缩略图url
                    tbMessage.setThumbUrl(imageMessage.getThumbUrl());

                    //图片宽高
                    tbMessage.setImgWidth(imageMessage.getWidth());
                    tbMessage.setImgHeight(imageMessage.getHeight());

                    // This replaces the File type set above. Without it the row would reload as a
                    // plain FileMessage and drop the thumbnail and size.
                    tbMessage.setMessageType(SXMessageType.Image.getType());//SXMessageType
                } else if (fileMessage instanceof VoiceClipMessage) {
                    VoiceClipMessage voiceClipMessage = (VoiceClipMessage) fileMessage;

                    //语音时间
                    tbMessage.setDuration(voiceClipMessage.getDuration());

                    tbMessage.setMessageType(SXMessageType.Voice.getType());//SXMessageType
                } else if (fileMessage instanceof VideoClipMessage) {
                    VideoClipMessage videoClipMessage = (VideoClipMessage) fileMessage;

                    //缩略图本地路径
                    File thumbFile = videoClipMessage.getThumbFile();
                    if (thumbFile != null && thumbFile.exists()) {
                        tbMessage.setThumbPath(thumbFile.getAbsolutePath());
                    }

                    //缩略图url
                    tbMessage.setThumbUrl(videoClipMessage.getThumbUrl());

                    //视频长度
                    tbMessage.setDuration(videoClipMessage.getDuration());

                    //视频宽高
                    tbMessage.setImgWidth(videoClipMessage.getWidth());
                    tbMessage.setImgHeight(videoClipMessage.getHeight());

                    // Video is stored under its own type so that convertFrom rebuilds a
                    // VideoClipMessage with duration, thumbnail and size.
                    tbMessage.setMessageType(SXMessageType.Video.getType());//SXMessageType
                } else if (fileMessage instanceof WhiteboardMessage) {
                    WhiteboardMessage whiteboardMessage = (WhiteboardMessage) fileMessage;

                    //缩略图本地路径
                    File thumbFile = whiteboardMessage.getThumbFile();
                    if (thumbFile != null && thumbFile.exists()) {
                        tbMessage.setThumbPath(thumbFile.getAbsolutePath());
                    }

                    //缩略图url
                    tbMessage.setThumbUrl(whiteboardMessage.getThumbUrl());

                    // Every WhiteboardMessage, clip or not, is stored under the single Whiteboard
                    // type.
                    tbMessage.setMessageType(SXMessageType.Whiteboard.getType());//SXMessageType

                    if (whiteboardMessage instanceof WhiteboardClipMessage) {
                        WhiteboardClipMessage whiteboardClipMessage = (WhiteboardClipMessage) whiteboardMessage;
                    }
                }
            } else if (messageEntity instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) messageEntity;

                // The operate header selects the stored custom type. A missing header gives null,
                // which matches nothing here because equals is called on the constant side.
                String headerOperate = customMessage.getHeader("operate");//CustomMessageType
                if (CustomMessageType.Greetings.getType().equals(headerOperate)) {//打招呼消息
                    tbMessage.setMessageType(SXMessageType.CustomGreetings.getType());//SXMessageType
                } else if (CustomMessageType.AgreeFriend.getType().equals(headerOperate)) {//同意添加好友消息
                    tbMessage.setMessageType(SXMessageType.CustomAgreeFriend.getType());//SXMessageType
                } else if (CustomMessageType.RefuseFriend.getType().equals(headerOperate)) {//拒绝添加好友消息
                    tbMessage.setMessageType(SXMessageType.CustomRefuseFriend.getType());//SXMessageType
                } else if (CustomMessageType.NewConference.getType().equals(headerOperate)) {//创建会议消息
                    tbMessage.setMessageType(SXMessageType.CustomCreateConference.getType());//SXMessageType
                } else if (CustomMessageType.ConferenceFeedBack.getType().equals(headerOperate)) {//会议反馈消息
                    tbMessage.setMessageType(SXMessageType.CustomConferenceFeedBack.getType());//SXMessageType
                } else if (CustomMessageType.ConferenceCancel.getType().equals(headerOperate)) {//取消会议消息
                    tbMessage.setMessageType(SXMessageType.CustomConferenceCancel.getType());//SXMessageType
                } else if (CustomMessageType.ConferenceClose.getType().equals(headerOperate)) {//关闭会议消息
                    tbMessage.setMessageType(SXMessageType.CustomConferenceClose.getType());//SXMessageType
                } else if (CustomMessageType.CreateGroup.getType().equals(headerOperate)) {//创建群组消息
                    tbMessage.setMessageType(SXMessageType.CustomCreateGroup.getType());//SXMessageType
                }

                // Body text is stored for every custom message, whether or not its header matched.
                tbMessage.setContent(customMessage.getBody());
            }

            //发送者id
            tbMessage.setSender(messageEntity.getSender().getCubeId());

            //发送时间
            tbMessage.setSendTime(messageEntity.getSendTimestamp());

            //接收者id
            tbMessage.setReceiver(messageEntity.getReceiver().getCubeId());

            // The sender and receiver ids above are read with no null check, so a message lacking
            // either throws and the whole conversion returns null.
            tbMessage.setReceiveTime(messageEntity.getReceiveTimestamp());

            //群id
            tbMessage.setGroupName(messageEntity.getGroupId() == null ? null : messageEntity.getGroupId());

            tbMessage.setTimestamp(messageEntity.getTimestamp());

        } catch (Exception e) {
            Logger.error("将MessageEntity转换为TbMessage出错");
            e.printStackTrace();
            tbMessage = null;
        }

        return tbMessage;
    }
}
