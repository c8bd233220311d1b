/*
 * Tests DictSetting and CallaSetting, whose dictionary screens bring words into dict/sc_user.dic
 * from a file picked in the in-app browser or from the lists served by a local CallaServer.
 * Backup, restore and delete copy or clear the user dictionaries. Imports and updates end later
 * than the taps that start them, so idleUntil waits for the dialog that closes each one, either
 * the word-count list or a message. requests records each request the server answers, and
 * USER_DICT is deleted first, so its text holds only what the case added.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.CallaServer;

/** S6: words imported from a file or the dictionary server reach the user dictionary; backup, restore, reset. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {
    private static final String DATA = "/data/data/com.syririx.nine.shouxie/";
    private static final File USER_DICT = new File(DATA + "dict/sc_user.dic");
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    /** The stand-in server's log: "METHOD URI STATUS" a request. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private CallaServer server;

    @Before
    public void install() throws Exception {
        freshSettings();
        USER_DICT.delete();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** How many words the stand-in server's dictionary file n holds. */
    private static int wordsIn(int n) throws Exception {
        String xml = new String(Files.readAllBytes(DICTIONARIES.resolve(n + ".xml")), StandardCharsets.UTF_8);
        // Counts occurrences of ` word="` by splitting with limit -1, which keeps trailing empty
        // pieces, so the count is pieces minus one; e.g. `<w word="a"/><w word="b"/>` splits into
        // 3 pieces, giving 2.
        return xml.split(" word=\"", -1).length - 1;
    }

    /** Starts the online update from the screen's update preference. */
    private static void updateOnline(android.preference.PreferenceActivity screen, String key) {
        click(screen, key);
        // The neutral button of the dialog shown after the pick starts the update.
        pick(dialog(), 1);                                     // update online
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
    }

    /** Waits for the update to end with a dialog showing this message. */
    private static void awaitMessage(int id) throws InterruptedException {
        String text = app().getString(id);
        // Waits until the latest dialog is a showing AlertDialog with exactly this message; a
        // dialog with another message does not end the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
    }

    private static String words(String word, String pinyin) {
        // Builds a one-word list; e.g. words("新词", "xin'ci") gives <words><w word="新词"
        // pinyin="xin'ci"/></words>.
        return "<words><w word=\"" + word + "\" pinyin=\"" + pinyin + "\"/></words>";
    }

    private static String userDict() throws Exception {
        // A missing file reads as "", so content checks also work before any import.
        return USER_DICT.exists() ? new String(Files.readAllBytes(USER_DICT.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String rowText(ListView list, int i) {
        // Joins the text of every visible TextView in the row, depth first and with nothing
        // between them, so a row's visible texts together must equal the name searched for.
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder s = new StringBuilder();
        texts(row, s);
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            s.append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), s);
    }

    /** The position of the row of the dialog's list that shows this text. */
    private static int row(AlertDialog d, String text) {
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowText(list, i).equals(text))
                return i;
        // When no row matches, the case fails with the text in the message instead of returning a
        // position.
        throw new AssertionError("no row " + text);
    }

    /** Whether the row of the dialog's list that shows this text has this icon. */
    private static boolean rowShows(AlertDialog d, String text, int icon) {
        ListView list = d.getListView();
        ImageView image = list.getAdapter().getView(row(d, text), null, list).findViewById(R.id.list_image);
        // sameAs compares the row icon's bitmap pixel by pixel with the decoded resource, since
        // the drawables are separate objects.
        return ((BitmapDrawable) image.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app().getResources(), icon));
    }

    /** Taps the row of the dialog's list that shows this text. */
    private static void tapRow(AlertDialog d, String text) {
        pick(d, row(d, text));
    }

    /** Waits for the word list (dialog 16), the end of a successful import. */
    private static AlertDialog wordList(int count) throws InterruptedException {
        // The title is the prefix, the count and the suffix joined, so the wait ends only when
        // exactly count words were imported.
        String title = app().getString(R.string.words_count_prefix) + count + app().getString(R.string.words_count_suffix);
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
        });
        return dialog();
    }

    private void importFileThroughTheBrowser(android.app.Activity screen) throws Exception {
        // The file holds two w elements under <dict>: the words() element with its <words> wrapper
        // removed, plus 好词, which is why wordList(2) is awaited.
        Files.write(new File(DATA + "words.xml").toPath(),
                ("<dict>" + words("新词", "xin'ci").replace("<words>", "").replace("</words>", "")
                        + "<w word=\"好词\" pinyin=\"hao'ci\"/></dict>").getBytes(StandardCharsets.UTF_8));
        pick(dialog(), 0);                                     // import from a file
        // The phone source opens the file browser, whose rows include dict and words.xml from the
        // data folder.
        tapRow(dialog(), app().getString(R.string.dict_source_phone));
        if (screen instanceof CallaSetting) {                  // its browser's icons: folder, file
            assertTrue(rowShows(dialog(), "dict", R.drawable.folder));
            assertTrue(rowShows(dialog(), "words.xml", R.drawable.file));
        }
        tapRow(dialog(), "words.xml");
        AlertDialog confirm = dialog();
        assertEquals(app().getString(R.string.dict_source_selected) + "words.xml", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        wordList(2);
        // Imported words are written as pinyin, a tab, then the word.
        assertTrue(userDict().contains("xin'ci\t新词"));
        assertTrue(userDict().contains("hao'ci\t好词"));
    }

    @Test
    public void aFileChosenInTheBrowserReachesTheUserDictionary() throws Exception {
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "update_dict");
        importFileThroughTheBrowser(dict);

        // Deleting the dictionary between the two runs makes the second check depend on the second
        // import alone.
        USER_DICT.delete();
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        click(main, "dictionary_update");
        importFileThroughTheBrowser(main);
    }

    @Test
    public void theOnlineUpdateReadsTheListsNewerThanTheLastOne() throws Exception {
        server = serve(temp.getRoot().toPath(), requests::add);   // lists 1, 2 and 3
        // With dict_date at 1, list 1 counts as read, so only lists 2 and 3 are fetched and list
        // 1's 电影 stays out.
        CallaData.settings.put("dict_date", "1");
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        updateOnline(dict, "update_dict");
        wordList(wordsIn(2) + wordsIn(3));                     // every word the engine can spell
        assertTrue(userDict().contains("chun'tian\t春天"));
        assertTrue(userDict().contains("xiong'mao\t熊猫"));
        assertFalse(userDict().contains("电影"));
        // After the update, dict_date holds the newest list read, 3, so the next update finds
        // nothing newer.
        assertEquals("3", stored("dict_date"));
        assertTrue(requests.contains("GET /dict/list.xml 200"));
        assertTrue(requests.contains("GET /dict/2 200"));
        assertFalse(requests.contains("GET /dict/1 200"));

        requests.clear();
        updateOnline(dict, "update_dict");
        awaitMessage(R.string.dict_flash_broken);              // up to date
        // The second run asks only for list.xml: with dict_date at 3 no list is newer.
        assertEquals(List.of("GET /dict/list.xml 200"), requests);

        USER_DICT.delete();
        requests.clear();
        CallaData.settings.put("dict_date", "2");
        // dict_date 2 is saved before the main screen is built, so that screen's update treats
        // only list 3 as new.
        CallaData.saveSettings();
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        updateOnline(main, "dictionary_update");
        wordList(wordsIn(3));
        assertTrue(userDict().contains("huang'he\t黄河"));
        // The main screen's update asks list.xml with an n query, first empty and then 3, and
        // never with n=2, so only list 3 is read.
        assertTrue(requests.contains("GET /dict/list.xml?n= 200"));
        assertTrue(requests.contains("GET /dict/list.xml?n=3 200"));
        assertFalse(requests.contains("GET /dict/list.xml?n=2 200"));
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        // No server is started in this case, so the update ends with the update_failed message.
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        updateOnline(dict, "update_dict");
        awaitMessage(R.string.update_failed);
    }

    @Test
    public void backupRestoreAndResetCopyTheUserDictionaries() throws Exception {
        // All three user dictionaries get distinct contents so their copies can be told apart;
        // only sc_user.dic is checked after the backup.
        USER_DICT.getParentFile().mkdirs();
        for (String name : new String[] { "sc_user.dic", "en_user.dic", "mars_user.dic" })
            Files.write(new File(DATA + "dict/" + name).toPath(), ("saved " + name).getBytes(StandardCharsets.UTF_8));
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "backup_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.dict_setting_word_num_toast), message(dialog()));
        // The backup copy sits at storage_root followed by the dictionary's full path.
        File copy = new File(app().getString(R.string.storage_root) + USER_DICT.getPath());
        assertEquals("saved sc_user.dic", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // The dictionary is overwritten so the restore is seen to bring back the backed-up text
        // rather than keep the current one.
        Files.write(USER_DICT.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        click(dict, "restore_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.dict_setting_word_num_toast), message(dialog()));
        assertEquals("saved sc_user.dic", userDict());

        click(dict, "delete_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // After the delete, the dictionary reads "", which userDict gives both for a removed file
        // and for an emptied one.
        assertEquals("", userDict());
    }
}
