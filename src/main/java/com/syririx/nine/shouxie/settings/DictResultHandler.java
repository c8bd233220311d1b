/*
 * Turns the import thread's result codes into UI on the handler's looper thread. Code 16 shows the
 * word list, 17 a failure message, 18 and 19 their own dialogs, and 20 uploads the parsed words
 * into the user dictionary and then posts 16. Each case consults the shared cancelled flag, and
 * the progress dialog is dismissed after every message. listDialog and messageDialog are updated
 * only when they are not null.
 */
package com.syririx.nine.shouxie.settings;

import android.os.Handler;
import android.os.Message;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaLibrary;
import com.syririx.nine.shouxie.data.PinyinAttribute;
import com.syririx.nine.shouxie.data.Recognition;

final class DictResultHandler extends Handler {
    private DictSetting dictSetting;
    
    DictResultHandler(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 16:
            if (!dictSetting.cancelled) {
                if (dictSetting.listDialog != null) {
                    // The title reads prefix, word count, suffix. A new word-mode adapter makes
                    // the list show only the words left after code 20 removed the failed ones.
                    dictSetting.listDialog.setTitle((new StringBuilder(
                            String.valueOf(dictSetting.getString(R.string.words_count_prefix)))).
                            append(dictSetting.words.size()).
                            append(dictSetting.getString(R.string.words_count_suffix)).toString());
                    dictSetting.listDialog.getListView().setAdapter(new DictListAdapter(dictSetting, dictSetting, 1));
                }
                dictSetting.showDialog(16);
            }
            break;
        case 17:
            if (!dictSetting.cancelled) {
                if (dictSetting.messageDialog != null) {
                    // In multi-file mode the connection is closed and listReady is set true, which
                    // also stops codes 18 and 19 from showing later.
                    if (dictSetting.singleFile) {
                        dictSetting.messageDialog.setMessage(dictSetting.getString(R.string.invalid_dict_file));
                    } else {
                        dictSetting.disconnect();
                        dictSetting.listReady = true;
                        dictSetting.messageDialog.setMessage(dictSetting.getString(R.string.update_failed));
                    }
                }
                // showDialog is called only when the message dialog is not already on screen; if
                // it is, the new message text set above is enough.
                if (dictSetting.messageDialog == null || !dictSetting.messageDialog.isShowing()) {
                    dictSetting.showDialog(17);
                }
            }
            break;
        case 18:
        case 19:
            // msg.what doubles as the dialog id, so code 18 opens dialog 18 and code 19 opens
            // dialog 19.
            if (!dictSetting.listReady && !dictSetting.cancelled) {
                dictSetting.showDialog(msg.what);
            }
            break;
        case 20:
            // Words below pinyins.size() are sent with their pinyin, and later words are
            // added with a null pinyin. A nonzero result marks the index for removal.
            Recognition.loadPinyinLibrary(ImeDataInfo.languageCodes[0], true);
            int count = dictSetting.pinyins.size();
            PinyinAttribute attr = Recognition.pinyinAttr;
            dictSetting.removeIndexes.clear();
            // indexes are collected from the end, so removing them in order keeps the rest valid
            for (int i = dictSetting.words.size()-1; i>=0 && !dictSetting.cancelled; --i) {
                if (i < count) {
                    if (CallaLibrary.UpdateUserDict(attr, 
                            dictSetting.pinyins.get(i), dictSetting.words.get(i)) != 0) {
                        dictSetting.removeIndexes.add(i);
                    }
                } else {
                    if (CallaLibrary.UpdateUserDict(attr, 
                            null, dictSetting.words.get(i)) != 0) {
                        dictSetting.removeIndexes.add(i);
                    }
                }
            }
            count = dictSetting.removeIndexes.size();
            for (int i=0; i<count && !dictSetting.cancelled; ++i) {
                // intValue() selects remove(int), so words are removed by position rather than by
                // matching an Integer value.
                dictSetting.words.remove(dictSetting.removeIndexes.get(i).intValue());
            }
            if (!dictSetting.cancelled) {
                // If every word failed, dialog 17 opens and the save and word list are skipped.
                if (dictSetting.words.size() == 0) {
                    dictSetting.showDialog(17);
                    break;
                }
                try {
                    // A failed save is ignored and the word list is still shown.
                    CallaLibrary.saveDict();
                } catch (Exception ex) { }
                dictSetting.handler.sendEmptyMessage(16);
            }
            break;
        }
        // Runs after every code, including the early break in code 20 and unknown codes.
        if (dictSetting.progressDialog != null) {
            dictSetting.progressDialog.dismiss();
        }
    }
}
