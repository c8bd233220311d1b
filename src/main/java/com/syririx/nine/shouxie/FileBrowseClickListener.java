/*
 * Turns a click in the browser list into navigation or a file choice, using the row layout
 * FileListAdapter builds. At the root each row is a root entry; below it row 0 goes up, then come
 * subdirectories, then XML files.
 */
package com.syririx.nine.shouxie;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileBrowseClickListener implements AdapterView.OnItemClickListener {
    private CallaSetting setting;

    FileBrowseClickListener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (setting.depth == 0) {
            // Depth grows by one per level entered, and BackKeyListener reads it to tell whether
            // Back should climb.
            setting.depth++;
            setting.currentDir = new File(setting.rootNames[position]);
            CallaSetting.callShowDirectory(setting, setting.currentDir);
        } else {
            if(position == 0){
                CallaSetting.goToParentDirectory(setting);
                return;
            }
            if (position <= setting.dirCount) {
                setting.depth++;
                setting.currentDir = setting.subDirs.get(position - 1);
                CallaSetting.callShowDirectory(setting, setting.currentDir);
            } else {
                // Maps the row to an xmlFiles index: with dirCount 2, row 3 gives 3 - 2 - 1 = 0.
                setting.selectedIndex = position - setting.dirCount - 1;
                // If the confirmation dialog already exists, the chosen name is put in its
                // message; dialog 14 is shown either way.
                if (setting.confirmDialog != null) {
                    String fileName = setting.xmlFiles.get(setting.selectedIndex).getName();
                    setting.confirmDialog.setMessage(setting.resources.getString(R.string.dict_source_selected) + fileName);
                }
                setting.showDialog(14);
            }
        }
    }
};
