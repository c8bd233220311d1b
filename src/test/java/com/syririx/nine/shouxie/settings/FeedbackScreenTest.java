/*
 * Drives the UserFeedback screen under Robolectric against a local feedback server started by
 * serve. The server stores each post as a file in the folder it is given and reports each request
 * as a "METHOD URI STATUS" line into requests. submit fills the contact and text boxes, clicks
 * submit and runs idle, so the post and its reply dialog finish before anything is asserted. One
 * test checks the stored file and the messages shown for a stored post and for a server failure;
 * the other checks that a short contact never reaches the server.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syririx.nine.shouxie.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CallaServer;

/** S11: feedback posted to the feedback server (the stand-in in stubs/server); a short contact is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    /** The stand-in server's log: "METHOD URI STATUS" a request. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private CallaServer server;
    private UserFeedback screen;

    @Before
    public void open() throws Exception {
        freshSettings();
        screen = Robolectric.buildActivity(UserFeedback.class).setup().get();
    }

    @After
    public void stopServer() {
        // Only the server currently held in the field is stopped here; it is still null if a test
        // failed before serve returned.
        if (server != null)
            server.stop();
    }

    /** The files the server stored in this folder. */
    private static List<Path> received(Path folder) throws Exception {
        // Files.list keeps the directory open, so try-with-resources closes the stream once its
        // entries have been collected.
        try (Stream<Path> files = Files.list(folder)) {
            return files.collect(Collectors.toList());
        }
    }

    private void submit(String contact, String text) {
        ((EditText) screen.findViewById(R.id.contact)).setText(contact);
        ((EditText) screen.findViewById(R.id.input)).setText(text);
        screen.findViewById(R.id.feedback_submit).performClick();
        idle();
    }

    @Test
    public void feedbackIsPostedAndTheServersAnswerShown() throws Exception {
        Path folder = temp.getRoot().toPath().resolve("feedback");
        server = serve(folder, requests::add);
        // The padded contact is expected to be trimmed: the stored file holds 13800138000 with no
        // surrounding spaces.
        submit(" 13800138000 ", "The pen is too thin.");
        assertEquals(app().getString(R.string.setting_submit_error), message(dialog()));
        List<Path> stored = received(folder);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getFileName().toString().endsWith(".txt"));
        String text = new String(Files.readAllBytes(stored.get(0)), StandardCharsets.UTF_8);
        // The file must start with a labelled line holding the feedback text and also contain a
        // labelled line with the contact, each ending in CRLF.
        assertTrue(text.startsWith("\u53cd\u9988\uff1aThe pen is too thin.\r\n"));
        assertTrue(text.contains("\u8054\u7cfb\u65b9\u5f0f\uff1a13800138000\r\n"));
        // The field is about to be reassigned and stopServer only stops the server it then holds,
        // so the first server has to be stopped here.
        server.stop();

        // A plain file given as the storage folder means the post cannot be stored, so the server
        // answers 500 and the screen shows a different message.
        server = serve(temp.newFile("not-a-folder").toPath(), requests::add);   // cannot store
        submit("someone@example.org", "again");
        assertEquals(app().getString(R.string.setting_submit_empty), message(dialog()));
        assertTrue(requests.contains("POST /feedback 500"));
    }

    @Test
    public void aContactShorterThan6CharactersIsRefused() throws Exception {
        server = serve(temp.getRoot().toPath(), requests::add);
        // After trimming, "12345" is 5 characters, one short of 6, so the screen shows a toast and
        // requests stays empty because nothing was posted.
        submit("  12345 ", "text");
        assertEquals(app().getString(R.string.invalid_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
    }
}
