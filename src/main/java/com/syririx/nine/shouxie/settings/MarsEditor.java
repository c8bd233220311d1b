/*
 * Provides a form activity for adding a user character together with a one- or two-character
 * explanation, or for adding a free phrase. The mode comes from the launching intent's data string
 * parsed as an integer: 1 means phrase mode, with the explanation field hidden, and any other
 * value means character mode (0 is titled "add", other values "edit"). The editor-action,
 * text-change and button listeners each receive this activity and the boxes they need, and they
 * call submit. submit sets messageId and then shows dialog 0 for an error or dialog 1 on success.
 * onPrepareDialog refreshes the cached dialogs so that they show the current title and message.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.Recognition;

/**
 * This class is used for editing user defined phrases.
 */
public class MarsEditor extends Activity
{
    /**
     * Stores the message to be shown.
     */
    int messageId;
    /**
     * Stores the edit mode.
     */
    int mode;
    /**
     * The dialog of message.
     */
    private AlertDialog dialog;

    /**
     * Validates the entered phrase and stores it, or shows the error message.
     */
    void submit(String phrase, String explanation)
    {
        // The value is reset on every call so that an error from an earlier submit cannot be shown
        // again.
        messageId = 0;

        // Nothing entered: nothing to do
        if (phrase.length() == 0 && (mode == 1 || explanation.length() == 0))
            return;

        // In character mode, the phrase must be exactly one character and the explanation one or
        // two characters. For example, ("ab", "x") is rejected as a bad phrase, and ("a", "xyz")
        // is rejected as a bad explanation because its length 3 exceeds 2. In phrase mode, an
        // empty phrase has already returned above.
        if (mode != 1)
        {
            if (phrase.length() != 1)
                messageId = R.string.mars_bad_phrase;
            else if (explanation.length() <= 0 || explanation.length() > 2)
                messageId = R.string.mars_bad_explanation;
        } else if (phrase.length() <= 0)
            messageId = R.string.mars_bad_phrase;

        if (messageId != 0)
            showDialog(0);
        else
        {
            // Character mode stores both the entry and its explanation, while phrase mode stores
            // only the entry.
            if (mode != 1)
            {
                Recognition.addEntry(phrase);
                Recognition.addMarsWord(phrase, explanation);
            } else
                Recognition.addEntry(phrase);
            // The success dialog offers OK, handled by MarsEditorClearListener, or cancel, handled
            // by MarsEditorFinishListener.
            showDialog(1);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.mars_editor);

        String param = getIntent().getDataString();

        try
        {
            // A missing or non-numeric data string makes parseInt throw. The activity then
            // finishes and returns before any view or listener is set up.
            mode = Integer.parseInt(param);
        } catch (Exception e)
        {
            finish();
            return;
        }

        // The user-word data is loaded before any listener can reach submit, which writes into it.
        Recognition.ensureMarsLoaded();

        setTitle(mode == 0 ? R.string.mars_add_char
                : (mode == 1 ? R.string.mars_add_phrase
                        : R.string.mars_edit_char));

        EditText editBox = (EditText) findViewById(R.id.marseditor_phrase);
        EditText explainBox = (EditText) findViewById(R.id.marseditor_explain);
        editBox.setOnEditorActionListener(new MarsEditorNextActionListener(this, explainBox, editBox));
        explainBox.setOnEditorActionListener(new MarsEditorSubmitActionListener(this, editBox, explainBox));
        editBox.addTextChangedListener(new MarsEditorTextWatcher(this, explainBox));

        Button submitBtn = (Button) findViewById(R.id.marseditor_submit);
        submitBtn.setText(R.string.ok);
        submitBtn.setOnClickListener(new MarsEditorSubmitListener(this, editBox, explainBox));

        Button closeBtn = (Button) findViewById(R.id.marseditor_cancel);
        closeBtn.setText(R.string.cancel);
        closeBtn.setOnClickListener(new MarsEditorCloseListener(this));

        TextView phraseLabel = (TextView) findViewById(R.id.marseditor_text1);
        TextView explainLabel = (TextView) findViewById(R.id.marseditor_text2);
        // Character mode shows the explanation field and a one-line phrase box. Phrase mode hides
        // the explanation and gives the phrase box three lines.
        if (mode != 1)
        {
            phraseLabel.setText(R.string.mars_label_char);
            explainLabel.setVisibility(View.VISIBLE);
            explainBox.setVisibility(View.VISIBLE);
            editBox.setLines(1);
        } else
        {
            phraseLabel.setText(R.string.mars_label_phrase);
            explainLabel.setVisibility(View.GONE);
            explainBox.setVisibility(View.GONE);
            editBox.setLines(3);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Id 1 is the success dialog. Every other id builds the error dialog, which uses the
        // current messageId.
        switch (id)
        {
        case 1:
            return new AlertDialog.Builder(this).setTitle(mode == 0 ? R.string.mars_add_char
                    : (mode == 1 ? R.string.mars_add_phrase
                            : R.string.mars_edit_char)).setIcon(R.drawable.logo2_32)
                    .setMessage(R.string.mars_added).setPositiveButton(R.string.ok, new MarsEditorClearListener(this))
                    .setNegativeButton(android.R.string.cancel, new MarsEditorFinishListener(this)).create();

        default:
            dialog = new AlertDialog.Builder(this).setTitle(mode == 0 ? R.string.mars_add_char
                    : (mode == 1 ? R.string.mars_add_phrase
                            : R.string.mars_edit_char)).setIcon(R.drawable.logo2_32)
                    .setMessage(messageId).setNegativeButton(android.R.string.cancel, null).create();
            return dialog;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // The framework creates a dialog only once per id and reuses it, so its title is updated
        // here to match the current mode.
        dialog.setTitle(mode == 0 ? R.string.mars_add_char
                : (mode == 1 ? R.string.mars_add_phrase
                        : R.string.mars_edit_char));

        switch (id)
        {
        // The error text is set again before every display. Otherwise a second, different error
        // would show the message from the first one.
        case 0:
            ((AlertDialog) dialog).setMessage(getString(messageId));
            break;
        }
    }

}
