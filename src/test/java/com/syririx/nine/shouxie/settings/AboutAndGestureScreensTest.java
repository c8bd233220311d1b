/*
 * Opens screens from a CallaSetting built fresh for each case. About's name, web and title must
 * match the values CallaData gives for that screen. GestureShower's space button, once clicked,
 * shows a dialog and draws its stroke into gestureBitmap. The drawing is checked by counting
 * reddish pixels after 50 ms of main-looper time, and the dialog must be gone after five more
 * seconds.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S12 About shows the interface data; S9 a gesture button animates its stroke with the pen. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndGestureScreensTest {
    private CallaSetting main;

    @Before
    public void install() throws Exception {
        freshSettings();
        main = Robolectric.buildActivity(CallaSetting.class).setup().get();
    }

    @Test
    public void aboutShowsTheInterfaceData() {
        click(main, "about");
        About about = open(main, About.class).get();
        assertEquals(CallaData.getAboutValues().getAsString("name"),
                ((TextView) about.findViewById(R.id.application_name)).getText().toString());
        assertEquals(CallaData.getAboutValues().getAsString("web"),
                ((TextView) about.findViewById(R.id.application_web)).getText().toString());
        assertEquals(CallaData.getEntryValues().getAsString("about"), about.getTitle());
    }

    @Test
    public void aGestureButtonDrawsItsStroke() {
        // The colour is set before the screen opens, so the stroke is drawn with it; the pixel
        // count below looks for red.
        CallaData.settings.put("stroke_color", "1");
        click(main, "gesture_shower");
        GestureShower shower = open(main, GestureShower.class).get();
        Button space = (Button) shower.findViewById(R.id.gesture_shower_stroke_space);
        assertEquals(CallaData.getGestureShowerValues().getAsString("space"), space.getText().toString());

        space.performClick();
        assertTrue(shower.dialog.isShowing());
        // idleFor runs the main-looper tasks due within 50 ms, so part of the stroke has been
        // drawn when the bitmap is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Bitmap drawn = shower.gestureBitmap;
        assertNotNull(drawn);
        int red = 0;
        // A pixel counts when its red channel is above 180 and green below 80, with blue
        // unchecked; more than 20 are required, so a few stray pixels do not pass.
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = 0; x < drawn.getWidth(); x++)
                if (Color.red(drawn.getPixel(x, y)) > 180 && Color.green(drawn.getPixel(x, y)) < 80)
                    red++;
        assertTrue(red > 20);
        // After five more seconds of looper time, the dialog must have closed on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shower.dialog.isShowing());
    }
}
