/*
 * Runs the dictionary settings screen: each of four preferences opens a managed dialog by id, and
 * those dialogs lead into an import flow of choosing a source, browsing the phone or sdcard roots
 * for .xml files (dialog 13), confirming one (14), waiting on a cancellable progress dialog (12)
 * and showing a result (16 to 19). Dictionary XML is read with DOM: parseFile or parseUrl opens a
 * stream, parseStream builds the document and parseElement walks it, appending to scanned (oper 0)
 * or to words and pinyins (oper 1). The lists, browsing fields and flags are package-visible, and
 * every listener, adapter and handler class here is given this activity.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictSetting extends PreferenceActivity {
    /**
     * Built in the constructor, so it exists before any lifecycle callback runs.
     */
    Handler handler;
    private HttpURLConnection connection;
    /**
     * depth counts levels below the roots list, with 0 meaning the roots are shown; selectedIndex
     * indexes files for dialog 14; maxDictIndex is read in dialog 11 and falls back to 0.
     */
    int fileCount, folderCount, selectedIndex, maxDictIndex, depth;
    boolean fromSdcard;
    /**
     * Parallel arrays built once in dialog 13: roots[i] is a storage root and menuLabels[i] its
     * label string.
     */
    String[] roots;
    int[] menuLabels;
    /**
     * Checked before each child in parseElement, so setting it stops a walk between elements
     * rather than at once.
     */
    boolean cancelled;
    File currentFolder;
    ListView fileListView;
    ProgressDialog progressDialog;
    AlertDialog importDialog, optionDialog, listDialog,
            messageDialog;
    /**
     * parseElement only appends to these lists.
     */
    List<String> scanned = new ArrayList<String>(), words = new ArrayList<String>(),
            pinyins = new ArrayList<String>();
    List<Integer> removeIndexes = new ArrayList<Integer>();
    /**
     * Listing of the folder being browsed, refilled by loadDirectory; dialog 14 reads files at
     * selectedIndex.
     */
    List<File> folders = new ArrayList<File>(), files = new ArrayList<File>();
    /**
     * listReady is set when the failure message of dialog 17 is built; singleFile picks which
     * message that dialog shows.
     */
    boolean listReady, singleFile;

    public DictSetting() {
        handler = new DictResultHandler(this);
    }

    void loadDirectory(File dir) {
        // Both lists are cleared first, so a folder that listFiles cannot read (null) shows as
        // empty.
        folders.clear();
        files.clear();

        optionDialog.setTitle(dir.getAbsolutePath());
        File subs[] = dir.listFiles();
        if (subs != null) {
            for (File sf : subs) {
                // All subfolders are kept, but other entries only when the name ends in .xml
                // ignoring case, so "Words.XML" is listed and "words.txt" is not; order is
                // whatever listFiles returns.
                if (sf.isDirectory())
                    folders.add(sf);
                else
                    if (sf.getName().toLowerCase().endsWith(".xml"))
                        files.add(sf);
            }
        }
        // A new adapter in mode 0 replaces the old one after the lists are refilled.
        fileListView.setAdapter(new DictListAdapter(this, this, 0));
    }

    /**
     * Walks the element tree depth first, parsing an element's children before its own attributes:
     * for <a word="x"><b word="y"/></a> with oper 1, words gets y and then x. Only element nodes
     * are visited, so text content is ignored.
     */
    private void parseElement(Element node, int oper) {
        if (node == null)
            return ;

        String name, value;

        NodeList children = node.getChildNodes();
        int totalChildren = children.getLength(), nodeType;
        Node child;
        Element element;

        for (int i = 0; i < totalChildren && !cancelled; ++i) {
            child = children.item(i);
            nodeType = child.getNodeType();

            if (nodeType == Node.ELEMENT_NODE) {
                element = (Element)child;
                if (element.hasChildNodes())
                    parseElement(element, oper);

                if (element.hasAttributes()) {
                    NamedNodeMap attributes = element.getAttributes();
                    int numAttrs = attributes.getLength();
                    for (int j = 0; j < numAttrs; ++j) {
                        name = attributes.item(j).getNodeName();
                        value = attributes.item(j).getNodeValue();
                        // Null names or values are skipped; values are trimmed, so an attribute of
                        // only spaces counts as empty.
                        if (name == null || value == null)
                            continue;
                        name = name.trim();
                        value = value.trim();
                        if (name == null || value == null)
                            continue;

                        switch (oper) {
                            // oper 0 keeps every non-empty value whatever the attribute name; oper
                            // 1 keeps only word and pinyin attributes, matched ignoring case, so
                            // the two lists can differ in length.
                            case 0: {
                                if (value.length() > 0)
                                    scanned.add(value);

                                break;
                            }
                            case 1: {
                                if (name.equalsIgnoreCase("word") && value.length() > 0)
                                    words.add(value);
                                else if (name.equalsIgnoreCase("pinyin") && value.length() > 0)
                                    pinyins.add(value);

                                break;
                            }
                            default:
                                return ;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when parsing throws, including Errors such as running out of memory on a large
     * file. Success is judged on the list sizes after the walk: oper 0 needs scanned non-empty,
     * oper 1 needs words non-empty, and pinyins are not checked.
     */
    private boolean parseStream(InputStream is, int oper) {
        Document doc;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keep external entities out of imported dictionaries where the parser allows it.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception featureError) {}
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(is);
            if (doc == null)
                return false;
        }
        catch (Exception xmlError) {
            return false;
        }
        catch (Error xmlError) {
            return false;
        }

        parseElement(doc.getDocumentElement(), oper);
        if (oper == 0 && scanned.size() <= 0)
            return false;
        else {
            if (oper == 1 && words.size() <= 0)
                return false;
        }

        return true;
    }

    /**
     * Always parses in word mode (oper 1); a file that cannot be opened returns false, and the
     * stream is closed whether or not parsing succeeds.
     */
    boolean parseFile(String filename) {
        FileInputStream is;
        try {
            is = new FileInputStream(filename);
        }
        catch (Exception fileError) {
            return false;
        }

        boolean success = parseStream(is, 1);

        try {
            is.close();
        }
        catch (Exception closeException) {}

        return success;
    }

    boolean parseUrl(String url, int type) {
        URL tempUrl;

        try {
            tempUrl = new URL(url);
            if (tempUrl.getHost() == null
                    || !tempUrl.getProtocol().equals("http")
                    || tempUrl.getHost().length() <= 0)
                return false;
            // The connection is kept in a field so disconnect, which is public, can close it from
            // outside this call.
            connection = (HttpURLConnection)tempUrl.openConnection();
        }
        catch (Exception e) {
            return false;
        }

        if (connection == null)
            return false;

        try {
            connection.connect();
            InputStream is = connection.getInputStream();
            // true here means the connection and read ended without an exception; what was parsed
            // shows only in the lists.
            parseStream(is, type);
            is.close();
        }
        catch (Exception ex) {
            disconnect();
            return false;
        }

        disconnect();
        return true;
    }

    /**
     * Returns browsing to the roots level and drops the held option dialog.
     */
    void resetFileBrowser() {
        depth = 0;
        folders.clear();
        files.clear();
        if (optionDialog != null)
            optionDialog = null;
    }

    // Moves one level up; at the top level the storage roots are listed again.
    void browseParentDirectory() {
        // Precondition: depth above 0 and currentFolder set. Example: at depth 2 in folder X/Y,
        // going up loads X at depth 1; going up again gives depth 0, which shows the roots list
        // and restores the title instead of listing a folder.
        depth--;
        currentFolder = currentFolder.getParentFile();
        if (depth == 0) {
            optionDialog.setTitle(R.string.select_dict_file);
            fileListView.setAdapter(new DictListAdapter(this, this, 0));
        }
        else
            loadDirectory(currentFolder);
    }

    void clearFromSdcard() {
        fromSdcard = false;
    }

    /**
     * Can be called repeatedly: the first call clears connection and later calls do nothing;
     * errors from disconnecting are ignored.
     */
    public final void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
            }
            catch(Exception e) {}
            connection = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.dict_setting);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are managed by id, so each is built once and reused; text fixed here, such as
        // the file name in 14, the word count in 16 or the message in 17, is not rebuilt by later
        // showDialog calls unless the dialog is removed first.
        Dialog dialog = null;
        AlertDialog wordNumDialog;

        switch (id) {
            case 0 : {
                wordNumDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.dict_setting_word_num)
                        .setMessage(R.string.dict_setting_word_num_toast)
                        .setPositiveButton(R.string.ok, null)
                        .create();
                dialog = wordNumDialog;
                break;
            }
            case 5 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.learn_file_suppress)
                        .setMessage(R.string.toast_do_suppress_learnfile_sdcard)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            }
            case 6 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.learn_file_suppress)
                        .setMessage(R.string.toast_do_suppress_learnfile)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new UserDictCheckListener(this))
                        .create();
                break;
            }
            case 7 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.backup_dict_setting)
                        .setMessage(R.string.backup_dict_setting_toast)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new ShowDictDialogListener(this))
                        .create();
                break;
            }
            case 8 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.backup_dict_setting)
                        .setMessage(R.string.backup_dict_setting_toast_sdcard)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            }
            case 9 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.restore_dict_setting)
                        .setMessage(R.string.restore_dict_setting_toast)
                        .setPositiveButton(R.string.ok, new ResetDictListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            }
            case 10 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.update_dict_setting)
                        .setItems(R.array.update_dict_setting_methods_list,
                                        new DictChoiceListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            }
            case 11 : {
                // getAsInteger returns null for a missing or unconvertible value, and unboxing
                // that null throws, so either case leaves maxDictIndex at 0.
                try {
                    maxDictIndex = CallaData.settings.getAsInteger(CallaData.settingKeys[31]);
                }
                catch (Exception e) {
                    maxDictIndex = 0;
                }

                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.settings_update_dict)
                        .setMessage(R.string.settings_update_dict_msg)
                        .setPositiveButton(R.string.start, new ShowImportOptionListener(this))
                        .setNeutralButton(R.string.import_dict, new StartImportListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            }
            case 12 : {
                String message;
                // Kept in a field as well as returned; the spinner shows no progress value, and
                // the cancel button gets CancelImportListener.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.logo2_32);
                progressDialog.setTitle(R.string.settings_update_dict);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                message = this.getString(R.string.dict_scan_warning);
                progressDialog.setMessage(message);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.cancel),
                                new CancelImportListener(this));
                dialog = progressDialog;
                break;
            }
            case 13 : {
                // Built once: the first root is this app's data folder under /data/data, the
                // second the relative name "sdcard".
                if (roots == null || menuLabels == null) {
                    roots = new String[] {
                            "/data/data/"+getPackageName(), "sdcard"
                    };
                    menuLabels = new int[] {
                            R.string.dict_source_phone, R.string.dict_source_sdcard
                    };
                }

                // Set on every build of this dialog; clearFromSdcard resets it.
                fromSdcard = true;

                // The adapter is given no click listener here; item clicks go to the listener set
                // on the list view below, and Back goes to BackKeyListener.
                optionDialog = new AlertDialog.Builder(this)
                            .setIcon(R.drawable.logo2_32)
                            .setTitle(R.string.select_dict_file)
                            .setAdapter(new DictListAdapter(this, this, 0), null)
                            .setPositiveButton(R.string.start, new ShowInputDialogListener(this))
                            .setNegativeButton(R.string.cancel, null)
                            .create();

                fileListView = optionDialog.getListView();
                fileListView.setFastScrollEnabled(true);
                optionDialog.setOnKeyListener(new BackKeyListener(this));
                fileListView.setOnItemClickListener(new DictItemClickListener(this));
                optionDialog.setOnDismissListener(new DictDismissListener(this, id));
                dialog = optionDialog;

                break;
            }
            case 14 : {
                // selectedIndex must be a valid index into files when this dialog is first built,
                // or get throws IndexOutOfBoundsException.
                importDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.settings_update_dict)
                        .setMessage(getString(R.string.dict_source_selected)
                                    + files.get(selectedIndex).getName())
                        .setPositiveButton(R.string.import_dict, new StartImportDismissListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog = importDialog;
                break;
            }
            case 16 :{
                // The title counts words, e.g. prefix, 250, suffix for 250 words; fast scroll is
                // turned on for the long list.
                listDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(getString(R.string.words_count_prefix)
                                    + words.size()
                                    + getString(R.string.words_count_suffix))
                        .setAdapter(new DictListAdapter(this, this, 1), null)
                        .setNegativeButton(R.string.quit, null)
                        .create();
                listDialog.getListView().setFastScrollEnabled(true);
                dialog = listDialog;
                break;
            }
            case 17 : {
                String message;
                messageDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.dict_import_complete)
                        .setNegativeButton(R.string.quit, null)
                        .create();
                // singleFile with fromSdcard false shows the download-finished text and with
                // fromSdcard true the invalid-file text; otherwise listReady is set and the
                // failure text is shown.
                if (singleFile) {
                    if (!fromSdcard)
                        message = this.getString(R.string.dict_import_download_finished);
                    else
                        message = this.getString(R.string.invalid_dict_file);
                }
                else {
                    listReady = true;
                    message = this.getString(R.string.update_failed);
                }
                messageDialog.setMessage(message);
                dialog = messageDialog;
                break;
            }
            case 18 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.dict_import_complete)
                        .setMessage(R.string.dict_import_complete_reset)
                        .setNegativeButton(R.string.quit, null)
                        .create();
                break;
            }
            case 19 : {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo2_32)
                        .setTitle(R.string.settings_update_dict)
                        .setMessage(R.string.dict_flash_broken)
                        .setNegativeButton(R.string.quit, null)
                        .create();
                break;
            }
            default :
                break;
        }

        return dialog;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // update_dict opens 10, backup_dict 7, restore_dict 6 and delete_dict 9; other keys open
        // nothing, and returning false keeps the default handling.
        String settingKey = preference.getKey();

        if (settingKey.equals("update_dict"))
            showDialog(10);
        else if (settingKey.equals("backup_dict"))
            showDialog(7);
        else if (settingKey.equals("restore_dict"))
            showDialog(6);
        else if (settingKey.equals("delete_dict"))
            showDialog(9);

        return false;
    }
}
