/*
 * Names the app's storage folders, builds files inside them and clears them on request. Each
 * folder is a fixed relative path that FileUtils.getDir turns into a directory, and the getters
 * return that directory or a file within it. ClearCache empties those folders, then deletes
 * internal and external cache content through clearAppCache and clearCacheFolder, and resets two
 * stored preferences.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class FileManager {

    private final static String TAG = FileManager.class.getSimpleName();
    private final static String PATH_CACHE_PICTURE = "taltevo/Android_DaShaHeJianTou/cache_pictures/";
    private final static String PATH_AVATAR = "taltevo/Android_DaShaHeJianTou/avatar/";
    private final static String PATH_TEMP_FILE = "taltevo/Android_DaShaHeJianTou/temp/";
    private final static String PATH_LOG = "taltevo/Android_DaShaHeJianTou/log/";
    private final static String PATH_VOICE_FILE = "taltevo/Android_DaShaHeJianTou/voice/";
    private final static String PATH_DEVELOPER_FILE = "taltevo/Android_DaShaHeJianTou/developer/";
    private final static String PATH_WEB_FILE = "taltevo/Android_DaShaHeJianTou/web/";
    private final static String PATH_RESOURCES = "taltevo/Android_DaShaHeJianTou/resources/";

    //公共目录
    public final static String PATH_ROOT = "taltevo/Android_DaShaHeJianTou/";
    //崩溃日志目录
    public final static String PATH_CRASH_FILE = "taltevo/Android_DaShaHeJianTou/crash/";
    //应用文件目录
    public final static String PATH_FILES = "taltevo/Android_DaShaHeJianTou/files";

    public static void createRootFile(){
        // Only the root and files folders are made here, and only when external storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            FileUtils.mkdirs(path,PATH_ROOT);
            FileUtils.mkdirs(path,PATH_FILES);
        }
    }

    public static File getAvatarFile(Context context, String fileName) {
        File avatarDir = FileUtils.getDir(context, PATH_AVATAR);
        return new File(avatarDir, fileName);
    }

    public static File getCachePicFile(Context context, String url) {
        // The file name is the decimal hash code of the URL, which can be negative; the same URL
        // always maps to the same cached file.
        String fileName = String.valueOf(url.hashCode());
        File cacheDir = FileUtils.getDir(context, PATH_CACHE_PICTURE);
        return new File(cacheDir, fileName);
    }

    public static File getTempFile(Context context, String fileName) {
        File tempDir = FileUtils.getDir(context, PATH_TEMP_FILE);
        return new File(tempDir, fileName);
    }

    public static File getTempFileDir(Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }

    public static File getCrashFileDir(Context context) {
        return FileUtils.getDir(context, PATH_CRASH_FILE);
    }

    public static File getVoiceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }
    public static File getFilesDir(Context context) {
        return FileUtils.getDir(context, PATH_FILES);
    }

    /**
     * 业务方开发配置的数据文件目录
     */
    public static File getDeveloperFileDir(Context context) {
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

    public static File getWebFileDir(Context context) {
        return FileUtils.getDir(context, PATH_WEB_FILE);
    }

    public static File getResourceFile(Context context, String fileName) {
        return new File(getResourceFileDir(context), fileName);
    }

    public static File getResourceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_RESOURCES);
    }

    public static String getLogFolder(Context context) {
        final File logFolder = FileUtils.getDir(context, PATH_LOG);
        return logFolder.getAbsolutePath();
    }

    /**
     * Runs clearCacheFolder on internal files, internal cache and, from API 8, the external cache.
     * Each call takes its own current time, so only entries modified before that moment are
     * deleted.
     */
    private static void clearAppCache(Context context){
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
        clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
        if(isMethodsCompat(Build.VERSION_CODES.FROYO)){
            clearCacheFolder(context.getExternalCacheDir(), System.currentTimeMillis());
        }
    }

    /**
     * Counts deleted entries recursively. A directory is emptied before its own delete is tried,
     * because File.delete fails on a non-empty directory. Entries whose lastModified is not
     * earlier than curTime stay. A null or non-directory argument returns 0. An exception, such as
     * listFiles returning null, stops this level but keeps the count reached so far.
     */
    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private static boolean isMethodsCompat(int currentVersion){
        return Build.VERSION.SDK_INT >= currentVersion;
    }

    public static String createImagePath(Context context) {
        // The name is built from the current time in milliseconds, as picture_<millis>.jpg, inside
        // the cache picture folder at the external storage root.
        String pictureName = "picture_" + System.currentTimeMillis() + ".jpg";
        File externalStorageDir = Environment.getExternalStorageDirectory();
        String filename = externalStorageDir.getAbsolutePath() + "/" + PATH_CACHE_PICTURE + pictureName;
        File f = new File(filename);
        // Only the parent directories are created; the file itself is left for the caller to
        // write.
        if (!f.exists()) {
            f.getParentFile().mkdirs();
        }
        ELog.i(TAG,"createImagePath() -- picture path = "+filename);
        return filename;
    }

    /**
     * Returns true only if every step ran without throwing. The first exception skips all later
     * steps and the method returns false.
     */
    public static boolean ClearCache(Context context) {
        boolean success = false;
        try {
            // 用户头像
            FileUtils.clearChildFile(PATH_AVATAR);
            // 临时文件
            FileUtils.clearChildFile(PATH_TEMP_FILE);
            // 缓存图片
            FileUtils.clearChildFile(PATH_CACHE_PICTURE);
            // 报错日志
            FileUtils.clearChildFile(PATH_CRASH_FILE);
            // 语音文件
            FileUtils.clearChildFile(PATH_VOICE_FILE);
            // 业务模块的目录
            FileUtils.clearChildFile(PATH_DEVELOPER_FILE);
            // 应用保存一些资源文件的目录
            FileUtils.clearChildFile(PATH_RESOURCES);
            // 应用文件目录
            FileUtils.clearChildFile(PATH_FILES);
            //清空js缓存版本号
            SharedPreferenceManager.saveJsCacheVersion(context, "");
            // Also clears internal app files and cache, which the folder list above does not
            // cover.
            clearAppCache(context);
            // Clear external cache directory
            FileUtils.delFiles(context.getExternalCacheDir());

            //== Destroy disclaimer ==
            LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");

            success = true;
        } catch (Exception e) {
        }
        return success;
    }
}
