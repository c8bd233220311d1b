/*
 * Fills an about screen from settings data each time the activity resumes: after
 * CallaData.loadSettings, the title comes from an entry value when one exists, and five text views
 * are filled from the about values by position.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

public class About extends Activity {
    /**
     * Order matters: keys[i] fills the i-th view built in onResume, so both lists must keep the
     * same length and order.
     */
    private static final String[] keys = {
            "name", "version", "copyright", "phone", "web"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
    }

    @Override
    protected void onResume() {
        CallaData.loadSettings();
        if (CallaData.getEntryValues() != null
                && CallaData.entryValues.containsKey(CallaData.xmlTags[15]))
            setTitle(CallaData.entryValues.getAsString(CallaData.xmlTags[15]));

        if (CallaData.getAboutValues() == null)
            Log.e("About", "Not find any about information.");
        else {
            TextView[] views = {
                    (TextView)findViewById(R.id.application_name),
                    (TextView)findViewById(R.id.application_name2),
                    (TextView)findViewById(R.id.application_copyright),
                    (TextView)findViewById(R.id.application_phone),
                    (TextView)findViewById(R.id.application_web)
            };

            for (int i = 0; i < views.length; i++) {
                // A key missing from the about values leaves that view with its layout text; when
                // there are no about values at all, only an error is logged.
                if (CallaData.aboutValues.containsKey(keys[i]))
                    views[i].setText(CallaData.aboutValues.getAsString(keys[i]));
            }
        }

        super.onResume();
    }
}
