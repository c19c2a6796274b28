/*
 * Robolectric tests of FileDownloadManager against the shadowed system DownloadManager. Each
 * download call enqueues a request, which the tests read back by id in enqueue order to check its
 * title and destination. finish() marks a request done and broadcasts completion, and the tests
 * then read the latest toast and the media-scanner broadcasts collected by scannedFiles.
 */
package com.taltevo.android.manager;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.taltevo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
    /**
     * Package of the system download provider; downloadProviderChecks installs it and then
     * disables it.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";

    private Application app;
    private FileDownloadManager manager;
    private ShadowDownloadManager system;

    @Before
    public void setUp() {
        // Storage is mounted before the manager is built, since the expected destinations lie
        // under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        manager = new FileDownloadManager(app);
        system = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The broadcast carries no download id, yet the tests expect only the request whose status
     * just changed to be announced (see eachOfTwoDownloadsIsAnnouncedOnce).
     */
    private void finish(long id, int status) {
        shadowOf(system.getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Runs the broadcast delivery and toasts queued on the main looper; without it the
        // assertions would read the previous toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Uri> scannedFiles() {
        List<Uri> scanned = new ArrayList<>();
        // The list holds every broadcast the app sent, the completion broadcasts too, in send
        // order, so only scan requests are kept and compared as ordered lists.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                scanned.add(intent.getData());
            }
        }
        return scanned;
    }

    private static File destination(DownloadManager.Request request) {
        return new File(shadowOf(request).getDestination().getPath());
    }

    @Test
    public void picturesGoToDcimAndOtherFilesToTheFilesFolder() {
        manager.download("https://files.example.com/a/photo.jpg");
        // Idle first so the start toast queued on the main looper is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        manager.download("https://files.example.com/a/report.pdf");

        // The shadow numbers requests from 0 in enqueue order, so 0 is the photo and 1 the PDF.
        DownloadManager.Request photo = system.getRequest(0);
        assertEquals(app.getString(R.string.flavor_vi), shadowOf(photo).getTitle().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "photo.jpg"), destination(photo));
        // Non-pictures go to the external storage root plus FileManager.PATH_FILES, not to a
        // public folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), FileManager.PATH_FILES + "/report.pdf"),
                destination(system.getRequest(1)));
    }

    @Test
    public void finishedDownloadIsAnnouncedAndScanned() {
        manager.download("https://files.example.com/a/photo.jpg");
        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(Uri.fromFile(destination(system.getRequest(0)))), scannedFiles());
    }

    @Test
    public void failedDownloadIsAnnounced() {
        manager.download("https://files.example.com/a/report.pdf");
        finish(0, DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(scannedFiles().isEmpty());
    }

    @Test
    public void eachOfTwoDownloadsIsAnnouncedOnce() {
        manager.download("https://files.example.com/a/clip.mp4");
        manager.download("https://files.example.com/a/report.pdf");
        File clip = destination(system.getRequest(0));
        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        // A video gets its own message naming the folder it was saved in, taken here as the
        // destination's parent.
        assertEquals("视频下载完成，已保存至" + clip.getParent(), ShadowToast.getTextOfLatestToast());
        // Request 0 is still successful here, yet only one new toast appears and two files are
        // scanned in total, not three.
        finish(1, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(Uri.fromFile(clip), Uri.fromFile(destination(system.getRequest(1)))),
                scannedFiles());
    }

    @Test
    public void downloadProviderChecks() {
        // An Activity is passed because the unavailable case must show a dialog, checked at the
        // end.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(FileDownloadManager.hasDownloadManager(activity));
        PackageInfo provider = new PackageInfo();
        provider.packageName = DOWNLOADS;
        shadowOf(app.getPackageManager()).installPackage(provider);
        assertTrue(FileDownloadManager.hasDownloadManager(activity));
        assertTrue(FileDownloadManager.isDownloadManagerAvailable(activity));

        // The provider stays installed, so only isDownloadManagerAvailable changes: it returns
        // false and shows an alert dialog.
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(FileDownloadManager.isDownloadManagerAvailable(activity));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
