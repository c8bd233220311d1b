/*
 * Checks what follows a commit: the words offered next, the conversion of what is committed, and
 * Martian word replacement. Each test starts the service, writes or types, settles and then reads
 * the editor text and candidates from host.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syririx.nine.shouxie.data.Recognition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I10: association after a commit, output conversion and Martian words. */
@RunWith(RobolectricTestRunner.class)
public class ImeAfterCommitTest extends ImeTestBase {

    /** 个: left-falling, right-falling, vertical. */
    private void writeGe() {
        // Negative y, as in the full-screen handwriting tests, so the three strokes land in the
        // writing area over the screen.
        host.stroke(150, -320, 90, -260);
        host.stroke(150, -320, 210, -260);
        host.stroke(150, -270, 150, -140);
        host.settle(1000);
    }

    @Test
    public void aCommitIsFollowedByItsAssociatedWords() {
        start();
        // 16776961, named KEYBOARD in the pinyin test, leaves handwriting for the keyboard that wo
        // is typed on.
        tapKeys(16776961);
        tapLetters("wo");
        host.tapCandidate("我");
        host.settle(1000);
        assertEquals("我", host.text());
        // Once 我 is committed, the strip holds its associated words, 们 among them, and picking one
        // appends it: 我 becomes 我们.
        assertTrue(host.candidates().contains("们"));

        host.tapCandidate("们");
        host.settle(1000);
        assertEquals("我们", host.text());
    }

    @Test
    public void aLetterWrittenInEnglishIsCompletedToWords() {
        start();
        setting("recognition_language", "english");
        host.stroke(120, -300, 120, -140);                     // l
        host.settle(1000);
        // A single written letter commits with a trailing space, "l ", and the strip offers
        // completions; picking look leaves "look ".
        assertEquals("l ", host.text());
        assertTrue(host.candidates().contains("look"));

        host.tapCandidate("look");
        host.settle(1000);
        assertEquals("look ", host.text());
    }

    @Test
    public void outputConversionChangesWhatIsCommitted() {
        start();
        writeGe();
        assertEquals("个", host.text());

        // simplified to traditional, taken up when handwriting loads its recogniser again
        setting("simplified_chinese_convert", "1");
        writeGe();
        assertEquals("个個", host.text());
    }

    @Test
    public void martianWordsReplaceWhatIsCommittedWhenSwitchedOn() {
        start();
        Recognition.addMarsWord("个", "箇");
        setting("martian_language", "true");
        writeGe();
        assertEquals("箇", host.text());
    }
}
