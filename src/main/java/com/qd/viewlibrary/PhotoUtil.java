/*
 * Each method returns a folder's path after creating it and any missing parents: pictures under
 * the app's files folder, thumbnails under its cache folder.
 */
package com.qd.viewlibrary;

import android.content.Context;

import java.io.File;

/** Folders of the app's pictures. */
public class PhotoUtil {
    public static String getPath(Context context) {
        File dir = new File(context.getFilesDir(), "pictures");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getThumbnailPathDir(Context context) {
        File dir = new File(context.getCacheDir(), "thumbnails");
        dir.mkdirs();
        return dir.getPath();
    }
}
