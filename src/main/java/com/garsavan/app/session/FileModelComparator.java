/*
 * Orders file-list view models so that folders come first and, within each group, the newest
 * createTime comes first; compare only casts and delegates to compareFileModels.
 */
package com.garsavan.app.session;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import cube.service.file.FileType;

import java.util.Comparator;

public class FileModelComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        FileListViewModel model1 = (FileListViewModel) o1;
        FileListViewModel model2 = (FileListViewModel) o2;

        return compareFileModels(model1, model2);
    }

    public int compareFileModels(FileListViewModel model1, FileListViewModel model2) {
        // A null on either side counts as equal instead of throwing.
        if ((model1 == null || model2 == null)) {
            return 0;
        }
        if (model1 == model2) {
            return 0;
        } else {
            // A model is a folder when getFileType equals FileType.FOLDER's type code; a folder
            // against a non-folder returns -1, the reverse returns 1, and two of the same kind
            // fall through to time order.
            if (model1.getFileType() == FileType.FOLDER.getType() && !(model2.getFileType() == FileType.FOLDER.getType())) {
                return -1;
            } else {
                if (!(model1.getFileType() == FileType.FOLDER.getType()) && model2.getFileType() == FileType.FOLDER.getType()) {
                    return 1;
                } else {
                    // Newer createTime sorts first; equal times return 0.
                    if (model1.getCreateTime() < model2.getCreateTime()) {
                        return 1;
                    } else if (model1.getCreateTime() > model2.getCreateTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }
}
