/*
 * Fetches a URL with one shared OkHttp client and streams the body into the target file in 8 KB
 * chunks. After each chunk it calls the progress callback with the running byte count and the
 * total, on the downloading thread. It returns the same target file once the streams are closed.
 */
package com.qd.app.updater.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a file over HTTP with OkHttp, reporting the bytes as they arrive. */
public class OkHttpManager {
    public interface Progress {
        void onProgress(long progress, long total);
    }

    private static final OkHttpManager INSTANCE = new OkHttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    public File download(String url, File target, Progress progress) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status throws an IOException naming the code before the target file is
            // opened.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server gives no length, so total can be -1 and the
            // callback must allow for it.
            long total = body.contentLength();
            // If a folder cannot be made, the FileOutputStream below throws FileNotFoundException,
            // an IOException that reaches the caller.
            target.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Called once per chunk with the bytes so far, so the callback should stay
                    // quick; AppUpdater posts only when the whole percentage changes.
                    progress.onProgress(done, total);
                }
            }
        }
        return target;
    }
}
