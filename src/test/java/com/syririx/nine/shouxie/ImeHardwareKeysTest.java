/*
 * Checks that hardware key events act as the shown keyboard's keys. Letters, space, delete and
 * shift work on QWERTY, and digits, the centre key and back work on nine keys. Once the
 * configuration reports an open hardware keyboard, letters compose through the strip.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I11: hardware keys are mapped to the keys of the shown keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ImeHardwareKeysTest extends ImeTestBase {

    /**
     * Sends each code as a key without shift, then settles once for the whole sequence.
     */
    private void keys(int... codes) {
        for (int code : codes)
            host.key(code, false);
        host.settle(1000);
    }

    @Test
    public void lettersSpaceDeleteAndShiftActOnTheQwertyKeyboards() {
        start();
        tapKeys(16776961);
        keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_O);
        // Hardware letters compose inline like taps: nihao shows as ni'hao until space commits the
        // first word, 你好.
        assertEquals("ni'hao", host.text());
        keys(KeyEvent.KEYCODE_SPACE);
        assertEquals("你好", host.text());
        // nothing composed: delete goes on to the editor
        keys(KeyEvent.KEYCODE_DEL);
        assertEquals("你", host.text());

        // shift+space switches to the English keyboard, where shift works the on-screen shift
        host.key(KeyEvent.KEYCODE_SPACE, true);
        host.settle(1000);
        assertEquals(ViewMode.QWERTY_ENGLISH, ImeDataInfo.mode);
        keys(KeyEvent.KEYCODE_SHIFT_LEFT);
        assertTrue(host.keyboards().get(0).isShifted());
    }

    @Test
    public void digitsCentreAndBackOnTheOtherKeys() {
        start();
        setting("pinyin_class", "1");
        tapKeys(16776961);
        keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        assertTrue(host.strips().get(0).contains("ni"));
        // the centre key commits what is composed as it stands
        keys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, host.candidates().size());

        // back closes the page of all candidates and returns to the keyboard
        keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        // Tapping the button in the candidates view's second child opens the page of all
        // candidates, which leaves no keyboard shown.
        host.tapView(((android.view.ViewGroup) host.candidatesView()).getChildAt(1).findViewById(R.id.ime_words_row_button));
        host.settle(1000);
        assertTrue(host.keyboards().isEmpty());
        keys(KeyEvent.KEYCODE_BACK);
        assertEquals(ViewMode.NINE_PINYIN, ImeDataInfo.mode);
        // Back returns to nine-key pinyin with its keys, the 5 key among them, laid out again.
        assertTrue(host.keyBounds('5') != null);
    }

    @Test
    public void withTheHardwareKeyboardOutItsLettersComposeThroughTheCandidateStrip() {
        start();
        Configuration conf = new Configuration(host.ime.getResources().getConfiguration());
        conf.keyboard = Configuration.KEYBOARD_QWERTY;
        conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // The resources get the new configuration and the IME is told of it. Input then restarts,
        // so the mode chosen for it sees the keyboard out: QWERTY pinyin.
        host.ime.getResources().updateConfiguration(conf, host.ime.getResources().getDisplayMetrics());
        host.ime.onConfigurationChanged(conf);
        host.startInput("com.example.editor");
        assertEquals(ViewMode.QWERTY_PINYIN, ImeDataInfo.mode);

        keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
        // n and i compose without the on-screen keyboard, and space commits the first candidate,
        // 你.
        assertTrue(host.candidates().contains("你"));
        keys(KeyEvent.KEYCODE_SPACE);
        assertEquals("你", host.text());
    }
}
