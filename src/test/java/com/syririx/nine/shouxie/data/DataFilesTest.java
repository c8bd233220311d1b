package com.syririx.nine.shouxie.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the settings screens read from interface.xml and recognition.xml. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
    private static final String DATA = "/data/data/com.syririx.nine.shouxie/";

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CallaData.copyAssets(app));
        CallaData.settings.clear();
        CallaData.recognitionDirs.clear();
        CallaData.init(app);
    }

    @Test
    public void screensGetTheirListsAndTitlesInTheInterfaceLanguage() {
        CallaData.settings.put("ui_language", "english");

        ContentValues summaries = CallaData.getDisplayValues();
        assertEquals("English", summaries.getAsString("ui_language"));
        assertEquals("Full screen", summaries.getAsString("input_mode"));
        assertEquals("0.5 s", summaries.getAsString("delay_time"));

        assertEquals(Arrays.asList("simplified_chinese", "english"), CallaData.getInterfaceList());
        assertEquals("Recognition language", CallaData.getEntryValues().getAsString("recognition_language"));
        ContentValues pen = CallaData.getStrokeValues();
        assertEquals("Pen", pen.getAsString("stroke_style"));
        assertEquals("3", pen.getAsString("stroke_width"));
        assertEquals("Black", pen.getAsString("stroke_color"));

        // The range screen: names and codes from recognition.xml, labels from interface.xml.
        assertEquals(Arrays.asList("gb2312", "gbk", "all", "simplified_chinese"), CallaData.getClassList());
        assertEquals("1002", CallaData.getClassListValues().getAsString("gbk"));
        assertEquals("40", CallaData.getRangeListValues().getAsString("lower"));
        assertEquals("Character set", CallaData.getTagValues("simplified_chinese_range").getAsString("class_list"));

        CallaData.settings.put("ui_language", "simplified_chinese");
        assertEquals("全屏手写", CallaData.getDisplayValues().getAsString("input_mode"));
    }

    @Test
    public void onlyLanguagesWithTheirRecognitionFileAndLibraryAreOffered() throws Exception {
        File extras = new File(DATA + "extras.xml");
        File korean = new File(DATA + "recognition/korean/recognition.xml");
        byte[] extrasText = Files.readAllBytes(extras.toPath());
        byte[] koreanText = Files.readAllBytes(korean.toPath());
        File lib = File.createTempFile("calla", ".so");
        try {
            String text = new String(extrasText, "UTF-8")
                .replace("/data/data/com.syririx.nine.shouxie/lib/libcalla.so", lib.getPath())
                .replace("<japanese file=\"" + lib.getPath(), "<japanese file=\"/nonexistent/lib.so");
            Files.write(extras.toPath(), text.getBytes("UTF-8"));
            korean.delete();

            assertEquals(Arrays.asList("simplified_chinese", "traditional_chinese", "english"),
                CallaData.getRecognitionDirs());
        } finally {
            Files.write(extras.toPath(), extrasText);
            Files.write(korean.toPath(), koreanText);
            lib.delete();
            CallaData.recognitionDirs.clear();
        }
    }
}
