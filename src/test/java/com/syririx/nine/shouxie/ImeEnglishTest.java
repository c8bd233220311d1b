/*
 * Drives the English keyboards: QWERTY shift states, nine-key word completion from digits, and
 * multi-tap letters for an e-mail field. Each test reaches its mode by keys or settings and checks
 * ImeDataInfo.mode before typing.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I6: the English keyboards. */
@RunWith(RobolectricTestRunner.class)
public class ImeEnglishTest extends ImeTestBase {
    static final int SHIFT = -1, TOGGLE = 16776966, EN_CN = 16776969, KEYBOARD = 16776961;

    @Test
    public void shiftIsOneShotTwiceIsCapsLockAndThirdTimeOff() {
        start();
        tapKeys(KEYBOARD, TOGGLE);
        assertEquals(ViewMode.QWERTY_ENGLISH, ImeDataInfo.mode);
        // the en/cn key turns word completion off: letters go straight to the editor
        tapKeys(EN_CN);

        tapKeys(SHIFT);
        tapLetters("ab");
        // Trace: one shift capitalises only a, two shifts lock caps for c and d, and the third
        // turns it off for e, giving "AbCDe".
        tapKeys(SHIFT, SHIFT);
        tapLetters("cd");
        tapKeys(SHIFT);
        tapLetters("e");
        assertEquals("AbCDe", host.text());
    }

    @Test
    public void nineKeyEnglishCompletesWordsFromTheDigits() {
        start();
        setting("pinyin_class", "1");
        tapKeys(KEYBOARD, TOGGLE);
        assertEquals(ViewMode.NINE_ENGLISH, ImeDataInfo.mode);

        // On the phone keypad 4 3 5 5 6 hold h, e, l, l, o, so hello is among the words.
        tapKeys('4', '3', '5', '5', '6');
        assertTrue(host.candidates().contains("hello"));
        host.tapCandidate("hello");
        host.settle(1000);
        assertTrue(host.text().startsWith("hello"));
    }

    @Test
    public void multiTapCyclesTheLettersOfAKeyAndCommitsAfterThePause() {
        start();
        setting("pinyin_class", "1");
        // an e-mail field gets the multi-tap keyboard when nine keys are chosen
        host.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        host.startInput("com.example.editor");
        assertEquals(ViewMode.NINE_MULTI_CHAR, ImeDataInfo.mode);

        host.tapKey('a');
        host.tapKey('a');
        // Two taps on the same key cycle to its second letter, so the text is b; after the pause
        // it is committed and d starts afresh, giving "bd".
        assertEquals("b", host.text());
        host.settle(1000);
        host.tapKey('d');
        host.settle(1000);
        assertEquals("bd", host.text());
    }
}
