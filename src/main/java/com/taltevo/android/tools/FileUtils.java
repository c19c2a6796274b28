/*
 * File helpers for MIME types and for folders under external storage. delFiles and delChildFiles
 * call each other to delete a tree depth-first.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * The MIME type for the file name's extension, such as "text/javascript" for "a/b.js", or null
     * when the name has no known extension.
     */
    public static String getMimeType(String filePath) {
        // Takes the text after the last dot, lowercased, so "a/b.JS" gives "js". A name with no
        // dot yields the whole name, e.g. "README" becomes "readme".
        String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean mkdirs(File parent, String path) {
        // File.mkdirs returns false when the folder already exists, so false doesn't always mean
        // failure.
        return new File(parent, path).mkdirs();
    }

    /**
     * The folder at a path relative to the external storage root, created when missing.
     */
    public static File getDir(Context context, String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes everything inside the folder at a path relative to the external storage root and
     * keeps the folder.
     */
    public static void clearChildFile(String path) {
        delChildFiles(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Deletes a file, or a folder with all that it holds. A null file is skipped.
     */
    public static void delFiles(File file) {
        if (file == null) {
            return;
        }
        // Children go first because File.delete fails on a folder that isn't empty. For a plain
        // file, listFiles gives null and only the file itself is deleted.
        delChildFiles(file);
        file.delete();
    }

    private static void delChildFiles(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
    }
}
