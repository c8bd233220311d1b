/*
 * Lists the user-word actions as preferences, and opens an in-activity edit dialog when one is
 * clicked. The clicked item's order becomes mode, with the same meaning as in MarsEditor: 1 is
 * phrase mode and any other value is character mode. Dialog 0 is the editor, inflated once from
 * mars_editor and reset by onPrepareDialog each time it opens. Dialog 2 (built by the default
 * branch) shows a validation error, and dialog 3 confirms that a word was added. submit applies
 * the same length rules as MarsEditor and stores entries through Recognition. On an error, the
 * editor stays open under the error dialog so the input can be corrected.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.Recognition;

/**
 * This class manages to the Mars user words.
 */
public class MarsManagement extends PreferenceActivity
{
    /**
     * Inflates views in the settings.
     */
    private LayoutInflater inflater;
    /**
     * Stores the message to be shown.
     */
    int messageId;
    /**
     * Stores the edit mode.
     */
    int mode;

    /**
     * The edit window.
     */
    AlertDialog editDialog;
    /**
     * The message window.
     */
    private AlertDialog errorDialog;

    /**
     * Validates the entered phrase and stores it, or shows the error message.
     */
    void submit(String phrase, String explanation)
    {
        messageId = 0;

        // Nothing counts as entered when the phrase is empty and either the mode is phrase mode or
        // the explanation is empty too. In that case the editor is closed. dismissDialog throws if
        // the dialog was never shown, which is why the call is wrapped.
        if (phrase.length() == 0 && (mode != 1 && explanation.length() == 0 || mode == 1))
        {
            // Nothing entered: just close the edit window
            try
            {
                dismissDialog(0);
            } catch (Exception e)
            {
            }
        } else
        {
            // Example: in mode 0, ("a", "bc") passes; ("ab", "c") fails the phrase check; and
            // ("a", "") fails the explanation check.
            if (mode != 1)
            {
                if (phrase.length() != 1)
                    messageId = R.string.mars_bad_phrase;
                else if (explanation.length() <= 0 || explanation.length() > 2)
                    messageId = R.string.mars_bad_explanation;
            } else if (phrase.length() <= 0)
                messageId = R.string.mars_bad_phrase;

            // On error, only the error dialog is shown. The editor is not dismissed, so the typed
            // text remains.
            if (messageId != 0)
                showDialog(2);
            else
            {
                if (mode != 1)
                {
                    Recognition.addEntry(phrase);
                    Recognition.addMarsWord(phrase, explanation);
                } else
                    Recognition.addEntry(phrase);

                // The editor is closed before the confirmation appears, so the "added" dialog is
                // not stacked over a stale form.
                try
                {
                    dismissDialog(0);
                } catch (Exception e)
                {
                }
                showDialog(3);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.mars_management);

        // The inflater must exist before the first showDialog(0), which happens only after a
        // click.
        inflater = LayoutInflater.from(this);

        // The user-word data is loaded before any submit can add to it.
        Recognition.ensureMarsLoaded();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case 0:
            // The view is inflated without a parent because the dialog becomes its container
            // through setView.
            View contentDialogView = inflater.inflate(R.layout.mars_editor, null);
            EditText editText = (EditText) contentDialogView.findViewById(R.id.marseditor_phrase);
            EditText explainText = (EditText) contentDialogView.findViewById(R.id.marseditor_explain);
            editText.setOnEditorActionListener(new MarsManagementEditorActionListener(this, explainText, editText));
            explainText.setOnEditorActionListener(new MarsManagementSubmitActionListener(this, editText, explainText));
            editText.addTextChangedListener(new MarsManagementTextWatcher(this, explainText));

            Button submitBtn = (Button) contentDialogView.findViewById(R.id.marseditor_submit);
            submitBtn.setText(android.R.string.ok);
            submitBtn.setOnClickListener(new MarsManagementClickListener(this, editText, explainText));

            Button cancelBtn = (Button) contentDialogView.findViewById(R.id.marseditor_cancel);
            cancelBtn.setText(android.R.string.cancel);
            cancelBtn.setOnClickListener(new MarsManagementCancelListener(this));

            // The title chosen here reflects the mode at creation only. onPrepareDialog updates it
            // when the dialog is reused for another mode.
            editDialog = new AlertDialog.Builder(this).setTitle(mode == 0 ? R.string.mars_add_char
                    : (mode == 1 ? R.string.mars_add_phrase
                            : R.string.mars_edit_char)).setIcon(R.drawable.logo2_32)
                    .setView(contentDialogView).create();
            dialog = editDialog;
            break;

        // Confirmation dialog. Its OK button passes this activity to
        // MarsManagementConfirmListener, and cancel simply closes it.
        case 3:
            dialog = new AlertDialog.Builder(this).setTitle(mode == 0 ? R.string.mars_add_char
                    : (mode == 1 ? R.string.mars_add_phrase
                            : R.string.mars_edit_char)).setIcon(R.drawable.logo2_32)
                    .setMessage(R.string.mars_added).setPositiveButton(android.R.string.ok, new MarsManagementConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null).create();
            break;

        // Serves id 2, the only other id shown, and keeps a reference to the dialog in
        // errorDialog.
        default:
            errorDialog = new AlertDialog.Builder(this).setTitle(mode == 0 ? R.string.mars_add_char
                    : (mode == 1 ? R.string.mars_add_phrase
                            : R.string.mars_edit_char)).setIcon(R.drawable.logo2_32)
                    .setMessage(messageId).setNegativeButton(android.R.string.cancel, null).create();
            dialog = errorDialog;
            break;
        }

        return dialog;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference.PreferenceScreen,
     *      android.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // The item's order value is used directly as the mode, so the items in mars_management
        // must be ordered to match the mode numbers.
        mode = preference.getOrder();

        // The first call creates the editor through onCreateDialog. Every call then passes through
        // onPrepareDialog, which resets the editor's fields.
        showDialog(0);

        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // The title of any cached dialog is refreshed here, because the mode can change between
        // openings.
        dialog.setTitle(mode == 0 ? R.string.mars_add_char
                : (mode == 1 ? R.string.mars_add_phrase
                        : R.string.mars_edit_char));

        switch (id)
        {
        case 0:
            EditText editText = (EditText) dialog.findViewById(R.id.marseditor_phrase);
            EditText explainText = (EditText) dialog.findViewById(R.id.marseditor_explain);
            // Clearing both fields on each opening keeps earlier input from appearing when the
            // editor is opened again.
            editText.requestFocus();
            editText.setText("");
            explainText.setText("");
            TextView phraseLabel = (TextView) dialog.findViewById(R.id.marseditor_text1);
            TextView explainLabel = (TextView) dialog.findViewById(R.id.marseditor_text2);
            // Character mode shows the explanation field with a one-line phrase box. Phrase mode
            // hides the explanation and uses five lines.
            if (mode != 1)
            {
                phraseLabel.setText(R.string.mars_label_char);
                explainLabel.setVisibility(View.VISIBLE);
                explainText.setVisibility(View.VISIBLE);
                editText.setLines(1);
            } else
            {
                phraseLabel.setText(R.string.mars_label_phrase);
                explainLabel.setVisibility(View.GONE);
                explainText.setVisibility(View.GONE);
                editText.setLines(5);
            }
            break;

        // The message is set again because the cached error dialog would otherwise keep the text
        // from its first display.
        case 2:
            ((AlertDialog) dialog).setMessage(getString(messageId));
            break;
        }
    }

}
