/*
 * Runs one dictionary load off the UI thread and reports the result to the setting's handler as a
 * message code. In local-file mode it parses the selected XML file. Otherwise it fetches a remote
 * index, loads each numbered entry above the saved index, and saves the highest entry that loaded.
 * Code 17 means failure, 18 an empty index, 19 nothing new, and 20 words ready for SettingHandler.
 */
package com.syririx.nine.shouxie;

import com.syririx.nine.shouxie.data.CallaData;

import java.io.File;

final class ScanTask extends Thread {
    private CallaSetting setting;

    public ScanTask (CallaSetting settings) {
        super();
        setting = settings;
        // Cleared here so that a stop request from an earlier run does not cancel this one.
        settings.parseStopped = false;
    }

    @Override
    public final void run() {
        boolean loaded;

        if (setting.localFileMode) {
            setting.words.clear();
            setting.pinyins.clear();
            loaded = CallaSetting.callLoadLocalXml(setting, setting.xmlFiles.
                    get(setting.selectedIndex).getAbsolutePath());
            if (!loaded) {
                setting.handler.sendEmptyMessage(17);
                return;
            }
            setting.handler.sendEmptyMessage(20);
        } else {
            setting.updateFailed = false;
            setting.values.clear();
            setting.words.clear();
            setting.pinyins.clear();
            String remoteURL = (setting.resources.getString(R.string.xml_title) +
                    setting.resources.getString(R.string.xml_prameter_1));
            if (!CallaSetting.callLoadRemoteXml(setting, remoteURL, 0)) {
                setting.handler.sendEmptyMessage(17);
                return;
            }
            if (setting.values.size() > 0) {
                boolean noMore = true;
                int index;
                // The loop compares against this starting value, so raising savedIndex during the
                // loop never skips an entry.
                int initialSavedIndex = setting.savedIndex;
                for (index = setting.values.size() - 1; index >= 0; --index) {
                    int value;
                    String entry = setting.values.get(index);
                    try {
                        // Entries that are not numbers, or are at or below the saved index, are
                        // skipped; with savedIndex 5 and entries [3,6,7], entries 7 and 6 are
                        // fetched.
                        value = Integer.parseInt(entry);
                        if (value <= initialSavedIndex) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    loaded = CallaSetting.callLoadRemoteXml(setting, remoteURL + entry, 1);
                    // savedIndex rises only for loads that succeed, but noMore clears even if the
                    // load fails.
                    if (loaded && value > setting.savedIndex) setting.savedIndex = value;
                    noMore = false;
                }
                if (noMore) {
                    setting.handler.sendEmptyMessage(19);
                    return;
                }
                CallaData.settings.put(CallaData.settingKeys[31], Integer.toString(setting.savedIndex));
                CallaData.saveSettings();
                setting.handler.sendEmptyMessage(20);
                return;
            }
            setting.handler.sendEmptyMessage(18);
        }
    }
}
