/*
 * Converts file records into TbFile rows and back. Three sources can be written — conference
 * attachments, generic FileInfo objects and received FileMessage objects. Each stores a missing
 * file as an empty path and, for the first two, a missing parent as the marker "root". Reading
 * back always builds a ConferenceAttachment. An empty path becomes a null file, "root" becomes no
 * parent, and any other parent value becomes a placeholder folder. Every single conversion catches
 * exceptions and returns null, and the list versions return null for null or empty input while
 * keeping null entries for failed elements.
 */
package com.garsavan.app.data.model.mapper;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbFile;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;

import cube.service.file.FileInfo;
import cube.service.file.FileType;
import cube.service.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileInfo Model & entity 转换
 */

public class FileInfoMapper {

    /**
     * 将ConferenceAttachment转换为TbFileInfo
     */
    public TbFile convertTo(ConferenceAttachment conferenceAttachment) {
        // The nested ternary stores "" when there is no File. The parent marker "root" records a
        // top-level item, and convertConferenceAttachment maps it back to a null parent.
        TbFile tbFileInfo = null;
        if (conferenceAttachment != null) {
            try {
                tbFileInfo = new TbFile();
                tbFileInfo.setFileSn(conferenceAttachment.getSn());
                tbFileInfo.setFileName(conferenceAttachment.getName());
                tbFileInfo.setFilePath(conferenceAttachment.getFile() == null ? "" : conferenceAttachment.getFile().getAbsolutePath() == null ? "" : conferenceAttachment.getFile().getAbsolutePath());
                tbFileInfo.setParentSn(conferenceAttachment.getParent() == null ? "root" : conferenceAttachment.getParent().getSn());
                tbFileInfo.setSize(conferenceAttachment.getSize());
                // Logs the same type number that the next line stores, or 0 when the type is
                // missing.
                Logger.debug("fldy", "===>:" + (conferenceAttachment.getType() == null ? 0 : conferenceAttachment.getType().getType()));
                tbFileInfo.setFileType(conferenceAttachment.getType() == null ? 0 : conferenceAttachment.getType().getType());
                // Always 0 for this source, whereas the FileMessage overload chooses 1 or 2 from
                // the path.
                tbFileInfo.setFileStatus(0);
                tbFileInfo.setCreateTime(conferenceAttachment.getCreateTime());
                tbFileInfo.setConferenceId(conferenceAttachment.getConferenceId());
            } catch (Exception e) {
                Logger.error("将FileInfo转换为TbFileInfo出错");
                e.printStackTrace();
                tbFileInfo = null;
            }
        }
        return tbFileInfo;
    }

    /**
     * 将FileInfo转换为TbFileInfo
     */
    public TbFile convertTo(FileInfo fileInfo) {
        // Java picks an overload by static type, so a ConferenceAttachment held in a FileInfo
        // variable, as in the list method below, ends up here. That is why the conference id is
        // copied only after the instanceof check.
        TbFile tbFileInfo = null;
        if (fileInfo != null) {
            try {
                tbFileInfo = new TbFile();
                tbFileInfo.setFileSn(fileInfo.getSn());
                tbFileInfo.setFileName(fileInfo.getName());
                tbFileInfo.setFilePath(fileInfo.getFile() == null ? "" : fileInfo.getFile().getAbsolutePath() == null ? "" : fileInfo.getFile().getAbsolutePath());
                tbFileInfo.setParentSn(fileInfo.getParent() == null ? "root" : fileInfo.getParent().getSn());
                tbFileInfo.setSize(fileInfo.getSize());
                tbFileInfo.setFileType(fileInfo.getType() == null ? 0 : fileInfo.getType().getType());
                tbFileInfo.setFileStatus(0);
                tbFileInfo.setCreateTime(fileInfo.getCreateTime());
                if (fileInfo instanceof ConferenceAttachment) {
                    tbFileInfo.setConferenceId(((ConferenceAttachment) fileInfo).getConferenceId());
                }
            } catch (Exception e) {
                Logger.error("将FileInfo转换为TbFileInfo出错");
                e.printStackTrace();
                tbFileInfo = null;
            }
        }
        return tbFileInfo;
    }

