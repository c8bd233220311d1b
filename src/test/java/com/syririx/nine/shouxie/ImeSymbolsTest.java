/*
 * Checks symbol input through the ImeTestBase helpers. Key codes move between punctuation pages,
 * and each page is confirmed through ImeDataInfo.mode. Number and phone fields get their own
 * keyboards from the editor's input type. Rows inserted into the dictionary table of DictionaryDB
 * appear as the custom keyboard's keys 1 and 2 in insertion order. Text builds up across taps in
 * one editor, so each host.text() check includes what earlier steps committed.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.inputmethodservice.Keyboard;
import android.text.InputType;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.DictionaryDB;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I8: numbers, punctuation pages and the custom symbols. */
@RunWith(RobolectricTestRunner.class)
public class ImeSymbolsTest extends ImeTestBase {
    /**
     * PUNCT serves both as a page key when tapped and, when held, as the key that opens the
     * input-mode list.
     */
    static final int PUNCT = 16776960, MORE = 16776962, TOGGLE = 16776966, WEB = 16773123, FACE = 16773124,
            BACK = 16776971;

    @Test
    public void punctuationPagesCommitTheirSymbolsAndThePageKeysMoveBetweenThem() {
        start();
        tapKeys(16776961, PUNCT);
        assertEquals(ViewMode.PUNCT_CHS, ImeDataInfo.mode);
        tapKeys('，');
        assertEquals("，", host.text());

        tapKeys(MORE);
        assertEquals(ViewMode.PUNCT_CHS_EXT, ImeDataInfo.mode);
        tapKeys(PUNCT);
        assertEquals(ViewMode.PUNCT_CHS, ImeDataInfo.mode);
        tapKeys(TOGGLE);
        assertEquals(ViewMode.PUNCT_ENG, ImeDataInfo.mode);
        tapKeys(WEB);
        assertEquals(ViewMode.PUNCT_WEB, ImeDataInfo.mode);
        // The key code 0xE101 on the web page commits ".com", which follows the "，" committed
        // earlier.
        tapKeys(0xE101);
        assertEquals("，.com", host.text());
        tapKeys(FACE);
        assertEquals(ViewMode.PUNCT_FACE, ImeDataInfo.mode);
        tapKeys(BACK);
        assertEquals(ViewMode.QWERTY_PINYIN, ImeDataInfo.mode);
    }

    @Test
    public void numberFieldsGetTheNumbersAndPhoneFieldsThePhoneSymbols() {
        start(InputType.TYPE_CLASS_NUMBER);
        assertEquals(ViewMode.NINE_NUMBER, ImeDataInfo.mode);
        tapKeys('5', '0');
        assertEquals("50", host.text());

        // The new input type is read only when startInput runs again, and the earlier "50" stays
        // in the editor, which is why the phone symbol is checked as "50+".
        host.editor.setInputType(InputType.TYPE_CLASS_PHONE);
        host.startInput("com.example.editor");
        tapKeys(PUNCT);
        assertEquals(ViewMode.PHONE_PUNC, ImeDataInfo.mode);
        tapKeys('+');
        assertEquals("50+", host.text());
    }

    @Test
    public void theCustomSymbolKeyboardShowsTheSavedEntries() {
        DictionaryDB db = new DictionaryDB(org.robolectric.RuntimeEnvironment.getApplication());
        // The rows are written before start(), so the custom keyboard can be built from them; only
        // the word column is set.
        for (String word : new String[] { "☆", "(^_^)" }) {
            ContentValues values = new ContentValues();
            values.put("word", word);
            db.getWritableDatabase().insert("dictionary", null, values);
        }
        db.close();
        start();
        // a long press on the symbols key opens the input-mode list, now with the custom symbols
        host.holdKey(PUNCT, 1000);
        host.settle(500);
        host.choose("Custom symbols");
        host.settle(1000);
        assertEquals(ViewMode.CUSTOM_SYMBOL, ImeDataInfo.mode);

        // The custom keys have codes 1, 2, … in row order; code 3 must exist but carry no label,
        // since only two rows were saved.
        Keyboard keyboard = host.keyboards().get(0).getKeyboard();
        assertEquals("☆", label(keyboard, 1));
        assertEquals("(^_^)", label(keyboard, 2));
        assertNull(label(keyboard, 3));
        tapKeys(2);
        assertEquals("(^_^)", host.text());
    }

    /**
     * Returns the label of the first key whose first code matches, null for a key without a label,
     * and the string "missing" when no key has that code, so assertNull at code 3 passes only for
     * an existing unlabelled key.
     */
    private static String label(Keyboard keyboard, int code) {
        for (Keyboard.Key k : keyboard.getKeys())
            if (k.codes[0] == code)
                return k.label == null ? null : k.label.toString();
        return "missing";
    }
}
