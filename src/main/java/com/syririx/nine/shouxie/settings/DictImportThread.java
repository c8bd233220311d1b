/*
 * Runs a dictionary import off the UI thread and reports the outcome to the setting's handler as
 * codes 17 to 20, which DictResultHandler turns into dialogs or the word upload. In single-file
 * mode it parses the file chosen in the browser. Otherwise it reads a listing from the user
 * dictionary path and then parses each numbered entry newer than maxDictIndex. The shared words
 * and pinyins lists are cleared before parsing and are read by the handler on code 20.
 */
package com.syririx.nine.shouxie.settings;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

final class DictImportThread extends Thread {
    private DictSetting dictSetting;
    
    public DictImportThread(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
        // Resetting cancelled here keeps a cancel from an earlier import from silencing this one's
        // results.
        dictSettingIn.cancelled = false;
    }
    
    @Override
    public final void run() {
        if (dictSetting.singleFile) {
            dictSetting.words.clear();
            dictSetting.pinyins.clear();
            if (!dictSetting.parseFile(dictSetting.files.get(dictSetting.selectedIndex).getAbsolutePath())) {
                dictSetting.handler.sendEmptyMessage(17);
            } else {
                dictSetting.handler.sendEmptyMessage(20);
            }
            return;
        }
        // listReady stays false while the listing is read. The handler shows codes 18 and 19 only
        // while it is false, and sets it true on code 17 in multi-file mode.
        dictSetting.listReady = false;
        dictSetting.scanned.clear();
        dictSetting.words.clear();
        dictSetting.pinyins.clear();
        String userDictPath = dictSetting.getString(R.string.path_user_dict);
        // Mode 0 of parseUrl reads the listing. A failed read reports 17, and an empty scanned
        // list afterwards reports 18.
        if (!dictSetting.parseUrl(userDictPath + dictSetting.getString(R.string.target_user_dict), 0)) {
            dictSetting.handler.sendEmptyMessage(17);
            return;
        }
        if (dictSetting.scanned.size() <= 0) {
            dictSetting.handler.sendEmptyMessage(18);
            return;
        }
        // importFailed turns false once any numbered entry above currentMax is attempted, whether
        // or not its parse succeeds.
        boolean importFailed = true;
        // A snapshot of the index, so raising maxDictIndex in the loop does not hide other new
        // entries. E.g. with maxDictIndex 3 and entries 2, 5, 4, entries 4 and 5 are read and
        // maxDictIndex ends at 5.
        int currentMax = dictSetting.maxDictIndex;
        // only numbered entries above the last imported index are read
        for (int i = dictSetting.scanned.size()-1; i >= 0; i--) {
            String fileName = dictSetting.scanned.get(i);
            int fileNum;
            try {
                fileNum = Integer.parseInt(fileName);
                if (fileNum <= currentMax) { continue; }
            } catch (Exception ex) {
                continue;
            }
            String dictUrl = userDictPath + fileName;
            if (dictSetting.parseUrl(dictUrl, 1) && fileNum > dictSetting.maxDictIndex) {
                dictSetting.maxDictIndex = fileNum;
            }
            importFailed = false;
        }
        if (importFailed) {
            dictSetting.handler.sendEmptyMessage(19);
        } else {
            // The highest index is saved as a string under settings key 31, so the next import
            // starts above it.
            CallaData.settings.put(CallaData.settingKeys[31], Integer.toString(dictSetting.maxDictIndex));
            CallaData.saveSettings();
            dictSetting.handler.sendEmptyMessage(20);
        }
    }
}
