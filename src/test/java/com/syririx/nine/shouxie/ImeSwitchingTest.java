/*
 * Drives mode changes through the ImeHost harness. A long hold opens a chooser whose entry sets
 * ImeDataInfo.mode, and an OK prompt saves full_screen and swaps the input view. A key in full
 * screen changes the recognition_language setting, and the more button of the candidate row opens
 * a WordsContainer page whose third cell is tapped. Each action is followed by settle, so posted
 * work has run before the asserts.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.view.CallaViewInfo;
import com.syririx.nine.shouxie.view.FullScreenPanel;
import com.syririx.nine.shouxie.view.WordsContainer;

import host.ImeHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** I9: switching modes: the chooser, the mode keys, the prompt, the language key, the list page. */
@RunWith(RobolectricTestRunner.class)
public class ImeSwitchingTest extends ImeTestBase {

    @Test
    public void theInputModeListSwitchesToTheChosenMode() {
        start();
        // The key is held for 1000 and then settle(500) gives the long-press work time to show the
        // chooser before the static ImeHost.dialog() is read.
        host.holdKey(16776960, 1000);
        host.settle(500);
        assertNotNull(ImeHost.dialog());
        host.choose("Nine-key pinyin");
        host.settle(1000);

        assertEquals(ViewMode.NINE_PINYIN, ImeDataInfo.mode);
        // After the switch, the nine-key layout is shown, so the key '5' has bounds.
        assertNotNull(host.keyBounds('5'));
    }

    @Test
    public void theGridPromptSwitchesToFullScreenHandwriting() {
        start();
        // setting() restarts input in magic_grid, so the next key tap lands on that mode's view,
        // where the OK prompt appears.
        setting("input_mode", "magic_grid");
        tapKeys(16776966);
        host.choose("OK");
        host.settle(1000);

        assertEquals(ViewMode.FULL_SCREEN, ImeDataInfo.mode);
        assertEquals("full_screen", CallaData.getSetting("input_mode"));
        assertTrue(host.inputView() instanceof FullScreenPanel);
    }

    @Test
    public void theLanguageKeyOfFullScreenMovesToTheNextRecognitionLanguage() {
        start();
        // Only a change is checked, not which language follows, so the check holds for whatever
        // languages the data offers.
        String before = CallaData.getSetting("recognition_language");
        tapKeys(16776966);
        assertNotEquals(before, CallaData.getSetting("recognition_language"));
    }

    @Test
    public void theMoreButtonOpensThePageOfAllCandidates() {
        start();
        // The key code and the letter n fill the candidate row before the more button is looked
        // for.
        tapKeys(16776961);
        tapLetters("n");
        // the button at the end of the candidate row (the row of pinyin groups is hidden)
        android.view.ViewGroup rows = (android.view.ViewGroup) host.candidatesView();
        View more = rows.getChildAt(1).findViewById(R.id.ime_words_row_button);
        host.tapView(more);
        host.settle(1000);

        View page = host.inputView().findViewById(R.id.popup_layout);
        assertTrue(page instanceof WordsContainer && page.isShown());
        // a later cell of the page: the third
        List<String> cells = host.strips().get(host.strips().size() - 1);
        // cellRects is a private list read by reflection, and its rectangles are in the page's own
        // coordinates.
        Rect cell = ReflectionHelpers.<List<Rect>>getField(page, "cellRects").get(2);
        // host.tap takes coordinates in the input view, so the page's window offset from the input
        // view is added to the cell centre; e.g. page at (0, 300), input view at (0, 200) and cell
        // centre (150, 40) give a tap at (150, 140).
        int[] at = new int[2], in = new int[2];
        page.getLocationInWindow(at);
        host.inputView().getLocationInWindow(in);
        host.tap(at[0] - in[0] + cell.centerX(), at[1] - in[1] + cell.centerY());
        host.settle(1000);
        assertEquals(cells.get(2), host.text());
    }
}
