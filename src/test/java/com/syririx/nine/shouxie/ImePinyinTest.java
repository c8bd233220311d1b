/*
 * Tests pinyin input on the QWERTY and nine-key keyboards: inline composition, partial picks,
 * deletion, the syllable apostrophe, the nine-key group row and its landscape column. Each test
 * leaves handwriting with the keyboard key, which reads the pinyin_class setting; 1 gives nine
 * keys.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syririx.nine.shouxie.view.CallaViewInfo;
import com.syririx.nine.shouxie.view.LandNineKeyboardPanel;

import host.ImeHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I4, I5: QWERTY and nine-key pinyin. */
@RunWith(RobolectricTestRunner.class)
public class ImePinyinTest extends ImeTestBase {
    static final int KEYBOARD = 16776961, SPACE = 16711742, DELETE = 16711747, APOSTROPHE = 16776967;

    /** From handwriting, the keyboard key opens the keyboard of the pinyin_class setting. */
    private void keyboard() {
        tapKeys(KEYBOARD);
    }

    @Test
    public void qwertyPinyinComposesInlineAndSpaceCommitsTheFirstWord() {
        RuntimeEnvironment.setQualifiers("+hdpi");             // 1.5 pixels a dp
        start();
        keyboard();
        assertEquals(ViewMode.QWERTY_PINYIN, ImeDataInfo.mode);

        tapLetters("nihao");
        assertEquals("ni'hao", host.text());
        // The composed text shows the syllables split by an apostrophe, while 你好 heads the
        // candidates.
        assertEquals("你好", host.candidates().get(0));
        // the words are sized in pixels, as their row measures them to fit
        assertEquals(CallaViewInfo.halfKeyHeight,
                ((TextView) ImeHost.findText(host.candidatesView(), "你好")).getTextSize(), 0);

        tapKeys(SPACE);
        assertEquals("你好", host.text());
    }

    @Test
    public void aPartialPickLeavesTheRestComposingAndBackspaceEditsIt() {
        start();
        keyboard();
        tapLetters("nihaoma");
        host.tapCandidate("你好");
        host.settle(1000);
        // Picking 你好 commits the words for nihao only: ma stays composing after them, and its word
        // 吗 is offered.
        assertEquals("你好ma", host.text());
        assertTrue(host.candidates().contains("吗"));

        tapKeys(DELETE);
        assertEquals("你好m", host.text());

        // a press that the system cancels ends without repeating, and the next key is typed
        int[] b = host.keyBounds(DELETE);
        // Trace: from 你好m, the cancelled press on DELETE still deletes once, leaving 你好, and
        // settling for a second shows that no repeat follows.
        long down = SystemClock.uptimeMillis();
        // b is read as left, top, width, height, so these coordinates are the key's centre.
        host.touch(MotionEvent.ACTION_DOWN, b[0] + b[2] / 2, b[1] + b[3] / 2, down);
        host.touch(MotionEvent.ACTION_CANCEL, b[0] + b[2] / 2, b[1] + b[3] / 2, down);
        host.settle(1000);
        assertEquals("你好", host.text());
        tapLetters("a");
        assertEquals("你好a", host.text());
    }

    @Test
    public void theApostropheKeySeparatesSyllables() {
        start();
        keyboard();
        tapLetters("xian");
        assertEquals("xian", host.text());
        // Two deletes leave xi; the apostrophe then fixes the syllable break, so an starts a new
        // syllable and the text is xi'an rather than xian.
        tapKeys(DELETE, DELETE);
        tapKeys(APOSTROPHE);
        tapLetters("an");
        assertEquals("xi'an", host.text());
    }

    @Test
    public void nineKeyPinyinShowsTheGroupsAboveTheWords() {
        start();
        setting("pinyin_class", "1");
        keyboard();
        assertEquals(ViewMode.NINE_PINYIN, ImeDataInfo.mode);

        tapKeys('6', '4');
        // 6 4 on the keypad spell ni or mi: the first strip holds these groups and the second
        // holds the words of all of them.
        assertTrue(host.strips().get(0).contains("ni"));
        assertTrue(host.strips().get(0).contains("mi"));
        assertTrue(host.strips().get(1).contains("你"));

        // a group picked in the first row keeps only its words
        host.tapCandidate("mi");
        host.settle(1000);
        // Only mi stays composing, and the words row narrows to its words: 米 is in, 你 is out.
        assertEquals("mi", host.text());
        assertTrue(host.strips().get(1).contains("米"));
        assertFalse(host.strips().get(1).contains("你"));
    }

    @Test
    public void turnedToLandscapeNineKeyPinyinPutsItsGroupsInAColumnBesideTheKeys() {
        start();
        setting("pinyin_class", "1");
        keyboard();
        // an editor without the fullscreen text view of landscape input
        host.editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        RuntimeEnvironment.setQualifiers("+land");
        // The new configuration and a restarted input give the landscape nine-key panel.
        host.ime.onConfigurationChanged(host.ime.getResources().getConfiguration());
        host.startInput("com.example.editor");
        assertTrue(host.inputView() instanceof LandNineKeyboardPanel);
        // the keys leave the left fifth to the column
        assertTrue(host.keyBounds('5')[0] >= CallaViewInfo.screenWidth / 5);

        tapKeys('6', '4');
        // In landscape the rows swap: strip 1 is the column of groups, in the order mi, ni, o, and
        // strip 0 holds the words.
        assertEquals(Arrays.asList("mi", "ni", "o"), host.strips().get(1));
        assertTrue(host.strips().get(0).contains("你"));
    }
}
