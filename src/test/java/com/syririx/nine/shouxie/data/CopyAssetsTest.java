package com.syririx.nine.shouxie.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyAssetsTest {

    @Test
    public void copiesThePackagedAssetsIntoTheDataDirectory() throws Exception {
        File target = new File("/data/data/com.syririx.nine.shouxie/settings.xml");
        target.delete();
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(CallaData.copyAssets(app));

        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/settings.xml").toPath()),
                Files.readAllBytes(target.toPath()));
    }
}
