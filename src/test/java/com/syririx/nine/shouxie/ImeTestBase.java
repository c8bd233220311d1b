package com.syririx.nine.shouxie;

import android.text.InputType;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.Recognition;

import com.syririx.nine.shouxie.view.CallaViewInfo;

import host.ImeHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test starts from a fresh install (empty app data, so the trial has just begun) in a new
 * process, as far as the shared sandbox allows: the static state the service keeps is reset.
 */
public abstract class ImeTestBase {
    static final String DATA = "/data/data/com.syririx.nine.shouxie";
    ImeHost host;

    @Before
    public void freshInstall() {
        delete(new File(DATA));
        CallaData.initialized = false;
        CallaData.dataStatus = 1;
        CallaData.settings.clear();
        CallaData.spannable.clear();
        ImeDataInfo.mode = ViewMode.FULL_SCREEN;
        ImeDataInfo.nineEnglish = true;
        Recognition.reset();
        Recognition.capsLock = false;
        // the screen is measured anew
        ReflectionHelpers.setStaticField(CallaViewInfo.class, "display", null);
    }

    @After
    public void stop() {
        if (host != null)
            host.service.destroy();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    /** Starts the input method on a text field of another app. */
    ImeHost start() {
        return start(InputType.TYPE_CLASS_TEXT);
    }

    ImeHost start(int inputType) {
        host = ImeHost.start(inputType, "com.example.editor");
        return host;
    }

    /** Saves a setting the way the settings screens do, then starts input again. */
    void setting(String key, String value) {
        CallaData.settings.put(key, value);
        CallaData.saveSettings();
        host.startInput("com.example.editor");
    }

    void tapKeys(int... codes) {
        for (int code : codes)
            host.tapKey(code);
        host.settle(1000);
    }

    void tapLetters(String letters) {
        for (char c : letters.toCharArray())
            host.tapKey(c);
        host.settle(1000);
    }
}
