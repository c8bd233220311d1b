/*
 * Exercises CallaSetting with the SettingsScreens helpers. Preset values show as a switch state
 * and the delay summary, clicked switches reach the calla.db store once the activity pauses, and
 * two entries open UiLanguage and MarsEditor. The last case leaves a folder where settings.xml
 * belongs and empties the store, so loading fails. The settings screen then shows the data error
 * and finishes, and the service starts AlertFatalError.
 */
package com.syririx.nine.shouxie;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.settings.AlertFatalError;
import com.syririx.nine.shouxie.settings.MarsEditor;
import com.syririx.nine.shouxie.settings.UiLanguage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S1 and S13: the launcher screen CallaSetting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainScreenTest {
    @Before
    public void install() throws Exception {
        freshSettings();
    }

    @Test
    public void switchesAreSavedToTheStoreAndEntriesOpenTheirScreens() {
        CallaData.settings.put("sound_prompt", "false");
        CallaData.settings.put("martian_language", "false");
        // A delay_time of 5 gives a summary starting "0.5", so the stored number is shown at a
        // tenth of its value.
        CallaData.settings.put("delay_time", "5");
        ActivityController<CallaSetting> c = Robolectric.buildActivity(CallaSetting.class).setup();
        CallaSetting s = c.get();
        assertFalse(((CheckBoxPreference) preference(s, "sound_prompt")).isChecked());
        assertTrue(String.valueOf(preference(s, "delay_time").getSummary()).startsWith("0.5"));

        click(s, "sound_prompt");
        click(s, "martian_language");
        // The store is read only after pause(), and the clicked values are expected to be written
        // by then.
        c.pause();
        assertEquals("true", stored("sound_prompt"));
        assertEquals("true", stored("martian_language"));

        click(s, "ui_language");
        assertNotNull(open(s, UiLanguage.class).get().getPreferenceScreen());
        click(s, "mars_add_phrase");
        assertEquals(app().getString(R.string.mars_add_phrase), open(s, MarsEditor.class).get().getTitle());
    }

    @Test
    public void registerIsOfferedWhileUnregistered() {
        CallaData.dataStatus = 1;
        CallaSetting s = Robolectric.buildActivity(CallaSetting.class).setup().get();
        assertNotNull(s.findPreference("register"));
    }

    @Test
    public void dataFilesThatCannotBeWrittenStopTheSettingsAndTheInputMethod() throws Exception {
        File blocked = new File("/data/data/com.syririx.nine.shouxie/settings.xml");
        File aside = new File("/data/data/com.syririx.nine.shouxie/settings.aside");
        // The real settings.xml is moved aside, and a folder of the same name takes its place; the
        // finally block brings the file back.
        assertTrue(blocked.renameTo(aside));
        assertTrue(blocked.mkdir());
        // Clearing initialized makes the next screen or service load the data again instead of
        // using what is in memory.
        CallaData.initialized = false;
        // a fresh install: the store holds no values and nothing is loaded
        ContentValues none = new ContentValues();
        // An update with a null value and no selection clears the value column of every row in the
        // store.
        none.putNull("value");
        app().getContentResolver().update(Uri.parse("content://com.syririx.nine.shouxie/calla.db"), none, null, null);
        CallaData.settings.clear();
        try {
            ActivityController<CallaSetting> c = Robolectric.buildActivity(CallaSetting.class).setup();
            AlertDialog d = dialog();
            assertEquals(app().getString(R.string.data_init_failed), message(d));
            press(d, AlertDialog.BUTTON_NEGATIVE);
            assertTrue(c.get().isFinishing());

            Robolectric.buildService(CallaIME.class).create();
            idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(AlertFatalError.class.getName(), started.getComponent().getClassName());
            // The started intent is passed on, so AlertFatalError is built as the service launched
            // it.
            AlertFatalError error = Robolectric.buildActivity(AlertFatalError.class, started).setup().get();
            assertEquals(app().getString(R.string.caller_error_title), error.getTitle());
        } finally {
            // The folder is removed, the file moved back and the data marked loaded, so later
            // cases find settings.xml as before even after a failed assertion.
            blocked.delete();
            aside.renameTo(blocked);
            CallaData.initialized = true;
        }
    }
}
