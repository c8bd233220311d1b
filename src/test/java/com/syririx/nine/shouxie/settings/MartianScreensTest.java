/*
 * Checks that Martian forms entered through the MarsManagement dialog and through the MarsEditor
 * activity reach Recognition.convertToMarsWord. Each test types into the phrase and explanation
 * boxes, clicks submit, runs idle so that the save and its result dialog finish, then checks the
 * dialog's message and the conversion. Pressing the result dialog's positive button starts another
 * entry with emptied boxes. The second test opens MarsEditor twice from the main screen, once to
 * add a form and once to change it.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.Recognition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S8: Martian forms added and changed in MarsManagement and MarsEditor change the conversion. */
@RunWith(RobolectricTestRunner.class)
public class MartianScreensTest {
    @Before
    public void install() throws Exception {
        freshSettings();
    }

    /**
     * Finds the box through a window, so the same helper works for the dialog and for the
     * activity.
     */
    private static void type(android.view.Window w, int id, String text) {
        ((EditText) w.findViewById(id)).setText(text);
    }

    @Test
    public void formsAddedInTheListChangeTheConversion() {
        MarsManagement m = Robolectric.buildActivity(MarsManagement.class).setup().get();
        click(m, m.getPreferenceScreen().getPreference(0));     // mode 0: a character and its form
        AlertDialog edit = dialog();
        type(edit.getWindow(), R.id.marseditor_phrase, "天");
        type(edit.getWindow(), R.id.marseditor_explain, "兲");
        edit.findViewById(R.id.marseditor_submit).performClick();
        idle();
        assertEquals(app().getString(R.string.mars_added), message(dialog()));
        assertEquals("兲", Recognition.convertToMarsWord("天"));

        press(dialog(), AlertDialog.BUTTON_POSITIVE);            // add another: the form comes back empty
        edit = dialog();
        assertEquals("", ((EditText) edit.findViewById(R.id.marseditor_phrase)).getText().toString());
        type(edit.getWindow(), R.id.marseditor_phrase, "天空");
        type(edit.getWindow(), R.id.marseditor_explain, "兲");
        edit.findViewById(R.id.marseditor_submit).performClick();
        idle();
        // A two-character phrase with a one-character form is refused with the mars_bad_phrase
        // message.
        assertEquals(app().getString(R.string.mars_bad_phrase), message(dialog()));
    }

    @Test
    public void theEditorChangesACharactersForm() {
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        // mars_add_char and mars_edit_char each open MarsEditor from the main screen; the add step
        // must finish first so the edit step has a form to load.
        click(main, "mars_add_char");
        MarsEditor add = open(main, MarsEditor.class).get();
        type(add.getWindow(), R.id.marseditor_phrase, "地");
        type(add.getWindow(), R.id.marseditor_explain, "坔");
        add.findViewById(R.id.marseditor_submit).performClick();
        idle();
        assertEquals(app().getString(R.string.mars_added), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);            // add another: both boxes empty
        assertEquals("", ((EditText) add.findViewById(R.id.marseditor_phrase)).getText().toString());
        assertEquals("", ((EditText) add.findViewById(R.id.marseditor_explain)).getText().toString());

        click(main, "mars_edit_char");
        MarsEditor change = open(main, MarsEditor.class).get();
        type(change.getWindow(), R.id.marseditor_phrase, "地");
        // Typing the phrase alone fills the explanation box with the form saved by the add step.
        assertEquals("坔", ((EditText) change.findViewById(R.id.marseditor_explain)).getText().toString());
        type(change.getWindow(), R.id.marseditor_explain, "埊");
        change.findViewById(R.id.marseditor_submit).performClick();
        idle();
        // No result dialog is checked here; only the conversion must now use the changed form.
        assertEquals("埊", Recognition.convertToMarsWord("地"));
    }
}
