/*
 * Downloads files through the system DownloadManager and reports each result with a toast. The
 * constructor registers a receiver for download-complete broadcasts, and download enqueues a
 * request and records its id in downloadIds. When a broadcast arrives, the receiver re-checks
 * every recorded id through checkStatus. That method toasts on failure, or passes the local path
 * to downloadComplete for a toast and a media scan. Static helpers classify file names by
 * extension and check whether the system download provider is installed and enabled.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltevo.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class FileDownloadManager {

    /**
     * Ids enqueued by this instance that have not finished yet; the receiver removes each id once
     * it reaches success or failure.
     */
    private List<Long> downloadIds = new ArrayList<>();
    private Context context;
    /**
     * Assigned only in download. The receiver reaches it through checkStatus only for ids in
     * downloadIds, which download fills after assigning it, so it is set before any use.
     */
    private DownloadManager downloadManager;

    public FileDownloadManager(Context context) {
        this.context = context;
        // Field initialisers run before the constructor body, so receiver is already built here.
        // onDestroy must be called later to undo this registration.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void download(String url) {
        String name;
        // The file name is the last path segment, so a URL whose path is /a/b/clip.mp4 saves as
        // clip.mp4. A URL with no path segments gets the current time in milliseconds as its name.
        List<String> paths = Uri.parse(url).getPathSegments();
        if (!CollectionUtils.isEmpty(paths)) {
            name = paths.get(paths.size() - 1);
        } else {
            name = System.currentTimeMillis() + "";
        }

        Request request = new Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 将参数放入请求对象
        request.setTitle(context.getString(R.string.flavor_vi));
        request.setDescription("正在下载" + name);
        // 可见;
        request.setVisibleInDownloadsUi(true);
        // 是否允许媒体扫描;
        request.allowScanningByMediaScanner();

        // With external storage mounted, photos and videos go to DCIM and other files go to the
        // app files folder. Otherwise no destination is set and DownloadManager keeps its default
        // location.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(isPhotoFile(name) || isVideoFile(name)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, name);
            } else {
                // From Android Q a public dir must be a standard one, so the file is put there by path.
                request.setDestinationUri(Uri.fromFile(new File(FileManager.getFilesDir(context), name)));
            }
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that checkStatus later queries; it is tracked so the receiver can
        // find this download.
        long id = downloadManager.enqueue(request);
        downloadIds.add(id);
        ToastManager.show(context, "开始下载");
    }

    /**
     * The broadcast may be for any download. Every tracked id is re-queried instead of reading the
     * id from the intent, and every id that has finished leaves the list, so each is announced once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Long> removeIds = new ArrayList<>();
            // Finished ids are collected and removed after the loop, because removing from
            // downloadIds while iterating over it would throw ConcurrentModificationException.
            for (Long downloadId : downloadIds) {
                if(downloadId != null) {
                    Long removeId = checkStatus(downloadId);
                    if (removeId != null) {
                        removeIds.add(removeId);
                    }
                }
            }
            downloadIds.removeAll(removeIds);
        }
    };

    /**
     * Returns the id when the download has finished, successfully or not, so the receiver can drop
     * it. Returns null while it is paused, pending or running, or when the query finds no row. The
     * cursor is closed on every path.
     */
    private Long checkStatus(long downloadId) {
        Query query = new Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String filePath = null;
                    // Above API 23 the path comes from the local URI, so a file URI whose path is
                    // /storage/x/clip.mp4 becomes that path; older versions read the filename
                    // column. A null URI leaves the path null, and downloadComplete then does
                    // nothing.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (localUri != null) {
                            filePath = new File(Uri.parse(localUri).getPath()).getAbsolutePath();
                        }
                    } else {
                        filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    c.close();
                    downloadComplete(filePath);
                    return downloadId;
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return downloadId;
            }
        }
        c.close();
        return null;
    }

    /**
     * A case-insensitive suffix test with no dot required, so CLIP.MP4 and clip.3gp both match. It
     * works the same on a URL, a name or a full path.
     */
    public static boolean isVideoFile(String url) {
        String lowerStr = url.toLowerCase();
        if (lowerStr.endsWith("mp4") || lowerStr.endsWith("mpeg4") || lowerStr.endsWith("3gp")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPhotoFile(String url) {
        String lowerStr = url.toLowerCase();
        if (lowerStr.endsWith("jpg") || lowerStr.endsWith("jpeg") || lowerStr.endsWith("png")
                || lowerStr.endsWith("gif")) {
            return true;
        } else {
            return false;
        }
    }

    private void downloadComplete(String filePath) {
        // A null or empty path gives neither a toast nor a media scan.
        if (!TextUtils.isEmpty(filePath)) {
            if(isVideoFile(filePath)) {
                try {
                    // For /storage/x/DCIM/clip.mp4 the toast shows /storage/x/DCIM. A path with no
                    // separator makes substring throw, which falls back to the plain completion
                    // toast.
                    String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                    ToastManager.showToastLong(context, "视频下载完成，已保存至"+ dirPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.show(context, "下载完成");
                }
            } else {
                ToastManager.show(context, "下载完成");
            }

            // Asks the media scanner to index the new file so gallery apps can list it.
            Uri uri = Uri.parse("file://" + filePath);
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(uri);
            context.sendBroadcast(scannerIntent);
        }
    }

    /**
     * Pairs with the registration in the constructor. A second call makes unregisterReceiver
     * throw, because the receiver is no longer registered.
     */
    public void onDestroy() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Any of the three disabled states counts as unavailable. In that case a dialog is shown,
     * which needs a context able to host one, and false is returned at once without waiting for
     * the user. The confirm button opens the provider's app details screen, or the app list when
     * that screen cannot be started.
     */
    public static boolean isDownloadManagerAvailable(final Context context) {
        int state = context.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return true;
        } else {
            new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:"
                                        + "com.android.providers.downloads"));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        }
    }

    /**
     * True only on API 9 or higher when package info for the download provider is found. A missing
     * package is printed and gives false.
     */
    public static boolean hasDownloadManager(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                        "com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                result = true;
            }
        }
        return result;
    }

}
