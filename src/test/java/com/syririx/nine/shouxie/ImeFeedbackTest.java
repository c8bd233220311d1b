/*
 * Checks that key feedback follows the vibrate and sound_prompt settings. Vibration is read from
 * the Robolectric vibrator shadow, and sound from the IME's soundThreadStarted flag.
 */
package com.syririx.nine.shouxie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I12: key sound and vibration follow the sound_prompt and vibrate settings. */
@RunWith(RobolectricTestRunner.class)
public class ImeFeedbackTest extends ImeTestBase {

    /**
     * Polls the shadow up to 50 times, 20 ms apart, about one second in all, so a vibration that
     * arrives late is still seen; null means no pattern was set.
     */
    private long[] pattern() throws InterruptedException {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < 50 && shadowOf(vibrator).getPattern() == null; i++)
            Thread.sleep(20);
        return shadowOf(vibrator).getPattern();
    }

    @Test
    public void aKeyPressVibratesOnlyWithTheVibrateSetting() throws Exception {
        start();
        tapKeys(16776961);
        tapLetters("a");
        assertNull(pattern());

        setting("vibrate", "true");
        tapLetters("b");
        // In Android's pattern order this is a 1 ms wait, then 80 ms of vibration.
        assertArrayEquals(new long[] { 1, 80 }, pattern());
    }

    @Test
    public void theKeySoundNeedsTheSettingAndANormalRinger() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        start();
        tapKeys(16776961);
        setting("sound_prompt", "true");
        tapLetters("a");
        assertFalse(host.ime.soundThreadStarted);

        // The restart comes after the ringer turns normal; sound_prompt is not set again, so the
        // setting made before the restart still holds.
        host.service.destroy();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        start();
        tapLetters("a");
        assertTrue(host.ime.soundThreadStarted);
    }
}
