/*
 * Shows a fixed error title and message, both taken from string resources, in a single TextView
 * that is the whole content of the activity.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;

public class AlertFatalError extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView errorInfo = new TextView(this);
        errorInfo.setText(this.getResources().getString(R.string.caller_error_message));
        setContentView(errorInfo);
        setTitle(this.getResources().getString(R.string.caller_error_title));
    }
}
