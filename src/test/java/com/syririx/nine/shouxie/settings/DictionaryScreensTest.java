package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** S6: words imported from a file or the dictionary server reach the user dictionary; backup, restore, reset. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {
    private static final String DATA = "/data/data/com.syririx.nine.shouxie/";
    private static final File USER_DICT = new File(DATA + "dict/sc_user.dic");
    private final Map<String, String> served = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @Before
    public void install() throws Exception {
        freshSettings();
        USER_DICT.delete();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** The dictionary server: list.xml is the index (also as list.xml?n=), then the lists by number. */
    private void serveDictionaries() throws Exception {
        server = serve("/dict/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.add(exchange.getRequestURI().toString());
            String n = path.endsWith("/list.xml") ? (query == null ? "" : query.substring(2))
                    : path.substring(path.lastIndexOf('/') + 1);
            byte[] body = n.isEmpty() ? "<list><dict name=\"3\"/><dict name=\"7\"/><dict name=\"9\"/></list>"
                    .getBytes(StandardCharsets.UTF_8)
                    : served.containsKey(n) ? served.get(n).getBytes(StandardCharsets.UTF_8) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            exchange.close();
        });
        served.put("3", words("旧词", "jiu'ci"));
        served.put("7", words("云端", "yun'duan"));
        served.put("9", words("热词", "re'ci"));
    }

    private static String words(String word, String pinyin) {
        return "<words><w word=\"" + word + "\" pinyin=\"" + pinyin + "\"/></words>";
    }

    private static String userDict() throws Exception {
        return USER_DICT.exists() ? new String(Files.readAllBytes(USER_DICT.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String rowText(ListView list, int i) {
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

    /** Taps the row of the dialog's list that shows this text. */
    private static void tapRow(AlertDialog d, String text) {
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowText(list, i).equals(text)) {
                pick(d, i);
                return;
            }
        throw new AssertionError("no row " + text);
    }

    /** Waits for the word list (dialog 16), the end of a successful import. */
    private static AlertDialog wordList(int count) throws InterruptedException {
        String title = app().getString(R.string.words_count_prefix) + count + app().getString(R.string.words_count_suffix);
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
        });
        return dialog();
    }

    private void importFileThroughTheBrowser(android.app.Activity screen) throws Exception {
        Files.write(new File(DATA + "words.xml").toPath(),
                ("<dict>" + words("新词", "xin'ci").replace("<words>", "").replace("</words>", "")
                        + "<w word=\"好词\" pinyin=\"hao'ci\"/></dict>").getBytes(StandardCharsets.UTF_8));
        pick(dialog(), 0);                                     // import from a file
        tapRow(dialog(), app().getString(R.string.dict_source_phone));
        tapRow(dialog(), "words.xml");
        AlertDialog confirm = dialog();
        assertEquals(app().getString(R.string.dict_source_selected) + "words.xml", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        wordList(2);
        assertTrue(userDict().contains("xin'ci\t新词"));
        assertTrue(userDict().contains("hao'ci\t好词"));
    }

    @Test
    public void aFileChosenInTheBrowserReachesTheUserDictionary() throws Exception {
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "update_dict");
        importFileThroughTheBrowser(dict);

        USER_DICT.delete();
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        click(main, "dictionary_update");
        importFileThroughTheBrowser(main);
    }

    @Test
    public void theOnlineUpdateReadsTheListsNewerThanTheLastOne() throws Exception {
        serveDictionaries();
        CallaData.settings.put("dict_date", "5");
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "update_dict");
        pick(dialog(), 1);                                     // update online
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        wordList(2);
        assertTrue(userDict().contains("yun'duan\t云端"));
        assertTrue(userDict().contains("re'ci\t热词"));
        assertFalse(userDict().contains("旧词"));
        assertEquals("9", stored("dict_date"));
        assertTrue(requests.contains("/dict/list.xml"));
        assertTrue(requests.contains("/dict/7"));

        USER_DICT.delete();
        requests.clear();
        CallaData.settings.put("dict_date", "8");
        CallaData.saveSettings();
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        click(main, "dictionary_update");
        pick(dialog(), 1);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        wordList(1);
        assertTrue(userDict().contains("re'ci\t热词"));
        assertTrue(requests.contains("/dict/list.xml?n=9"));
        assertFalse(requests.contains("/dict/list.xml?n=7"));
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "update_dict");
        pick(dialog(), 1);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        String failed = app().getString(R.string.update_failed);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && failed.equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
    }

    @Test
    public void backupRestoreAndResetCopyTheUserDictionaries() throws Exception {
        USER_DICT.getParentFile().mkdirs();
        for (String name : new String[] { "sc_user.dic", "en_user.dic", "mars_user.dic" })
            Files.write(new File(DATA + "dict/" + name).toPath(), ("saved " + name).getBytes(StandardCharsets.UTF_8));
        DictSetting dict = Robolectric.buildActivity(DictSetting.class).setup().get();
        click(dict, "backup_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.dict_setting_word_num_toast), message(dialog()));
        File copy = new File(app().getString(R.string.storage_root) + USER_DICT.getPath());
        assertEquals("saved sc_user.dic", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        Files.write(USER_DICT.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        click(dict, "restore_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.dict_setting_word_num_toast), message(dialog()));
        assertEquals("saved sc_user.dic", userDict());

        click(dict, "delete_dict");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", userDict());
    }
}
