/*
 * Checks the application's start under Robolectric. The app must be TaltevoApplication, and the
 * crash monitor's scene tag must start unchanged. The root and files folders must exist only after
 * storage reports mounted and onCreate runs again.
 */
package com.taltevo.android;

import android.app.Application;
import android.os.Environment;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsReleaseTagAndMakesFoldersWhenStorageIsMounted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TaltevoApplication);
        assertFalse(CrashMonitorManager.isChangeSceneTag(app));
        File root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
        File files = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_FILES);
        // Robolectric has already run onCreate once before this point, yet the root folder is
        // still absent.
        assertFalse(root.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.onCreate();
        assertTrue(root.isDirectory());
        assertTrue(files.isDirectory());
    }

    @Test
    public void anotherSceneTagCountsAsChangedUntilReset() {
        Application app = RuntimeEnvironment.getApplication();
        // Any user scene tag, here 12345, counts as a change until the reset call puts it back.
        CrashMonitorManager.setUserSceneTag(app, 12345);
        assertTrue(CrashMonitorManager.isChangeSceneTag(app));
        CrashMonitorManager.resetBuglySceneTag(app);
        assertFalse(CrashMonitorManager.isChangeSceneTag(app));
    }
}
