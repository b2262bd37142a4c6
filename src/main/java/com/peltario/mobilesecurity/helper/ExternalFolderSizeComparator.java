/*
 * Orders external storage entries by descending folder size, so sorting a list with it puts the
 * largest first and equal sizes compare as 0.
 */
package com.peltario.mobilesecurity.helper;

import com.peltario.mobilesecurity.model.ExternalFragModel;

import java.util.Comparator;

/**
* Compares external storage folders by size, larger first.
*/

public class ExternalFolderSizeComparator implements Comparator<ExternalFragModel> {

    @Override
    public int compare(ExternalFragModel s1, ExternalFragModel s2) {
        if (s1.getExt_folder_size() == s2.getExt_folder_size())
            return 0;
        // A smaller first size returns 1 so it sorts later; sizes 10 and 30 give 1.
        if (s1.getExt_folder_size() < s2.getExt_folder_size())
            return 1;
        else
            return -1;
    }

}