    /**
     * 将FileMessage转成TbFileInfo
     */
    public TbFile convertTo(FileMessage fileMessage) {
        TbFile tbFileInfo = null;
        if (fileMessage != null) {
            try {
                tbFileInfo = new TbFile();
                // The numeric serial number is turned into text because the row keeps its sn as a
                // String.
                tbFileInfo.setFileSn(String.valueOf(fileMessage.getSerialNumber()));
                tbFileInfo.setFileName(fileMessage.getFileName());
                // File.getAbsolutePath does not return null, so this shorter check behaves like
                // the nested one in the other overloads.
                tbFileInfo.setFilePath(fileMessage.getFile() == null ? "" : fileMessage.getFile().getAbsolutePath());
                tbFileInfo.setSize(fileMessage.getFileSize());
                // "received" is not the "root" marker. Reading this row back through
                // convertConferenceAttachment therefore yields a placeholder parent folder built
                // from "received".
                tbFileInfo.setParentSn("received");

                // 图片消息为11，其他为99
                tbFileInfo.setFileType(fileMessage.getType().getCode().equals("image") ? 11 : 99);

                // Reads back the path set above, so it must stay after setFilePath. A message
                // without a local file gets status 2, and one with a file gets 1.
                if (tbFileInfo.getFilePath().equals("")) {
                    tbFileInfo.setFileStatus(2);
                } else {
                    tbFileInfo.setFileStatus(1);
                }

                tbFileInfo.setCreateTime(fileMessage.getTimestamp());

            } catch (Exception e) {
                Logger.error("将FileMessage转换为TbFileInfo出错");
                e.printStackTrace();
                tbFileInfo = null;
            }
        }
        return tbFileInfo;
    }


    /**
     * 将FileInfo的List集合转换为TbFileInfo
     */
    public List<TbFile> convertTo(List<FileInfo> fileInfoList) {
        // Each element has static type FileInfo, so the loop always calls the FileInfo overload,
        // even for ConferenceAttachment instances.
        List<TbFile> list = null;
        if (fileInfoList != null && fileInfoList.size() != 0) {
            list = new ArrayList<>();
            for (FileInfo fileInfo : fileInfoList) {
                TbFile tbFileInfo = convertTo(fileInfo);
                list.add(tbFileInfo);
            }
        }
        return list;
    }


    /**
     * 将TbFileInfo数据转换成FileInfo
     */
    public FileInfo convertFrom(TbFile tbFileInfo) {
        // The result is always a ConferenceAttachment returned as FileInfo, or null when the row
        // is null or conversion fails.
        FileInfo fileInfo = null;
        if (tbFileInfo != null) {
            fileInfo = convertConferenceAttachment(tbFileInfo);
        }
        return fileInfo;
    }


    /**
     * 将TbFileInfo的List集合转换成FileInfo
     */
    public List<FileInfo> convertFrom(List<TbFile> tbFileInfoList) {
        List<FileInfo> list = null;
        if (tbFileInfoList != null && tbFileInfoList.size() != 0) {
            list = new ArrayList<>();
            for (TbFile tbFileInfo : tbFileInfoList) {
                FileInfo fileInfo = convertFrom(tbFileInfo);
                list.add(fileInfo);
            }
        }
        return list;
    }


    /**
     * 将TbFileInfo转换成ConferenceAttachment
     */
    public ConferenceAttachment convertConferenceAttachment(TbFile tbFileInfo) {
        ConferenceAttachment conferenceAttachment = null;
        if (tbFileInfo != null) {
            try {
                conferenceAttachment = new ConferenceAttachment(null);
                conferenceAttachment.setSn(tbFileInfo.getFileSn());

                // An empty path means no file, reversing the "" written on the way in. A null path
                // throws here and ends in the catch.
                conferenceAttachment.setFile(tbFileInfo.getFilePath().isEmpty() ? null : new File(tbFileInfo.getFilePath()));
                conferenceAttachment.setName(tbFileInfo.getFileName());

                conferenceAttachment.setCreateTime(tbFileInfo.getCreateTime());
                conferenceAttachment.setSize(tbFileInfo.getSize());
                // The stored int is mapped back with FileType.parse. The file status column is not
                // copied, so it does not survive a round trip.
                conferenceAttachment.setType(FileType.parse(tbFileInfo.getFileType()));
                // "root" restores a top-level item. Any other value becomes a placeholder FOLDER
                // FileInfo built from the stored parent sn, so only that sn comes back. A null
                // parentSn throws and the method returns null.
                if (tbFileInfo.getParentSn().equals("root")) {
                    conferenceAttachment.setParent(null);
                } else {
                    conferenceAttachment.setParent(new FileInfo("", 0L, FileType.FOLDER, tbFileInfo.getParentSn(), 0L));
                }

                conferenceAttachment.setConferenceId(tbFileInfo.getConferenceId());

            } catch (Exception e) {
                Logger.error("ConferenceAttachment");
                e.printStackTrace();
                conferenceAttachment = null;
            }
        }
        return conferenceAttachment;
    }

    /**
     * Follows the same list contract as the other list methods, but keeps the ConferenceAttachment
     * element type for callers that need the conference id.
     */
    public List<ConferenceAttachment> convertConferenceAttachmentList(List<TbFile> tbFileInfoList) {
        List<ConferenceAttachment> conferenceAttachmentList = null;
        if (tbFileInfoList != null && tbFileInfoList.size() != 0) {
            conferenceAttachmentList = new ArrayList<>();
            for (TbFile tbFileInfo : tbFileInfoList) {
                ConferenceAttachment conferenceAttachment = convertConferenceAttachment(tbFileInfo);
                conferenceAttachmentList.add(conferenceAttachment);
            }
        }
        return conferenceAttachmentList;
    }

}
