package com.ralverel.tools.quickIndex.comparator;

import com.ralverel.tools.quickIndex.model.SortModel;

import java.util.Comparator;

/**
 * Orders rows by their index letter, A to Z, with "#" (not a letter) last.
 */
public class SortLetterComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return l1.compareTo(l2);
    }
}
