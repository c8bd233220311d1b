/*
 * Shows a gesture help screen whose texts come from CallaData.gestureShowerValues, with nine
 * buttons for stroke gestures that share one StrokeKeyListener. onCreate prepares a Dialog holding
 * a GestureShowerView sized from the display's short side, and onPause dismisses it.
 * CallaData.gestureShowing is set true in onResume and false in onPause, and gestureIndex is reset
 * to 0 on each resume. Any touch that reaches the activity itself closes the screen.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

public class GestureShower extends Activity {
    int[] dirtyRect = new int[4], gesturePixels;
    GestureShowerView gestureView;
    Bitmap gestureBitmap;
    /**
     * Static, so these values are shared by every instance and outlive any one activity.
     */
    static short[] strokePoints;
    /**
     * Indices 0 and 1 fill the introduction and gesture labels; indices 2 to 10 match the button
     * array in onResume, so button i uses key i + 2, e.g. button 0 uses "space".
     */
    static final String[] gestureKeys = {
        "base_gesture", "extend_gesture", "space", "tab", "backspace",
        "enter", "copy", "paste", "cut", "undo", "select_all"
    };
    static int gestureIndex, offsetX = 0, offsetY = 0;
    Dialog dialog;
    int lastWidth, lastHeight;

    private View.OnClickListener buttonClickListener;

    Handler handler;

    /**
     * Listener and handler are made at construction, so they exist before onCreate runs.
     */
    public GestureShower() {
        buttonClickListener = new StrokeKeyListener(this);
        handler = new GestureDrawHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_shower);

        dialog = new Dialog(this);
        Window dialogWindow = dialog.getWindow();

        Display dialogDisplay = dialogWindow.getWindowManager().getDefaultDisplay();
        int dialogWidth = dialogDisplay.getWidth();
        int dialogHeight = dialogDisplay.getHeight();
        int shortSide = (dialogWidth > dialogHeight ? dialogHeight : dialogWidth);

        gestureView = new GestureShowerView(this, this);

        RelativeLayout rlLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                                                    LayoutParams.FILL_PARENT,
                                                    LayoutParams.FILL_PARENT);
        rlLayout.addView(gestureView, rlParams);

        dialog.setContentView(rlLayout, rlParams);

        // Portrait 480x800 gives shortSide 480 and a window of full width by 500 pixels; landscape
        // 800x480 gives a window 480 pixels wide by full height.
        if (dialogWidth < dialogHeight)
            dialogWindow.setLayout(LayoutParams.FILL_PARENT, shortSide + 20);
        else
            dialogWindow.setLayout(shortSide, LayoutParams.FILL_PARENT);

        dialog.setOnDismissListener(new GestureDismissListener(this));
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed whether or not it is showing, and gestureShowing is cleared to
        // match the true set in onResume.
        dialog.dismiss();
        CallaData.gestureShowing = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        CallaData.loadSettings();
        if (CallaData.getEntryValues() != null
                && CallaData.entryValues.containsKey(CallaData.xmlTags[13]))
            setTitle(CallaData.entryValues.getAsString(CallaData.xmlTags[13]));

        if (CallaData.getGestureShowerValues() == null)
            Log.e("GestureShower", "Not find any gesture title information.");

        TextView introduction = (TextView)findViewById(R.id.gesture_shower_introduction);
        TextView gestures = (TextView)findViewById(R.id.gesture_shower_gesture);

        if (CallaData.gestureShowerValues != null) {
            if (CallaData.gestureShowerValues.containsKey(gestureKeys[0]))
                introduction.setText(CallaData.gestureShowerValues.getAsString(gestureKeys[0]));
            if (CallaData.gestureShowerValues.containsKey(gestureKeys[1]))
                gestures.setText(CallaData.gestureShowerValues.getAsString(gestureKeys[1]));
        }

        Button[] buttons = {
                (Button)findViewById(R.id.gesture_shower_stroke_space),
                (Button)findViewById(R.id.gesture_shower_stroke_tab),
                (Button)findViewById(R.id.gesture_shower_stroke_backspace),
                (Button)findViewById(R.id.gesture_shower_stroke_enter),
                (Button)findViewById(R.id.gesture_shower_stroke_copy),
                (Button)findViewById(R.id.gesture_shower_stroke_paste),
                (Button)findViewById(R.id.gesture_shower_stroke_cut),
                (Button)findViewById(R.id.gesture_shower_stroke_undo),
                (Button)findViewById(R.id.gesture_shower_stroke_select_all)
        };
        int i = 0;
        // Each of the nine buttons gets the shared listener even when it has no text value;
        // gestureKeys[i + 2] keeps button i and its key aligned.
        while (i < 9) {
            if (CallaData.gestureShowerValues != null
                    && CallaData.gestureShowerValues.containsKey(gestureKeys[i + 2]))
                buttons[i].setText(CallaData.gestureShowerValues.getAsString(gestureKeys[i + 2]));
            buttons[i].setOnClickListener(buttonClickListener);
            ++i;
        }
        // gestureIndex is static, so it is reset on every resume rather than kept from an earlier
        // visit.
        gestureIndex = 0;

        CallaData.gestureShowing = true;

        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches that reach the activity, such as a tap outside the buttons, finish it on the
        // first event; returning false marks the event as not consumed.
        finish();
        return false;
    }
}
