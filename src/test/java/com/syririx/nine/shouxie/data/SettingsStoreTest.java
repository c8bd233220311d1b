/*
 * Tests the settings store reached through the calla.db content URI. copyAssets puts settings.xml
 * in place, and restart() clears CallaData.settings and calls init as a new process would. The
 * first run fills the store from settings.xml, saveSettings writes changes, and a later init reads
 * them back. After every row is deleted, init falls back to the values of settings.xml.
 */
package com.syririx.nine.shouxie.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store: calla.db behind CallaContentProvider, seeded from settings.xml. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private static final Uri STORE = Uri.parse("content://com.syririx.nine.shouxie/calla.db");
    private Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(CallaData.copyAssets(app));
        CallaData.settings.clear();
    }

    /** Starts the data layer the way a new process does. */
    private void restart() throws Exception {
        CallaData.settings.clear();
        CallaData.init(app);
    }

    /**
     * Queries the row with this name; moveToFirst fails the assertion, with the name as its
     * message, when no row exists. Column 1 is value because of the projection order, and the
     * cursor is closed by try-with-resources.
     */
    private String stored(String name) {
        try (Cursor c = app.getContentResolver().query(STORE, new String[] { "name", "value" },
                "name=?", new String[] { name }, null)) {
            assertTrue(name, c.moveToFirst());
            return c.getString(1);
        }
    }

    /**
     * Writes the named row directly through the content resolver, so CallaData.settings in memory
     * does not know of the change.
     */
    private void store(String name, String value) {
        ContentValues v = new ContentValues();
        v.put("value", value);
        app.getContentResolver().update(STORE, v, "name=?", new String[] { name });
    }

    @Test
    public void firstRunSeedsTheStoreAndLaterRunsReadBackWhatWasSaved() throws Exception {
        restart();
        assertEquals("interface", stored("interface_directory"));
        assertEquals("5", stored("delay_time"));
        assertEquals("4700", stored("english_range"));
        // ime_version is only checked to be a positive number, so any version written at seeding
        // passes.
        assertTrue(Long.parseLong(stored("ime_version")) > 0);

        // Only what changed is written: a row changed behind CallaData's back stays as it is.
        store("vibrate", "true");
        // delay_time changes in memory while vibrate changed only in the store, so vibrate stays
        // "true" only if the save leaves unchanged rows alone.
        CallaData.settings.put("delay_time", "8");
        CallaData.saveSettings();
        assertEquals("8", stored("delay_time"));
        assertEquals("true", stored("vibrate"));

        restart();
        assertEquals("8", CallaData.getSetting("delay_time"));
        assertEquals("true", CallaData.getSetting("vibrate"));
        assertEquals("simplified_chinese", CallaData.getSetting("recognition_language"));
        assertTrue(CallaData.englishSpaceEnabled);
    }

    @Test
    public void anEmptyStoreGivesTheSettingsOfSettingsXml() throws Exception {
        restart();
        CallaData.settings.put("delay_time", "8");
        CallaData.saveSettings();
        // Deleting with a null selection removes every row, leaving the store empty.
        app.getContentResolver().delete(STORE, null, null);
        restart();
        // "5" is the value of settings.xml, also seen in the first case, not the "8" saved before
        // the delete.
        assertEquals("5", CallaData.getSetting("delay_time"));
    }
}
