/*
 * Item-click handler for DictSetting's file browser list, walking from the root entries down
 * through folders and picking a file for import.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;
import android.widget.AdapterView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.io.File;

/**
 * ListView中选项的监听器。<br>
 */
final class DictItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * 设置窗口。
   */
  private DictSetting setting;

  /**
   * 内容监听器。<br>
   * 
   * @param setting
   *          设置窗口
   */
  DictItemClickListener(DictSetting setting) {
    this.setting = setting;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    // At depth 0 the list holds only roots, so position indexes setting.roots directly.
    if (setting.depth == 0) {
      if ((setting.roots[position] == "sdcard")
          && !CallaData.isStorageWritable()) {
        // An sdcard root with unwritable storage calls clearFromSdcard and shows dialog 17 instead
        // of being entered.
        setting.clearFromSdcard();
        setting.showDialog(17);
      } else {
        setting.depth++;
        setting.currentFolder = new File(setting.roots[position]);
        setting.loadDirectory(setting.currentFolder);
      }
    } else {
      // 如果是返回的话。
      if (position == 0) {
        // Below the root, row 0 is the go-back entry, followed by folderCount folders and then the
        // files.
        setting.browseParentDirectory();
      } else {
        // Example with folderCount 3: positions 1 to 3 open folders.get(0) to folders.get(2), and
        // position 4 selects files.get(0).
        if (position <= setting.folderCount) {
          setting.depth++;
          // 文件夹。
          // 得到当前的位置，并传入下一层。
          setting.currentFolder = setting.folders
              .get(position - 1);
          // 进入下一层。
          setting.loadDirectory(setting.currentFolder);
        } else {
          // 文件。
          // 选择了第几个文件。
          setting.selectedIndex = position - setting.folderCount - 1;
          // The import dialog message is updated only if that dialog already exists; dialog 14 is
          // then shown.
          if (setting.importDialog != null) {
            setting.importDialog.setMessage(setting
                .getString(R.string.dict_source_selected)
                + setting.files.get(setting.selectedIndex).getName());
          }
          setting.showDialog(14);
        }
      }
    }
  }
}
