/*
 * Downloads an APK on a new thread into a file under the app's private files folder, reporting to
 * an optional UpdateCallback. start fixes the file name and target, then calls onDownloading and
 * onStart on the caller's thread. The worker thread then runs OkHttpManager.download and posts
 * progress, then finish or error, to the main thread through one Handler. The finished file is
 * kept in a volatile field for getFile.
 */
package com.qd.app.updater;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qd.app.updater.callback.UpdateCallback;
import com.qd.app.updater.http.OkHttpManager;

import java.io.File;

/**
 * Downloads the app's new APK over HTTP into the app's files folder, on a thread of its own,
 * telling the update callback on the main thread.
 */
public class AppUpdater {
    private final Context context;
    private String url;
    private String dir = "download";
    private String fileName;
    private OkHttpManager httpManager = OkHttpManager.getInstance();
    private UpdateCallback callback;
    private volatile File file;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AppUpdater(Context context) {
        // Only the application context is kept, so an Activity passed in is not held beyond this
        // call.
        this.context = context.getApplicationContext();
    }

    public AppUpdater(Context context, String url, String title) {
        this(context);
        this.url = url;
        this.fileName = title;
    }

    public AppUpdater setHttpManager(OkHttpManager manager) {
        httpManager = manager;
        return this;
    }

    public AppUpdater setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The downloaded file, once the download has finished. */
    public File getFile() {
        return file;
    }

    public void start(Activity activity, String url, String dir, String fileName) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        start();
    }

    public void start() {
        // Without a name, the text after the URL's last '/' is used, so ".../v2/app.apk" gives
        // "app.apk". A URL without '/' is used whole, because lastIndexOf returns -1. A null url
        // throws NullPointerException here, before any callback.
        String name = fileName != null && !fileName.isEmpty() ? fileName : url.substring(url.lastIndexOf('/') + 1);
        // The target is getFilesDir()/dir/name; OkHttpManager creates the missing folders.
        File target = new File(new File(context.getFilesDir(), dir), name);
        if (callback != null) {
            callback.onDownloading(true);
            callback.onStart(url);
        }
        new Thread(() -> {
            // An array lets the lambda keep the last whole percentage. It starts at -1, so a known
            // size posts once at 0%, and posts at most 101 times in all.
            final int[] percent = {-1};
            try {
                File done = httpManager.download(url, target, (progress, total) -> {
                    // With 5,000 of 20,000 bytes, now is 25. An unknown total gives -1 every time,
                    // which equals the start value, so no progress is posted at all.
                    int now = total > 0 ? (int) (progress * 100 / total) : -1;
                    boolean change = now != percent[0];
                    percent[0] = now;
                    if (callback != null && change) {
                        main.post(() -> callback.onProgress(progress, total, true));
                    }
                });
                // Stored before onFinish is posted, and the field is volatile, so getFile read
                // from the main thread inside onFinish sees the file.
                file = done;
                main.post(() -> {
                    if (callback != null) {
                        callback.onFinish(done);
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        }, "AppUpdater").start();
    }

    public static class Builder {
        private String url;
        private String fileName;

        public Builder serUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            return this;
        }

        public Builder setFilename(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setVibrate(boolean vibrate) {
            return this;
        }

        public AppUpdater build(Context context) {
            // The builder's file name arrives as the title, which start uses as the file name.
            return new AppUpdater(context, url, fileName);
        }
    }
}
