/*
 * Walks one session through three keyboards. After a first key code, each pinyin_class value is
 * saved with setting(), which restarts input and changes ImeDataInfo.mode. A short key sequence is
 * then checked against the candidates: stroke keys 1 then 2 give 十 first, and a tap on another key
 * code commits it.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I7: the stroke, Cangjie and Zhuyin keyboards give candidates through the engine. */
@RunWith(RobolectricTestRunner.class)
public class ImeStrokeCangjieZhuyinTest extends ImeTestBase {

    /** The keyboard setting takes effect when input starts again outside handwriting. */
    private void keyboardOfClass(String pinyinClass, ViewMode mode) {
        // setting() saves the value and calls startInput again, and the mode is read only after
        // that restart, so the check sees the new keyboard.
        setting("pinyin_class", pinyinClass);
        assertEquals(mode, ImeDataInfo.mode);
    }

    @Test
    public void keySequencesGiveTheirCharacters() {
        start();
        tapKeys(16776961);
        keyboardOfClass("2", ViewMode.BIHUA);
        tapKeys('1', '2');
        assertEquals("十", host.candidates().get(0));
        tapKeys(16711742);
        assertEquals("十", host.text());

        keyboardOfClass("3", ViewMode.CANGJIE);
        tapKeys('a', 'b');
        assertTrue(host.candidates().contains("明"));

        keyboardOfClass("4", ViewMode.ZHUYIN);
        tapKeys('ㄋ', 'ㄧ');
        assertTrue(host.candidates().contains("你"));
    }
}
