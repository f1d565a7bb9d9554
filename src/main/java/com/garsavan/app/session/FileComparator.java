/*
 * Orders File objects for listing: directories before plain files, then by name ignoring case,
 * with the same reference counted as equal.
 */
package com.garsavan.app.session;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts without checking, so it can only sort File objects.
        File file1 = (File) o1;
        File file2 = (File) o2;
        return compareFiles(file1, file2);
    }

    public int compareFiles(File file1, File file2) {
        if (file1 == file2) {
            return 0;
        } else if (file1.isDirectory() && file2.isFile())
            return -1;
        else if (file1.isFile() && file2.isDirectory())
            return 1;
        else
            return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
