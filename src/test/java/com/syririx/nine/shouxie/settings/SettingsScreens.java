package com.syririx.nine.shouxie.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.net.BindException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.CallaServer;

/** What the settings tests do the way a user and Android do it: start screens, click, answer dialogs. */
public final class SettingsScreens {
    static final Uri STORE = Uri.parse("content://com.syririx.nine.shouxie/calla.db");
    /** The port of the dictionary and feedback servers in strings_settings.xml. */
    static final int PORT = 18731;
    /** The dictionary files the stand-in server serves. */
    static final Path DICTIONARIES = Paths.get("stubs/server/dict");

    private SettingsScreens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The data files in place and the settings read from the store, as a new process has them. */
    public static void freshSettings() throws Exception {
        assertTrue(CallaData.copyAssets(app()));
        CallaData.initialized = true;
        CallaData.settings.clear();
        CallaData.init(app());
    }

    /** A value as the settings store holds it. */
    public static String stored(String name) {
        try (Cursor c = app().getContentResolver().query(STORE, new String[] { "name", "value" },
                "name=?", new String[] { name }, null)) {
            assertTrue(name, c.moveToFirst());
            return c.getString(1);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while a worker thread reports back, until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static Preference preference(PreferenceActivity a, String key) {
        Preference p = a.findPreference(key);
        assertNotNull(key, p);
        return p;
    }

    /** Clicks a preference through the screen's list, as a tap does. */
    public static void click(PreferenceActivity a, String key) {
        click(a, preference(a, key));
    }

    public static void click(PreferenceActivity a, Preference p) {
        ListView list = a.getListView();
        Adapter root = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < root.getCount(); i++) {
            if (root.getItem(i) == p) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), root.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not on the screen: " + p.getTitle());
    }

    /** Starts the Activity the screen asked for, with the Intent it gave. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** The dialog on top. */
    public static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        return (AlertDialog) d;
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    public static void press(AlertDialog d, int which) {
        assertTrue(d.getButton(which).performClick());
        idle();
    }

    /** Taps an item of the dialog's list. */
    public static void pick(AlertDialog d, int position) {
        ListView list = d.getListView();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Whether a single-choice row shows as checked. */
    public static boolean shownChecked(Preference p, ListView parent) {
        ImageView mark = (ImageView) p.getView(null, parent).findViewById(R.id.checkbox);
        int[] state = mark.getDrawableState();
        return Arrays.stream(state).anyMatch(s -> s == android.R.attr.state_checked);
    }

    /**
     * The stand-in dictionary and feedback server (stubs/server) on the port the app's server strings
     * name, serving stubs/server/dict and storing feedback in feedbackDir; log gets each request.
     * Stop it when done.
     */
    public static CallaServer serve(Path feedbackDir, Consumer<String> log) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return new CallaServer(PORT, DICTIONARIES, feedbackDir, log);
            } catch (BindException e) {
                if (tries > 100)
                    throw e;
                Thread.sleep(100);
            }
        }
    }
}
