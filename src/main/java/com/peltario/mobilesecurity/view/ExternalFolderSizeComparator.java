package com.peltario.mobilesecurity.view;

import com.peltario.mobilesecurity.model.ExternalFragModel;

import java.util.Comparator;

public class ExternalFolderSizeComparator implements Comparator<ExternalFragModel> {


    @Override
    public int compare(ExternalFragModel o1, ExternalFragModel o2) {
        // Sorts folders by size, largest first. Folders of equal size
        // compare as equal.
        return (o1.getExt_folder_size()<o2.getExt_folder_size())?1:((o1.getExt_folder_size()>o2.getExt_folder_size())?-1:0);
    }
}
