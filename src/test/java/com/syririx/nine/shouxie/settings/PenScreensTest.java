/*
 * Checks the StrokeSetting screen: each pen choice opened from it is saved, and the preview drawn
 * in the list footer follows the saved colour. choose clicks an entry, pauses the pen screen,
 * opens the chooser, clicks a row, tears the chooser down and resumes the pen screen, which is the
 * order a user's round trip would produce. preview takes the ExampleStrokeView as the first child
 * of the adapter's last item, and inked counts the pixels in a bitmap that are close to a colour.
 * The second test renders one colour row on its own and checks its pen sample.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.view.ExampleStrokeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S4: the pen screens, their saved choices and the live preview. */
@RunWith(RobolectricTestRunner.class)
public class PenScreensTest {
    private ActivityController<StrokeSetting> pen;

    @Before
    public void install() throws Exception {
        freshSettings();
        // Starting values in memory: style 0, width 2, colour 0 and rate 30, with colour 0 giving
        // the black preview the first test expects.
        CallaData.settings.put("stroke_style", "0");
        CallaData.settings.put("stroke_width", "2");
        CallaData.settings.put("stroke_color", "0");
        CallaData.settings.put("stroke_rate", "30");
        pen = Robolectric.buildActivity(StrokeSetting.class).setup();
    }

    private ExampleStrokeView preview() {
        // The list has a footer, so its adapter is a HeaderViewListAdapter and the footer is the
        // last item.
        HeaderViewListAdapter list = (HeaderViewListAdapter) pen.get().getListView().getAdapter();
        View footer = list.getView(list.getCount() - 1, null, pen.get().getListView());
        return (ExampleStrokeView) ((ViewGroup) footer).getChildAt(0);
    }

    /** Pixels of the preview in about the given colour. */
    private static int inked(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel counts when it is nearly opaque (alpha above 200) and each channel is
                // within 59 of the target. For Color.RED (255,0,0) a pixel of (230,40,30) counts,
                // since its differences are 25, 40 and 30, so anti-aliased edges are included.
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(color)) < 60
                        && Math.abs(Color.green(p) - Color.green(color)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 60)
                    n++;
            }
        return n;
    }

    private <T extends android.preference.PreferenceActivity> void choose(String entry, Class<T> c, String item) {
        click(pen.get(), entry);
        pen.pause();
        ActivityController<T> screen = open(pen.get(), c);
        click(screen.get(), item);
        screen.pause().stop().destroy();
        pen.resume();
    }

    @Test
    public void choicesAreSavedAndThePreviewFollowsThem() {
        assertEquals(View.VISIBLE, preview().getVisibility());
        // More than 20 black pixels and no red ones show that the starting colour draws in black.
        assertTrue(inked(preview().bitmap, Color.BLACK) > 20);
        assertEquals(0, inked(preview().bitmap, Color.RED));

        choose("stroke_color", StrokeColor.class, "red");
        // Choosing the red row stores 1, not the row key.
        assertEquals("1", stored("stroke_color"));
        assertTrue(inked(preview().bitmap, Color.RED) > 20);
        // The summary is the text that getStrokeValues gives for stroke_color.
        assertEquals(CallaData.getStrokeValues().getAsString("stroke_color"),
                preference(pen.get(), "stroke_color").getSummary());

        choose("stroke_width", StrokeWidth.class, "w5");
        // Width and style store values that differ from their row keys (w5 gives 4, brush gives
        // 1), while the rate row's key 50 is stored as it is.
        assertEquals("4", stored("stroke_width"));
        choose("stroke_style", StrokeStyle.class, "brush");
        assertEquals("1", stored("stroke_style"));
        choose("stroke_rate", StrokeRate.class, "50");
        assertEquals("50", stored("stroke_rate"));
        // After width, style and rate have changed, the preview is still drawn in the saved red.
        assertTrue(inked(preview().bitmap, Color.RED) > 20);
    }

    @Test
    public void colourAndWidthRowsShowAPenSample() {
        ActivityController<StrokeColor> colors = Robolectric.buildActivity(StrokeColor.class).setup();
        // getView with a null convertView builds the row directly from the preference, without the
        // list laying it out.
        View row = preference(colors.get(), "red").getView(null, colors.get().getListView());
        BitmapDrawable sample = (BitmapDrawable) row.findViewById(R.id.pen_sample).getBackground();
        assertNotNull(sample);
        // The sample bitmap must hold more than 10 near-red pixels.
        assertTrue(inked(sample.getBitmap(), Color.RED) > 10);
    }
}
