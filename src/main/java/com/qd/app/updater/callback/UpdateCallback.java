/*
 * AppUpdater calls onDownloading and onStart first, then onProgress, then onFinish or onError.
 */
package com.qd.app.updater.callback;

import java.io.File;

/** Follows an APK download. */
public interface UpdateCallback {
    void onDownloading(boolean isDownloading);

    void onStart(String url);

    void onProgress(long progress, long total, boolean isChange);

    void onFinish(File file);

    void onError(Exception e);

    void onCancel();
}
