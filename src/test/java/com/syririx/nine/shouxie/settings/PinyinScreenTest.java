/*
 * Checks PinyinSetting, which keeps the keyboard layout in pinyin_class, fuzzy on/off in
 * enable_pinyin_fuzzy, and the fuzzy pairs as one decimal integer with one bit per pair. Some
 * values are compared with stored after pause, others with CallaData.getSetting right after a
 * click, so the test shows which ones reach memory at once. The last step builds a new screen from
 * a mask to check that the bits are read back into the checkboxes.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.syririx.nine.shouxie.data.CallaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S5: keyboard layout, fuzzy pinyin on/off, the 12 fuzzy pairs, enable all / disable all. */
@RunWith(RobolectricTestRunner.class)
public class PinyinScreenTest {
    private ActivityController<PinyinSetting> c;

    @Before
    public void install() throws Exception {
        freshSettings();
        CallaData.settings.put("pinyin_class", "0");
        CallaData.settings.put("enable_pinyin_fuzzy", "false");
        CallaData.settings.put("pinyin_fuzzy", "0");
        c = Robolectric.buildActivity(PinyinSetting.class).setup();
    }

    private boolean checked(String key) {
        return ((CheckBoxPreference) preference(c.get(), key)).isChecked();
    }

    @Test
    public void theKeyboardChoiceIsSavedAtOnceAndShown() {
        click(c.get(), "keyboard_select");
        // Picking item 1 of the dialog stores "1" without a pause, and the summary shows the
        // keyboards array entry at that index.
        pick(dialog(), 1);
        assertEquals("1", stored("pinyin_class"));
        assertEquals(app().getResources().getStringArray(com.syririx.nine.shouxie.R.array.keyboards)[1],
                preference(c.get(), "keyboard_select").getSummary());
    }

    @Test
    public void fuzzyPairsAreBitsOfOneDecimalMask() {
        click(c.get(), "enable_fuzzy");
        click(c.get(), "fuzzy_c_ch");
        click(c.get(), "fuzzy_an_ang");
        c.pause();
        assertEquals("true", stored("enable_pinyin_fuzzy"));
        // c_ch is bit 0x2 and an_ang is bit 0x40, so the saved mask is 66.
        assertEquals(Integer.toString(0x2 | 0x40), stored("pinyin_fuzzy"));

        click(c.get(), "fuzzy_c_ch");
        // Unchecking c_ch clears 0x2 from 66, leaving 64 in memory at once.
        assertEquals("64", CallaData.getSetting("pinyin_fuzzy"));
        click(c.get(), "enable_all");
        assertTrue(checked("fuzzy_k_g"));
        // All 12 pairs set gives 4095, which is 12 one-bits.
        assertEquals("4095", CallaData.getSetting("pinyin_fuzzy"));
        click(c.get(), "disable_all");
        assertFalse(checked("fuzzy_z_zh"));
        assertEquals("0", CallaData.getSetting("pinyin_fuzzy"));

        // 5 is 0x1 | 0x4: the new screen checks z_zh and s_sh and leaves c_ch (0x2) unchecked.
        CallaData.settings.put("pinyin_fuzzy", "5");
        c = Robolectric.buildActivity(PinyinSetting.class).setup();
        assertTrue(checked("fuzzy_z_zh"));
        assertFalse(checked("fuzzy_c_ch"));
        assertTrue(checked("fuzzy_s_sh"));
    }
}
