// Stand-in for Luban (not served): re-encodes each image larger than the ignore size as a JPEG at
// lower quality, scaled down to at most 1280 px on its long side, into the target folder.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private int ignoreKb = 100;
    private String targetDir;
    private final List<String> paths = new ArrayList<>();
    private final Context context;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    public List<File> get() throws IOException {
        List<File> files = new ArrayList<>();
        // With no target folder, this stub writes straight into the cache folder, whereas Luban
        // writes into a luban_disk_cache folder inside it.
        File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
        dir.mkdirs();
        for (String path : paths) {
            File source = new File(path);
            if (source.length() >> 10 <= ignoreKb) {
                files.add(source);
                continue;
            }
            // Unlike Luban, this stub does not rotate JPEG images to match their EXIF orientation.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("not an image: " + path);
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > 1280) {
                float scale = 1280f / longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File out = new File(dir, System.nanoTime() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            }
            files.add(out);
        }
        return files;
    }
}
