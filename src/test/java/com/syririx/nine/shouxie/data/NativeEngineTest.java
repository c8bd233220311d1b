package com.syririx.nine.shouxie.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.StrokeData.StrokeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Typing, handwriting, conversion and the licence check, through Recognition on the engine library. */
@RunWith(RobolectricTestRunner.class)
public class NativeEngineTest {
    private static final String DATA = "/data/data/com.syririx.nine.shouxie/";
    private final List<Message> sent = new ArrayList<>();
    private final Handler ime = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            sent.add(copy);
        }
    };
    private EditText editor;
    private InputConnection connection;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CallaData.copyAssets(app));
        CallaData.settings.clear();
        CallaData.init(app);
        CallaData.spannable.clear();
        CallaMsgHandler.clearHandlers();
        CallaMsgHandler.register(ime);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        connection = editor.onCreateInputConnection(new EditorInfo());
    }

    @After
    public void stop() {
        CallaMsgHandler.unregister(ime);
    }

    @Test
    public void typedPinyinComposesAndPicksCommitItWordByWord() {
        ImeDataInfo.mode = ViewMode.QWERTY_PINYIN;
        Recognition.associateEnabled = true;
        Recognition.loadPinyinLibrary((short) 4096, false);
        type("nihaoma");
        assertEquals("ni'hao'ma", editor.getText().toString());
        assertEquals("你好吗", Recognition.candidates.get(0));

        // A pick covering part of the input leaves the rest composing.
        Recognition.commitCandidate(connection, Recognition.candidates.indexOf("你好"), "你好");
        assertEquals("你好ma", editor.getText().toString());
        assertTrue(Recognition.candidates.contains("吗"));
        Recognition.commitCandidate(connection, Recognition.candidates.indexOf("吗"), "吗");
        assertEquals("你好吗", sentObject(21));

        // A committed pick is learnt and comes first the next time.
        type("ni");
        String second = (String) Recognition.candidates.get(1);
        Recognition.commitCandidate(connection, 1, second);
        assertEquals(second, sentObject(21));
        type("ni");
        assertEquals(second, Recognition.candidates.get(0));
    }

    @Test
    public void nineKeyDigitsGiveTheSpellingsAndTheWords() {
        ImeDataInfo.mode = ViewMode.NINE_PINYIN;
        Recognition.loadPinyinLibrary((short) 4096, false);
        type("64426");
        assertTrue(Recognition.pinyinCandidates.contains("ni"));
        assertEquals("你好", Recognition.candidates.get(0));
        assertEquals("ni'hao", editor.getText().toString());

        Recognition.showCandidates(connection, Recognition.pinyinCandidates.indexOf("mi"));
        assertEquals("米", Recognition.candidates.get(0));
        assertTrue(editor.getText().toString().startsWith("mi'"));
    }

    @Test
    public void drawnStrokesGiveCharactersAndSingleStrokesGiveGestures() {
        ImeDataInfo.mode = ViewMode.FULL_SCREEN;
        CallaData.settings.put("recognition_language", "simplified_chinese");
        Recognition.loadRecognizer();
        // 口: a down stroke, a right-then-down stroke, a bottom line
        draw(new short[] { 10, 10, 10, 100, -1, 0, 10, 10, 100, 10, 100, 100, -1, 0, 10, 100, 100, 100, -1, 0, -1, -1 });
        assertTrue(Recognition.resultCount >= 2);
        assertEquals('口', Recognition.recognizedText.charAt(0));

        // The shapes the gesture help draws.
        draw(StrokeData.pointsFor(StrokeType.SPACE));
        assertEquals(KeyEvent.KEYCODE_SPACE, sent(11).arg1);
        draw(StrokeData.pointsFor(StrokeType.ENTER));
        assertEquals(KeyEvent.KEYCODE_ENTER, sent(11).arg1);
        draw(StrokeData.pointsFor(StrokeType.COPY));
        assertEquals(android.R.id.copy, sent(12).arg1);
    }

    @Test
    public void committedTextIsConvertedToTraditionalAndToMartianForms() {
        CallaData.settings.put("recognition_language", "simplified_chinese");
        CallaData.settings.put("simplified_chinese_convert", "1");
        assertEquals("這是我們的國家", Recognition.convert("这是我们的国家"));
        CallaData.settings.put("simplified_chinese_convert", "0");
        assertEquals("这", Recognition.convert("这"));

        // The Martian form is kept in the marsdict file: it survives a reload.
        assertTrue(Recognition.addMarsWord("的", "の"));
        Recognition.reset();
        assertEquals("我の书", Recognition.convertToMarsWord("我的书"));
        Recognition.deleteMarsWord("的");
        assertEquals("我的书", Recognition.convertToMarsWord("我的书"));
    }

    @Test
    public void theLicenceCheckRefusesACode() {
        CallaData.computeCode("KEY", "ID");
        assertTrue(CallaLibrary.learnEnabled);
        int status = CallaData.dataStatus;
        CallaData.registrationCode = "ABCDE12345FGHIJ";

        assertEquals(-1, CallaData.checkRegistration());
        assertEquals(status, CallaData.dataStatus);
        assertFalse(new File(DATA + "keydata").exists());
    }

    private void type(String keys) {
        for (char key : keys.toCharArray())
            Recognition.onKeyInput(connection, (short) key);
    }

    private void draw(short[] points) {
        for (int i = 0; !(points[i] == -1 && points[i + 1] == -1); i += 2)
            Recognition.addStrokePoint(points[i] == -1 ? -1 : points[i], points[i] == -1 ? 0 : points[i + 1]);
        Recognition.recognize();
    }

    /** The last message of that kind the input method was sent. */
    private Message sent(int what) {
        ShadowLooper.idleMainLooper();
        Message last = null;
        for (Message m : sent)
            if (m.what == what)
                last = m;
        sent.clear();
        assertTrue("no message " + what, last != null);
        return last;
    }

    private Object sentObject(int what) {
        return sent(what).obj;
    }
}
