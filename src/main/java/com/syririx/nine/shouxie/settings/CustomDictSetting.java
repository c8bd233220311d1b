/*
 * Lets the user list, add, edit and delete the words of a custom dictionary. onStart opens a
 * DictionaryDB and a cursor over all words that backs the list, and onStop closes both, so the
 * cursor is usable only while the activity is started. A tap or a long press opens a row's context
 * menu; the chosen action stores the word in editingWord or wordToDelete and shows either the
 * managed edit dialog or a delete confirmation. saveWord and deleteSelectedWord change the table
 * and requery the cursor, and adding is turned off once 12 words exist.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.DictionaryDB;

public class CustomDictSetting extends ListActivity {
    /**
     * editingWord is null while adding and holds the original word while editing; the dialog title
     * and initial text are taken from it. wordToDelete keeps the word chosen for deletion until it
     * is confirmed.
     */
    String wordToDelete, editingWord;
    Cursor cursor;
    DictionaryDB dictDB;
    private ListView listView;
    private Dialog dialog;
    LayoutInflater inflater;

    /**
     * Moves the shared cursor, so its previous position is lost; the position fits because the
     * list adapter is built on this same cursor.
     */
    String getWordAt(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("word"));
    }

    // Replaces the word being edited (if any) with the given one.
    void saveWord(String word) {
        // Example: editing "cat" and saving "cat" returns at once; editing "cat" and saving "dog"
        // deletes cat and then inserts dog; editing "cat" and saving an empty string only deletes
        // cat.
        if (editingWord != null) {
            if (editingWord.equals(word))
                return;
            dictDB.deleteWord(editingWord);
        }
        // Empty input is never inserted, so adding with an empty field changes nothing but still
        // requeries.
        if (word.length() > 0) {
            SQLiteDatabase db = dictDB.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("word", word);
            db.insert("dictionary", null, values);
        }
        cursor.requery();
    }

    void showEditDialog(String word) {
        // editingWord must be set before showDialog, because the managed dialog is built once in
        // onCreateDialog and then refreshed from editingWord in onPrepareDialog on every show.
        editingWord = word;
        showDialog(0);
    }

    void deleteSelectedWord() {
        if (wordToDelete != null) {
            dictDB.deleteWord(wordToDelete);
            cursor.requery();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        ContextMenuInfo menuInfo = item.getMenuInfo();
        if (!(menuInfo instanceof AdapterContextMenuInfo))
            result = false;
        else {
            // The pressed row is read first; add (1) then clears it through showEditDialog(null),
            // edit (2) keeps it, and delete (3) moves it to wordToDelete and clears editingWord.
            editingWord = getWordAt(((AdapterContextMenuInfo)menuInfo).position);
            switch (item.getItemId()) {
                case 1: {
                    showEditDialog(null);
                    break;
                }
                case 2: {
                    showEditDialog(editingWord);
                    break;
                }
                case 3: {
                    wordToDelete = editingWord;
                    // The confirmation is built anew for each delete rather than as a managed
                    // dialog, and its positive button gets a listener holding this activity.
                    dialog = new AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setTitle(R.string.settings_delete_a_word)
                            .setIcon(R.drawable.logo2_32)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.delete, new CustomDictDismissListener(this))
                            .setMessage(R.string.settings_delete_a_word_confirm)
                            .create();
                    dialog.show();
                    editingWord = null;
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);

        setContentView(R.layout.custom_dict);
        TextView empty = (TextView)findViewById(R.id.custom_dict_empty);
        empty.setOnClickListener(new CustomDictClickListener(this));
        listView = getListView();
        listView.setFastScrollEnabled(true);
        listView.setEmptyView(empty);
        // Registering the list lets both a long press and the openContextMenu call in
        // onListItemClick build the same menu.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (menuInfo instanceof AdapterContextMenuInfo) {
            int position = ((AdapterContextMenuInfo)menuInfo).position;
            menu.setHeaderTitle(getWordAt(position));
            menu.setHeaderIcon(android.R.drawable.ic_menu_edit);
            // Item ids 1 to 3 match the switch in onContextItemSelected; add sits alone in group 1
            // so it can be turned off by count: 12 words disable it, 11 leave it on.
            menu.add(1, 1, 0, R.string.settings_add_a_word);
            menu.add(0, 2, 0, R.string.settings_edit_a_word);
            menu.add(0, 3, 0, R.string.settings_delete_a_word);
            if (cursor != null && cursor.getCount() >= 12)
                menu.setGroupEnabled(1, false);
            else
                menu.setGroupEnabled(1, true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is shown in this class, so the id is not checked; the title set here matters
        // only for the first build, since onPrepareDialog sets it again.
        View layout = inflater.inflate(R.layout.edit_text_dialog, null);

        EditText editText = (EditText)layout.findViewById(R.id.edit_text);
        editText.setOnEditorActionListener(new CustomDictEditorActionListener(this, editText));

        AlertDialog editWordDialog = new AlertDialog.Builder(this)
                .setTitle(editingWord == null
                        ? R.string.settings_add_a_word
                        : R.string.settings_edit_a_word)
                .setIcon(R.drawable.logo2_32)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new CustomDictConfirmListener(this, editText))
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        return editWordDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 in group 0 maps to case 1 in onOptionsItemSelected; onPrepareOptionsMenu
        // enables or disables group 0 by the same 12-word limit.
        menu.add(0, 1, 0, R.string.settings_add_a_word)
                .setIcon(android.R.drawable.ic_menu_add);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openContextMenu(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 1: {
                showEditDialog(null);
                break;
            }
            default: {
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        dialog.setTitle(editingWord == null
                ? R.string.settings_add_a_word
                : R.string.settings_edit_a_word);
        ((EditText)dialog.findViewById(R.id.edit_text)).setText(editingWord);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cursor != null && cursor.getCount() >= 12)
            menu.setGroupEnabled(0, false);
        else
            menu.setGroupEnabled(0, true);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh helper and cursor are made on each start and closed in onStop, so the list
        // adapter is replaced with one built on the new cursor.
        dictDB = new DictionaryDB(this);
        cursor = dictDB.getAllWords();
        setListAdapter(new WordListAdapter(this, this, cursor, new String[]{"word"}, new int[]{R.id.edit_text}));
    }

    @Override
    public void onStop() {
        super.onStop();
        cursor.close();
        dictDB.close();
    }
}
