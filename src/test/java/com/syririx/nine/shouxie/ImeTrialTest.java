/*
 * Ages the trial by writing a first-run time eleven days back into the setting at settingKeys[34]
 * and saving it, then restarts input. In another package's editor, typed letters leave the text
 * empty and a dialog opens whose OK starts Payment. In the app's own package the same letters are
 * committed and no dialog shows.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.settings.Payment;

import host.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I13: after the ten-day trial, input in other apps is dropped and the expiry dialog opens Payment. */
@RunWith(RobolectricTestRunner.class)
public class ImeTrialTest extends ImeTestBase {

    /** The first run was eleven days ago. */
    private void trialOver() {
        // Eleven days is 11 × 24 × 3600 × 1000 = 950,400,000 ms before now, one day past the ten
        // days of the trial; the L keeps the product in long arithmetic.
        CallaData.settings.put(CallaData.settingKeys[34],
                Long.toString(System.currentTimeMillis() - 11L * 24 * 3600 * 1000));
        CallaData.saveSettings();
    }

    @Test
    public void afterTheTrialInputIsDroppedAndTheDialogOpensPayment() {
        start();
        tapKeys(16776961);
        trialOver();
        // The aged value is saved before this restart, so the new input session sees the ended
        // trial.
        host.startInput("com.example.editor");

        tapLetters("ni");
        assertEquals("", host.text());
        assertNotNull(ImeHost.dialog());
        host.choose("OK");
        host.settle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Payment.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theAppsOwnEditorsStayUsableAfterTheTrial() {
        start();
        tapKeys(16776961);
        trialOver();
        // Only the package differs from the first case: here it is the app's own.
        host.startInput(RuntimeEnvironment.getApplication().getPackageName());

        tapLetters("ni");
        assertEquals("ni", host.text());
        assertTrue(ImeHost.dialog() == null);
    }
}
