/*
 * Checks the interface language, recognition language, input mode and delay screens as reached
 * from the CallaSetting main screen, starting from a known set of saved values. enter clicks a
 * preference on the main screen, pauses it and opens the screen of the given class; leave runs
 * that screen down to destroy and then resumes the main screen. Stored values and main-screen
 * summaries are checked only after leave, so the chooser has finished and the main screen is
 * showing again. Two tests cover the confirmation dialogs that pair English recognition with
 * full-screen input and the writing box with Chinese.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceActivity;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S2: interface language, recognition language, input mode and delay, chosen from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndModeScreensTest {
    private ActivityController<CallaSetting> main;

    @Before
    public void install() throws Exception {
        freshSettings();
        CallaData.settings.put("ui_language", "simplified_chinese");
        CallaData.settings.put("recognition_language", "simplified_chinese");
        CallaData.settings.put("input_mode", "full_screen");
        CallaData.settings.put("delay_time", "5");
        // The values are put in CallaData.settings and then saved before the main screen is built,
        // so every test starts from them.
        CallaData.saveSettings();
        main = Robolectric.buildActivity(CallaSetting.class).setup();
    }

    /** Opens a screen from the main screen. */
    private <T extends PreferenceActivity> ActivityController<T> enter(String key, Class<T> c) {
        click(main.get(), key);
        // The main screen is paused after the click, as it would be when another activity comes to
        // the front, before the chosen screen is opened from it.
        main.pause();
        return open(main.get(), c);
    }

    /** Leaves a screen and comes back to the main screen. */
    private void leave(ActivityController<?> screen) {
        // The screen goes through pause, stop and destroy, as when the user backs out, and only
        // then does the main screen resume.
        screen.pause().stop().destroy();
        main.resume();
    }

    @Test
    public void choicesAreSavedAndShownAsSummaries() {
        ActivityController<UiLanguage> ui = enter("ui_language", UiLanguage.class);
        click(ui.get(), "english");
        // shownChecked checks the row as the list displays it, not only the preference's own
        // state.
        assertTrue(shownChecked(preference(ui.get(), "english"), ui.get().getListView()));
        leave(ui);
        assertEquals("english", stored("ui_language"));
        // The summary is the display text that getUiLanguageValues maps the stored key to.
        assertEquals(CallaData.getUiLanguageValues().getAsString("english"),
                preference(main.get(), "ui_language").getSummary());

        ActivityController<DelayTime> delay = enter("delay_time", DelayTime.class);
        click(delay.get(), "8");
        leave(delay);
        assertEquals("8", stored("delay_time"));
        // The delay is stored as 8 while the summary starts with 0.8, so the stored number is
        // shown divided by ten.
        assertTrue(String.valueOf(preference(main.get(), "delay_time").getSummary()).startsWith("0.8"));

        ActivityController<RecognitionLanguage> language = enter("recognition_language", RecognitionLanguage.class);
        click(language.get(), "japanese");
        leave(language);
        assertEquals("japanese", stored("recognition_language"));
        assertEquals(CallaData.getRecognitionLanguageValues().getAsString("japanese"),
                preference(main.get(), "recognition_language").getSummary());
    }

    @Test
    public void englishInTheWritingBoxAsksFirstAndThenSwitchesToFullScreen() {
        // Changed in memory only, before the recognition screen is opened, so that screen sees the
        // writing box when English is chosen.
        CallaData.settings.put("input_mode", "magic_grid");
        ActivityController<RecognitionLanguage> language = enter("recognition_language", RecognitionLanguage.class);
        click(language.get(), "english");
        AlertDialog confirm = dialog();
        assertEquals(app().getString(R.string.confirm_english), message(confirm));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        // Declining the dialog leaves recognition_language at its starting value.
        assertEquals("simplified_chinese", CallaData.getSetting("recognition_language"));

        click(language.get(), "english");
        // Accepting stores English and also switches input_mode from magic_grid to full_screen.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        leave(language);
        assertEquals("english", stored("recognition_language"));
        assertEquals("full_screen", stored("input_mode"));
    }

    @Test
    public void theWritingBoxForEnglishAsksFirstAndThenSwitchesToChinese() {
        CallaData.settings.put("recognition_language", "english");
        ActivityController<InputMode> mode = enter("input_mode", InputMode.class);
        click(mode.get(), "magic_grid");
        AlertDialog confirm = dialog();
        assertEquals(app().getString(R.string.confirm_magic_grid), message(confirm));
        // Confirming the writing box while recognition is English stores magic_grid and switches
        // recognition back to simplified_chinese.
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shownChecked(preference(mode.get(), "magic_grid"), mode.get().getListView()));
        leave(mode);
        assertEquals("magic_grid", stored("input_mode"));
        assertEquals("simplified_chinese", stored("recognition_language"));

        // With Chinese recognition, choosing full_screen raises no dialog, and the magic_grid row
        // is then shown unchecked.
        CallaData.settings.put("recognition_language", "simplified_chinese");
        mode = enter("input_mode", InputMode.class);
        click(mode.get(), "full_screen");
        assertFalse(shownChecked(preference(mode.get(), "magic_grid"), mode.get().getListView()));
        leave(mode);
        assertEquals("full_screen", stored("input_mode"));
    }
}
