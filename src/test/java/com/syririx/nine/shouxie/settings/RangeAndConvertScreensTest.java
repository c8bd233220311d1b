/*
 * Checks RecognitionRange and OutputConvert for the current recognition language, whose class,
 * range and convert values are keyed by the language name, for example simplified_chinese_range.
 * Class and range are hex strings whose bits are the checked options, and the range screen keeps
 * only the rows that the language's recognition file lists. English has no class list but has an
 * append-space option. One test rewrites the traditional Chinese recognition file and writes the
 * original back in finally; another checks that the two conversion options of the convert value
 * are never set together.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import com.syririx.nine.shouxie.data.CallaData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S3: the recognition range (class and ranges) and the output conversion, as hex masks. */
@RunWith(RobolectricTestRunner.class)
public class RangeAndConvertScreensTest {
    @Before
    public void install() throws Exception {
        freshSettings();
        CallaData.settings.put("recognition_language", "simplified_chinese");
        CallaData.settings.put("simplified_chinese_class", "1002");
        CallaData.settings.put("simplified_chinese_range", "30");
        CallaData.settings.put("simplified_chinese_convert", "0");
    }

    private static boolean checked(ActivityController<? extends android.preference.PreferenceActivity> c, String key) {
        return ((CheckBoxPreference) preference(c.get(), key)).isChecked();
    }

    @Test
    public void theClassAndTheRangesAreSavedInHex() {
        ActivityController<RecognitionRange> c = Robolectric.buildActivity(RecognitionRange.class).setup();
        RecognitionRange r = c.get();
        // Class 1002 is shown as the gbk row checked, and range 30 as digit and upper checked with
        // lower unchecked.
        assertTrue(shownChecked(preference(r, "gbk"), r.getListView()));
        assertTrue(checked(c, "digit"));
        assertTrue(checked(c, "upper"));
        assertFalse(checked(c, "lower"));
        assertNull(r.findPreference("range_4"));   // only the language's ranges stay

        click(r, "all");
        click(r, "lower");
        click(r, "digit");
        c.pause();
        // Clicking all replaces the class value 1002 with 1003.
        assertEquals("1003", stored("simplified_chinese_class"));
        // 0x30 with lower turned on and digit turned off becomes 0x60, so lower is 0x40 and digit
        // is 0x10.
        assertEquals("60", stored("simplified_chinese_range"));
    }

    @Test
    public void englishHasNoClassesButAppendsASpace() {
        CallaData.settings.put("recognition_language", "english");
        CallaData.settings.put("english_range", "700");
        CallaData.settings.put("english_append_space", "false");
        ActivityController<RecognitionRange> c = Robolectric.buildActivity(RecognitionRange.class).setup();
        assertNull(c.get().findPreference("class_list"));
        assertTrue(checked(c, "upper"));
        assertFalse(checked(c, "word"));

        click(c.get(), "append_space");
        click(c.get(), "word");
        // englishSpaceEnabled changes on the click itself, before pause saves anything.
        assertTrue(CallaData.englishSpaceEnabled);
        c.pause();
        assertEquals("true", stored("english_append_space"));
        // Checking word adds 0x4000 to 0x700, giving 4700.
        assertEquals("4700", stored("english_range"));
    }

    @Test
    public void aLanguageWithOneClassAndNoConversionsOpensBothScreens() throws Exception {
        // a class list of one element has no class to choose, and the file offers no conversion
        Path file = Paths.get("/data/data/com.syririx.nine.shouxie/recognition/traditional_chinese/recognition.xml");
        // The original bytes are read first so that finally can write them back even when an
        // assertion fails.
        byte[] shipped = Files.readAllBytes(file);
        Files.write(file, ("<recognition><class_list><big5 code=\"1001\"/></class_list>"
                + "<range_list><digit code=\"10\"/><upper code=\"20\"/></range_list></recognition>").getBytes("UTF-8"));
        try {
            CallaData.settings.put("recognition_language", "traditional_chinese");
            CallaData.settings.put("traditional_chinese_range", "10");
            RecognitionRange r = Robolectric.buildActivity(RecognitionRange.class).setup().get();
            // With a single class there is nothing to choose, so the class category is empty,
            // while the digit row is kept and checked from range 10.
            assertEquals(0, ((PreferenceCategory) preference(r, "class_list")).getPreferenceCount());
            assertTrue(((CheckBoxPreference) preference(r, "digit")).isChecked());
            OutputConvert c = Robolectric.buildActivity(OutputConvert.class).setup().get();
            // The rewritten file lists no conversions, so the conversion category is empty as
            // well.
            assertEquals(0, ((PreferenceCategory) preference(c, "category")).getPreferenceCount());
        } finally {
            Files.write(file, shipped);
        }
    }

    @Test
    public void options1And2OfTheConversionExcludeEachOther() {
        ActivityController<OutputConvert> c = Robolectric.buildActivity(OutputConvert.class).setup();
        click(c.get(), "to_traditional");
        // to_traditional is 1 and to_simplified is 2; checking the second replaces 1 with 2 and
        // unchecks the first, and unchecking it again leaves 0.
        assertEquals("1", CallaData.getSetting("simplified_chinese_convert"));
        click(c.get(), "to_simplified");
        assertFalse(checked(c, "to_traditional"));
        assertEquals("2", CallaData.getSetting("simplified_chinese_convert"));
        click(c.get(), "to_simplified");
        c.pause();
        assertEquals("0", stored("simplified_chinese_convert"));

        // 3 sets both options; at setup the screen keeps to_traditional, clears to_simplified and
        // writes 1 back to memory.
        CallaData.settings.put("simplified_chinese_convert", "3");
        c = Robolectric.buildActivity(OutputConvert.class).setup();
        assertTrue(checked(c, "to_traditional"));
        assertFalse(checked(c, "to_simplified"));
        assertEquals("1", CallaData.getSetting("simplified_chinese_convert"));
    }
}
