/*
 * Checks the input method's start on a fresh install: start() brings the service up on a text
 * field, after which the data folder holds settings.xml, the input_mode setting reads full_screen
 * and a FullScreenPanel is the input view with bounds for both key codes asked for. The second
 * case puts a plain file where the data folder belongs, so creating the service fails and
 * AlertFatalError is started instead.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.settings.AlertFatalError;
import com.syririx.nine.shouxie.view.FullScreenPanel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** I1: the service copies its data, loads its settings and shows its input view for an editor. */
@RunWith(RobolectricTestRunner.class)
public class ImeStartTest extends ImeTestBase {

    @Test
    public void startCopiesDataLoadsSettingsAndShowsTheInputView() {
        start();

        assertTrue(new File(DATA + "/settings.xml").isFile());
        assertEquals("full_screen", CallaData.getSetting("input_mode"));
        assertTrue(host.inputView() instanceof FullScreenPanel);
        assertNotNull(host.keyBounds(16776968));
        assertNotNull(host.keyBounds(16776966));
    }

    @Test
    public void aFailedDataLoadOpensTheFatalErrorScreen() throws Exception {
        // the app's data directory cannot be made: a file stands in its way
        Files.write(new File(DATA).toPath(), new byte[0]);
        // The finally block removes the blocking file even when an assertion fails, so the data
        // folder can be made again afterwards.
        try {
            Robolectric.buildService(CallaIME.class).create();
            // Runs the tasks waiting on the main looper, so an activity start posted during
            // create() is recorded before it is read.
            ShadowLooper.idleMainLooper();

            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AlertFatalError.class.getName(), started.getComponent().getClassName());
        } finally {
            new File(DATA).delete();
        }
    }
}
