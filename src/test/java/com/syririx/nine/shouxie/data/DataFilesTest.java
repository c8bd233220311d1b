/*
 * Checks which recognition languages CallaData.getRecognitionDirs returns after copyAssets and
 * init. extras.xml is rewritten so its library path points at an existing temporary file, and
 * Japanese points at a missing one; Korean's recognition.xml is deleted. Only languages with both
 * their recognition file and their library are then expected. The finally block restores both
 * files and clears the cached list.
 */
package com.syririx.nine.shouxie.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which recognition languages extras.xml and the recognition folders offer. */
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
    public void onlyLanguagesWithTheirRecognitionFileAndLibraryAreOffered() throws Exception {
        File extras = new File(DATA + "extras.xml");
        File korean = new File(DATA + "recognition/korean/recognition.xml");
        byte[] extrasText = Files.readAllBytes(extras.toPath());
        byte[] koreanText = Files.readAllBytes(korean.toPath());
        File lib = File.createTempFile("calla", ".so");
        try {
            // The first replace points every entry at the temporary file; the second turns
            // Japanese alone back to a path that does not exist, matching only when file="
            // directly follows <japanese.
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
            // recognitionDirs is static, so it is cleared both before and after, keeping lists
            // built in one case out of another.
            CallaData.recognitionDirs.clear();
        }
    }
}
