/*
 * Produces the name to use for a new folder. Names containing any of nine forbidden characters are
 * rejected with a toast and a null result. An empty name becomes the default folder name, and a
 * name that matches an existing folder in the current list gets the lowest free "(n)" suffix. The
 * result is capped at 254 characters.
 */
package com.garsavan.app.ui.filemanager.utils;

import android.content.Context;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.List;

public class FileManagerUtils {

    /**
     * 获得合法的文件夹名字
     *
     * @param folderName  原始文件夹名字
     * @param currentList 当前文件列表
     * @return 合法的文件夹名字
     */
    public static String getCorrectFolderName(String folderName, List<FileListViewModel> currentList,Context context) {
        // Stays null only when the forbidden-character check fails, so a null result means the
        // name was rejected.
        String name;
        //文件名中不能含有 \    /    *    ?    ？   :    ：    <    >
        if (folderName.contains("\\")
                || folderName.contains("/")
                || folderName.contains("*")
                || folderName.contains("?")
                || folderName.contains("？")
                || folderName.contains(":")
                || folderName.contains("：")
                || folderName.contains("<")
                || folderName.contains(">")) {
            ToastUtil.showToast(context, "该名字含有非法字符");
            name = null;
        } else {
            // With no existing entries there can be no clash, so only the empty-name default and
            // the length cap apply.
            if (currentList == null || currentList.size() == 0) {
                name = folderName;
                if (folderName == null || folderName.equals("")) {
                    name = "新建文件夹";
                } else if (folderName.length() >= 255) {
                    name = folderName.substring(0, 254);
                }
            } else {
                name = folderName;
                for (FileListViewModel fileListViewModel : currentList) {
                    if (name.equals("")) {
                        name = "新建文件夹";
                    }
                    // Only folders count as clashes; a file with the same name does not add a
                    // suffix.
                    if (fileListViewModel.getFileType() == FileType.FOLDER.getType()) {
                        if (fileListViewModel.getName().equals(name)) {
                            ArrayList folderList = new ArrayList<>();
                            for (FileListViewModel fileModel : currentList) {
                                if (fileModel.getFileType() == FileType.FOLDER.getType()) {
                                    folderList.add(fileModel.getName());
                                }
                            }
                            // Counting starts at 1 and skips every suffix already taken: with
                            // folders "a" and "a(1)" present, the result is "a(2)".
                            int count = 1;
                            while (folderList.contains(name + "(" + count + ")")) {
                                count++;
                            }
                            name = name + "(" + count + ")";
                            // Stops at the first clash, because the suffix search already checked
                            // every folder name.
                            break;
                        }
                    }
                }
                // The cap runs after the suffix is added, so it applies to the name and suffix
                // together.
                if (name.length() >= 255) {
                    name = name.substring(0, 254);
                }


            }
        }
        return name;
    }
}
