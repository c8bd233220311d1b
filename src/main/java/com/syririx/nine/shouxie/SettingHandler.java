/*
 * Turns ScanTask's result codes into dialogs and user-dictionary updates. Codes 16 to 19 show
 * dialogs unless parseStopped is set. Code 20 adds each parsed word to the dictionary, removes the
 * rejected ones, saves, and posts 16 to list the words that remain. Every message, whatever its
 * code, ends by dismissing the progress dialog.
 */
package com.syririx.nine.shouxie;

import android.os.Handler;
import android.os.Message;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaLibrary;
import com.syririx.nine.shouxie.data.PinyinAttribute;
import com.syririx.nine.shouxie.data.Recognition;

final class SettingHandler extends Handler {
    private CallaSetting setting;

    SettingHandler(CallaSetting settings) {
        super();
        setting = settings;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 16:
                if (!setting.parseStopped) {
                    if (setting.wordsDialog != null) {
                        setting.wordsDialog.setTitle(setting.resources.
                                getString(R.string.words_count_prefix) + setting.words.size()
                                + setting.resources.getString(R.string.words_count_suffix));
                        // A new word-list adapter (mode 1) is set, so the list shows only the
                        // words left after code 20 removed the rejected ones.
                        setting.wordsDialog.getListView().setAdapter(new FileListAdapter(setting, setting, 1));
                    }
                    setting.showDialog(16);
                }
                break;
            case 17:
                if (!setting.parseStopped) {
                    if (setting.statusDialog != null) {
                        if (setting.localFileMode) {
                            setting.statusDialog.setMessage(setting.resources.
                                    getString(R.string.invalid_dict_file));
                        } else {
                            // A failed remote update disconnects and sets updateFailed, which
                            // later silences codes 18 and 19.
                            setting.disconnect();
                            setting.updateFailed = true;
                            setting.statusDialog.setMessage(setting.resources.
                                    getString(R.string.update_failed));
                        }
                    }
                    // Dialog 17 is shown only if it is not already visible; an open one just gets
                    // the new message set above.
                    if (setting.statusDialog == null || !setting.statusDialog.isShowing()) {
                        setting.showDialog(17);
                    }
                }
                break;
            case 18:
            case 19:
                if (!setting.updateFailed && !setting.parseStopped) {
                    setting.showDialog(msg.what);
                }
                break;
            case 20:
                // The pinyin library is loaded before pinyinAttr is read, since each
                // UpdateUserDict call below uses that attribute.
                Recognition.loadPinyinLibrary(ImeDataInfo.languageCodes[0], true);
                int pinyinCount = setting.pinyins.size();
                PinyinAttribute attribute = Recognition.pinyinAttr;
                setting.rejectedIndices.clear();
                // Walks backward so rejectedIndices are descending. Words at or past pinyinCount are
                // sent without a pinyin.
                for (int i = setting.words.size() - 1; i >= 0; --i) {
                    // A stop leaves rejectedIndices only partly filled; the steps after this loop
                    // also check parseStopped and skip.
                    if (setting.parseStopped) break;
                    if (i < pinyinCount) {
                        // A nonzero result from UpdateUserDict marks the word as rejected.
                        if (CallaLibrary.UpdateUserDict(attribute, setting.
                                pinyins.get(i), setting.words.get(i)) != 0) {
                            setting.rejectedIndices.add(i);
                        }
                    } else {
                        if (CallaLibrary.UpdateUserDict(attribute, null,
                                setting.words.get(i)) != 0) {
                            setting.rejectedIndices.add(i);
                        }
                    }
                }
                // pinyinCount is reused here to hold the number of rejected words.
                pinyinCount = setting.rejectedIndices.size();
                for (int i = 0; i < pinyinCount && !setting.parseStopped; ++i) {
                    // intValue selects remove(int), so this removes by position. With descending
                    // indices, each removal leaves the later ones valid: [3,1] removes 3 and then 1.
                    setting.words.remove(setting.rejectedIndices.get(i).intValue());
                }
                if (!setting.parseStopped) {
                    // If every word was rejected, dialog 17 is shown instead of saving.
                    if (setting.words.size() == 0) {
                        setting.showDialog(17);
                    } else {
                        try {
                            // A failed save is ignored, and the remaining words are still listed
                            // through code 16.
                            CallaLibrary.saveDict();
                        } catch (Exception e) {
                        }
                        setting.handler.sendEmptyMessage(16);
                    }
                }
                break;
            default:
                break;
        }
        if (setting.progressDialog != null) {
            setting.progressDialog.dismiss();
        }
    }
}
