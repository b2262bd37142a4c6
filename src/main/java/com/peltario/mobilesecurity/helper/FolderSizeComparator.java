/*
 * Orders internal storage entries by descending folder size, so a sort with it puts the largest
 * first and treats equal sizes as 0.
 */
package com.peltario.mobilesecurity.helper;

import com.peltario.mobilesecurity.model.InternalFragModel;

import java.util.Comparator;

/**
* Compares internal storage folders by size, larger first.
*/

public class FolderSizeComparator implements Comparator<InternalFragModel> {

    @Override
    public int compare(InternalFragModel s1, InternalFragModel s2) {
        if (s1.getInt_folder_size() == s2.getInt_folder_size())
            return 0;
        // A smaller first size returns 1 and sorts after the other, e.g. 10 versus 30.
        if (s1.getInt_folder_size() < s2.getInt_folder_size())
            return 1;
        else
            return -1;
    }

}
