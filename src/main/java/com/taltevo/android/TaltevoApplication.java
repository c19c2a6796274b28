/*
 * Starts the app process: crash monitoring is set up first, then the app's root folders are made
 * on external storage.
 */
package com.taltevo.android;

import android.app.Application;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;

/**
 * The application named in the manifest: it starts crash monitoring and the app's folders.
 */
public class TaltevoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashMonitorManager.init(this);
        FileManager.createRootFile();
    }
}
