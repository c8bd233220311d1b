package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syririx.nine.shouxie.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** S11: feedback posted to the feedback server; a short contact is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    private final List<String> posted = new ArrayList<>();
    private HttpServer server;
    private UserFeedback screen;

    @Before
    public void open() throws Exception {
        freshSettings();
        screen = Robolectric.buildActivity(UserFeedback.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** The feedback server, answering with this reply body. */
    private void serveFeedback(String reply) throws Exception {
        server = serve("/feedback", exchange -> {
            posted.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private void submit(String contact, String text) {
        ((EditText) screen.findViewById(R.id.contact)).setText(contact);
        ((EditText) screen.findViewById(R.id.input)).setText(text);
        screen.findViewById(R.id.feedback_submit).performClick();
        idle();
    }

    @Test
    public void feedbackIsPostedAndTheServersAnswerShown() throws Exception {
        serveFeedback("0");
        submit(" 13800138000 ", "The pen is too thin.");
        assertEquals(app().getString(R.string.setting_submit_error), message(dialog()));
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).startsWith("multipart/form-data;boundary="));
        assertTrue(posted.get(0).contains("name=\"feedback\"; filename=\""));
        assertTrue(posted.get(0).contains("\u53cd\u9988\uff1aThe pen is too thin.\r\n"));
        assertTrue(posted.get(0).contains("\u8054\u7cfb\u65b9\u5f0f\uff1a13800138000\r\n"));
        server.stop(0);

        serveFeedback("1");
        submit("someone@example.org", "again");
        assertEquals(app().getString(R.string.setting_submit_empty), message(dialog()));
    }

    @Test
    public void aContactShorterThan6CharactersIsRefused() throws Exception {
        serveFeedback("0");
        submit("  12345 ", "text");
        assertEquals(app().getString(R.string.invalid_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
    }
}
