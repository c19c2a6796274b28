// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport): it keeps the scene tag
// it is given and reports nothing, so no run reaches the vendor's upload host.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Only the scene tag is kept; initCrashReport and the setters do nothing, whereas Bugly's
 * initCrashReport starts crash reporting.
 */
public class CrashReport {
    private static int sUserSceneTag;

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setAppVersion(String appVersion) {
        }

        public void setAppPackageName(String appPackageName) {
        }

        public void setAppReportDelay(long delayMillis) {
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static void closeBugly() {
    }

    public static void setUserSceneTag(Context context, int tagId) {
        sUserSceneTag = tagId;
    }

    public static int getUserSceneTagId(Context context) {
        return sUserSceneTag;
    }
}
