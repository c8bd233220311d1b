/*
 * Drives CustomDictSetting on an empty symbol.db. rows() reads each list row's text through the
 * adapter, typeAndConfirm fills the current dialog's edit field and presses OK, and rowMenu feeds
 * onContextItemSelected an item whose menu info points at a list position, as a long press would.
 * Item 1 adds, item 2 edits and item 3 deletes after a confirmation. The options menu's add item
 * is disabled at 12 symbols and enabled again after a deletion.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ContextMenu;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** S7: custom symbols added, edited and deleted, at most 12. */
@RunWith(RobolectricTestRunner.class)
public class CustomSymbolsScreenTest {
    private CustomDictSetting screen;

    @Before
    public void install() throws Exception {
        freshSettings();
        // With symbol.db deleted before the screen is built, the list starts with no rows, so the
        // first click hits the empty view.
        app().deleteDatabase("symbol.db");
        screen = Robolectric.buildActivity(CustomDictSetting.class).setup().get();
    }

    private List<String> rows() {
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        return rows;
    }

    private void typeAndConfirm(String text) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(text);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** The context menu's item on a row, as a long press gives it. */
    private void rowMenu(int id, int position) {
        screen.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The position is passed both as the position and as the id, and the view is left
                // null.
                return new AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
    }

    @Test
    public void symbolsAreAddedEditedAndDeleted() {
        screen.findViewById(R.id.custom_dict_empty).performClick();
        idle();
        assertEquals(app().getString(R.string.settings_add_a_word), String.valueOf(org.robolectric.Shadows.shadowOf(dialog()).getTitle()));
        // The entry is stored trimmed: " :-) " shows as ":-)".
        typeAndConfirm(" :-) ");
        rowMenu(1, 0);
        // A new symbol goes to the end: after "^_^" is added, the list reads ":-)", "^_^".
        typeAndConfirm("^_^");
        assertEquals(List.of(":-)", "^_^"), rows());

        rowMenu(2, 0);
        // The edit dialog opens with the row's current text.
        assertEquals(":-)", ((EditText) dialog().findViewById(R.id.edit_text)).getText().toString());
        typeAndConfirm("(^o^)");
        // Editing row 0 does not keep its place: "(^o^)" ends up after "^_^", so an edited symbol
        // moves to the end.
        assertEquals(List.of("^_^", "(^o^)"), rows());

        rowMenu(3, 0);
        AlertDialog confirm = dialog();
        assertEquals(app().getString(R.string.settings_delete_a_word_confirm), message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("(^o^)"), rows());
    }

    @Test
    public void noMoreThan12CanBeAdded() {
        // Adds s1 to s12 through the options menu's item 1, each in its own dialog.
        for (int i = 1; i <= 12; i++) {
            RoboMenuItem add = new RoboMenuItem(1);
            screen.onOptionsItemSelected(add);
            idle();
            typeAndConfirm("s" + i);
        }
        assertEquals(12, rows().size());
        // MenuBuilder is an internal Android class used to give onCreateOptionsMenu a real menu to
        // fill.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(1).isEnabled());
        rowMenu(3, 0);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // onPrepareOptionsMenu must run again after the deletion for the item to reflect the new
        // count of 11.
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(1).isEnabled());
    }
}
