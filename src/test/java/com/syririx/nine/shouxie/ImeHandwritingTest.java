package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.StrokeData;
import com.syririx.nine.shouxie.data.StrokeData.StrokeType;
import com.syririx.nine.shouxie.view.CallaViewInfo;
import com.syririx.nine.shouxie.view.FullScreenPanel;
import com.syririx.nine.shouxie.view.MagicGridPanel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I2, I3: handwriting over the screen and in the magic grid's box. */
@RunWith(RobolectricTestRunner.class)
public class ImeHandwritingTest extends ImeTestBase {

    /** 十: a horizontal stroke, then a vertical one before the pause ends. */
    private void writeTen(int top) {
        host.stroke(40, top + 80, 200, top + 80);
        host.stroke(120, top, 120, top + 160);
        host.settle(1000);
    }

    /** A gesture as the gesture help draws it, moved up into the writing area. */
    private void gesture(StrokeType type) {
        short[] p = StrokeData.pointsFor(type);
        int n = 0;
        while (p[n] != -1)
            n += 2;
        int[] xy = new int[n];
        for (int i = 0; i < n; i += 2) {
            xy[i] = p[i];
            xy[i + 1] = p[i + 1] - 330;
        }
        host.stroke(xy);
        host.settle(1000);
    }

    @Test
    public void fullScreenWritingCommitsTheFirstCandidateAndATapReplacesIt() {
        start();
        assertTrue(host.inputView() instanceof FullScreenPanel);

        writeTen(-300);
        assertEquals("十", host.text());
        assertEquals("十", host.strips().get(host.strips().size() - 1).get(0));

        // the panel's strip: candidate cells of at least a key height + 10 from the left
        String second = host.strips().get(host.strips().size() - 1).get(1);
        int cell = CallaViewInfo.keyHeight + 10;
        host.tap(cell + cell / 2, CallaViewInfo.keyHeight / 2);
        host.settle(1000);
        assertEquals(second, host.text());
    }

    @Test
    public void singleStrokeGesturesActOnTheEditor() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        writeTen(-300);
        gesture(StrokeType.SPACE);
        gesture(StrokeType.ENTER);
        assertEquals("十 \n", host.text());
        gesture(StrokeType.BACKSPACE);
        assertEquals("十 ", host.text());

        // the menu gestures: select all, cut, then paste twice
        gesture(StrokeType.SELECTALL);
        gesture(StrokeType.CUT);
        assertEquals("", host.text());
        gesture(StrokeType.PASTE);
        gesture(StrokeType.PASTE);
        assertEquals("十 十 ", host.text());
    }

    @Test
    public void theMagicGridRecognisesWhatIsWrittenInItsBox() {
        start();
        setting("input_mode", "magic_grid");
        assertTrue(host.inputView() instanceof MagicGridPanel);
        // the recogniser's writing area is the box: the full width, three key heights
        assertEquals(CallaViewInfo.screenWidth, ImeDataInfo.width);
        assertEquals(CallaViewInfo.keyHeight * 3, ImeDataInfo.height);

        writeTen(10);
        assertEquals("十", host.text());
        assertEquals(Arrays.asList("十"), host.strips().get(host.strips().size() - 1).subList(0, 1));
    }

    @Test
    public void englishIsWrittenInFullScreenEvenWithTheGridChosen() {
        start();
        setting("recognition_language", "english");
        setting("input_mode", "magic_grid");

        assertEquals(ViewMode.FULL_SCREEN, ImeDataInfo.mode);
        assertTrue(host.inputView() instanceof FullScreenPanel);
    }
}
