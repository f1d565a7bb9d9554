/*
 * Gives chat screens a shared set of helpers that turn a session id plus a file path, text or
 * prepared clip into a Cube message and hand it to the engine's message service. Every send helper
 * follows the same order: set the sender from k.a().cube, set the receiver to sessionId, and mark
 * the message CREATE. For group and conference chats it also sets sessionId as the group id before
 * calling sendMessage. Only when sendMessage returns true is the status moved to INPROGRESS and
 * the message passed to g.a().d and then h.a().a. On false the method returns with the message
 * left in CREATE and no error raised.
 */
package com.garsavan.app.ui.chat;

import com.garsavan.app.a.g;
import com.garsavan.app.a.h;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.c.b_2;
import com.garsavan.app.c.f;
import com.garsavan.app.c.k;
import com.garsavan.app.data.ChatType;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageStatus;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

import java.io.File;

/**
 * Generic over the presenter and model types only so it can pass them on to BaseActivity; the
 * helpers here use neither and rely only on this as the context.
 */
public abstract class ChatBaseActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {

    //获取发送图片的缩略图路径
    protected String getThumbImagePath(String originImagePath) {
        // Keeps the file name together with its leading slash, so /sdcard/DCIM/a.jpg gives /a.jpg.
        // A path with no slash makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String originImageName = originImagePath.substring(originImagePath.lastIndexOf("/"));
        String thumbImageDirName = b_2.a("ralverel/.thumb", this);
        // Concatenated without adding a separator, relying on the slash kept from the original
        // name.
        return thumbImageDirName + originImageName;
    }

    protected void sendFile(final ChatType chatType, String sessionId, String filePath) {
        /* Create file message. */
        File temp = new File(filePath);
        // Unlike sendOriginalImageFile, no existence check is made before the path is wrapped.
        FileMessage fileMessage = new FileMessage(temp);
        // 发送者 (我).
        fileMessage.setSender(k.a().cube);
        // 接收会话ID.
        fileMessage.setReceiver(sessionId);
        //初始状态为创建
        fileMessage.setStatus(MessageStatus.CREATE);
        //接收组id
        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            // For group and conference chats the same sessionId serves as both receiver and group
            // id; direct chats leave the group id unset.
            fileMessage.setGroupId(sessionId);
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(fileMessage)) {
                // Set only after sendMessage returns true and before the two follow-up calls, so
                // both of them receive the message already marked INPROGRESS.
                fileMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, fileMessage);
                h.a().a(this, fileMessage);
            }
        } else {
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(fileMessage)) {
                fileMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, fileMessage);
                h.a().a(this, fileMessage);
            }
        }
    }

    //发送原图
    protected void sendOriginalImageFile(final ChatType chatType, String sessionId, String filePath) {
        File temp = new File(filePath);
        // A path naming no existing file ends the call silently: no message is built and the
        // caller is told nothing.
        if (temp.exists()) {
            /* Create image message. */
            ImageMessage imageMessage = new ImageMessage(temp);
            // 发送者 (我).
            imageMessage.setSender(k.a().cube);
            // 接收会话ID.
            imageMessage.setReceiver(sessionId);
            //初始状态为创建
            imageMessage.setStatus(MessageStatus.CREATE);
            //接收组id
            if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
                imageMessage.setGroupId(sessionId);
                // 发送消息.
                if(CubeEngine.getInstance().getMessageService().sendMessage(imageMessage)) {
                    imageMessage.setStatus(MessageStatus.INPROGRESS);
                    g.a().d(this, imageMessage);
                    h.a().a(this, imageMessage);
                }
            } else {
                // 发送消息.
                if(CubeEngine.getInstance().getMessageService().sendMessage(imageMessage)) {
                    imageMessage.setStatus(MessageStatus.INPROGRESS);
                    g.a().d(this, imageMessage);
                    h.a().a(this, imageMessage);
                }
            }
        }
    }

    //发送文字消息
    protected void sendText(final ChatType chatType, String sessionId, String text) {
        /* Create text message. */
        TextMessage textMessage = new TextMessage();
        // 发送者 (我).
        textMessage.setSender(k.a().cube);
        // 接收会话ID.
        textMessage.setReceiver(sessionId);
        //初始状态为创建
        textMessage.setStatus(MessageStatus.CREATE);
        //消息内容
        textMessage.setContent(text);
        //接收组id
        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            textMessage.setGroupId(sessionId);
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(textMessage)) {
                // The text is sent exactly as given; this method does not check it for null or
                // emptiness first.
                textMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, textMessage);
                h.a().a(this, textMessage);
            }
        } else {
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(textMessage)) {
                textMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, textMessage);
                h.a().a(this, textMessage);
            }
        }
    }

    //发送缩略图
    protected void sendThumbImageFile(final ChatType chatType, String sessionId, String filePath) {
        // When f.c returns true, the given path goes straight to sendOriginalImageFile. Otherwise
        // the path returned by f.a, called with the name from getThumbImagePath, is sent instead.
        if (f.c(filePath)) {
            sendOriginalImageFile(chatType, sessionId, filePath);
        } else {
            String fileName = getThumbImagePath(filePath);
            String thumbPath = f.a(this, filePath, fileName, 1920, 100);
            // sendOriginalImageFile checks that the file exists, so if the returned path names no
            // file, nothing is sent.
            sendOriginalImageFile(chatType, sessionId, thumbPath);
        }
    }

    protected void sendVideoFile(final ChatType chatType, String sessionId, VideoClipMessage clipMessage) {
        // A null clip is ignored; the caller builds the clip, and this method only addresses and
        // sends it.
        if (clipMessage == null) {
            return;
        }

        clipMessage.setSender(k.a().cube);
        // 接收会话ID.
        clipMessage.setReceiver(sessionId);
        //初始状态为创建
        clipMessage.setStatus(MessageStatus.CREATE);

        //接收组id
        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            clipMessage.setGroupId(sessionId);
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(clipMessage)) {
                clipMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, clipMessage);
                h.a().a(this, clipMessage);
            }
        } else {
            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(clipMessage)) {
                clipMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, clipMessage);
                h.a().a(this, clipMessage);
            }
        }
    }

    //发送语音消息
    protected void sendVoiceFile(final ChatType chatType, String sessionId, VoiceClipMessage voiceClipMessage) {
        // Unlike the other helpers, one sendMessage call serves both chat kinds; the group branch
        // differs only in setting the group id.
        if (voiceClipMessage != null) {
            /* Create voice clip message. */
            // 发送者 (我).
            voiceClipMessage.setSender(k.a().cube);
            // 接收会话ID.
            voiceClipMessage.setReceiver(sessionId);
            //初始状态为创建
            voiceClipMessage.setStatus(MessageStatus.CREATE);
            //接收组id
            if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
                voiceClipMessage.setGroupId(sessionId);
            }

            // 发送消息.
            if(CubeEngine.getInstance().getMessageService().sendMessage(voiceClipMessage)) {
                voiceClipMessage.setStatus(MessageStatus.INPROGRESS);
                g.a().d(this, voiceClipMessage);
                h.a().a(this, voiceClipMessage);
            }
        }
    }
}
