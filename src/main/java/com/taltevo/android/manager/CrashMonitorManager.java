/*
 * Sets up crash reporting through the Bugly CrashReport SDK and tags reports with a scene id for
 * the build environment. init builds a reporting strategy, initialises the SDK and then sets the
 * scene tag. resetBuglySceneTag picks that tag, and isChangeSceneTag reports whether the current
 * tag is outside the three known ids. getProcessName supplies the process name that decides which
 * process uploads.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashMonitorManager {

    private static final String TAG = CrashMonitorManager.class.getSimpleName();
    /**
     * Scene tag ids for release, debug and beta; isChangeSceneTag treats any other id as changed.
     */
    private static final int BUGLY_USER_SCENE_TAG_RELEASE = 71751;
    private static final int BUGLY_USER_SCENE_TAG_DEBUG = 71752;
    private static final int BUGLY_USER_SCENE_TAG_BETA = 71753;

    public static void init(Context context) {
        if (context == null) {
            return;
        }

        // Everything below gets the application context, whatever kind of context was passed in.
        context = context.getApplicationContext();

        // 主工程使用71751、71752和71753区分不同环境
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

        // bugly init sdk
        String appId = context.getString(R.string.bugly_appid);
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());

        // 设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        strategy.setAppVersion("5.6.0");
        strategy.setAppPackageName("com.taltevo.android.dashahe");
        // 设置app启动多久后开启crash捕获
        strategy.setAppReportDelay(3000);
        // debug mode only for the debug flavor
        CrashReport.initCrashReport(context, appId, "debug".equalsIgnoreCase("release"), strategy);

        //After init crash report, reset the tag
        resetBuglySceneTag(context);

        if (!"release".equalsIgnoreCase("release")) {
            // beta flavor default enable
            if ("beta".equalsIgnoreCase("release")) {

                if (!LocalPreferences.getBoolean(context.getApplicationContext(), "developer_options_bugly", true)) {
                    closeBugly();
                }

            } else if (!LocalPreferences.getBoolean(context.getApplicationContext(), "developer_options_bugly", false)) {
                closeBugly();
            }
        }
    }

    public static void closeBugly() {
        CrashReport.closeBugly();
    }

    public static void setUserSceneTag(Context context, int tag) {
        CrashReport.setUserSceneTag(context.getApplicationContext(), tag);
    }

    public static void resetBuglySceneTag(Context context) {
        // These compare fixed strings, and the first test is true, so BUGLY_USER_SCENE_TAG_RELEASE
        // is the tag that is set.
        if ("release".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_RELEASE);
        } else if ("beta".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_BETA);
        } else {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_DEBUG);
        }
    }

    /**
     * Returns false only when the SDK's current tag is one of the three environment ids. Any other
     * id, for example one set through setUserSceneTag, returns true.
     */
    public static boolean isChangeSceneTag(Context context) {
        boolean isChange = true;
        int tagId = CrashReport.getUserSceneTagId(context.getApplicationContext());

        if (tagId == BUGLY_USER_SCENE_TAG_RELEASE
                || tagId == BUGLY_USER_SCENE_TAG_BETA
                || tagId == BUGLY_USER_SCENE_TAG_DEBUG) {
            isChange = false;
        }

        return isChange;
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the command line with NUL separators, not newlines, so
            // readLine returns the whole content as one line.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim drops characters at or below U+0020, which includes trailing NUL bytes, so
                // a name with no arguments comes back clean.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
