/*
 * Robolectric tests of FileManager's static helpers on real files under the app's folders.
 * create() makes backdated files, then ClearCache is checked to delete them, leave the files
 * folder in place and reset the disclaimer preference. picturePaths checks that cached picture
 * names depend on the URL and that new photo paths share that folder.
 */
package com.taltevo.android.manager;

import android.app.Application;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private Application app;

    @Before
    public void setUp() {
        // Mounted so that the helpers built on external storage give usable paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    private static File create(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Fails the test if a file from an earlier run is still there.
        assertTrue(file.createNewFile());
        // clearAppCache keeps what was changed in the very millisecond that it runs.
        file.setLastModified(System.currentTimeMillis() - 1000);
        return file;
    }

    @Test
    public void clearCacheEmptiesTheAppsFoldersAndResetsTheDisclaimer() throws Exception {
        File avatar = create(FileManager.getAvatarFile(app, "me.png"));
        // Nested in a subfolder so the test can check that whole subfolders go, not only files.
        File temp = create(new File(FileManager.getTempFileDir(app), "part/t.tmp"));
        File files = create(new File(FileManager.getFilesDir(app), "report.pdf"));
        File cache = create(new File(app.getCacheDir(), "c.bin"));
        LocalPreferences.saveString(app, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "yes");

        assertTrue(FileManager.ClearCache(app));

        assertFalse(avatar.exists());
        assertFalse(temp.getParentFile().exists());
        assertFalse(files.exists());
        assertFalse(cache.exists());
        // The files folder itself must exist again after clearing, though its content is gone.
        assertTrue(FileManager.getFilesDir(app).isDirectory());
        // After clearing, the key reads as the empty string rather than the null default, so it is
        // written empty rather than removed.
        assertEquals("", LocalPreferences.getString(app, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, null));
    }

    @Test
    public void picturePaths() {
        File cacheFile = FileManager.getCachePicFile(app, "https://img.example.com/a.png");
        // The same URL gives the same File twice, so the name comes from the URL alone.
        assertEquals(cacheFile, FileManager.getCachePicFile(app, "https://img.example.com/a.png"));
        assertEquals("cache_pictures", cacheFile.getParentFile().getName());

        File photo = new File(FileManager.createImagePath(app));
        assertTrue(photo.getName().endsWith(".jpg"));
        // createImagePath uses the same cache_pictures folder and creates it, as the next check
        // shows.
        assertEquals(cacheFile.getParentFile(), photo.getParentFile());
        assertTrue(photo.getParentFile().isDirectory());
    }
}
