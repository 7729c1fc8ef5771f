package com.qd.viewlibrary;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qd.jhtmsdriver.R;

/** Loads an image, local or from the server, into a view with Glide, cached on disk. */
public class GlideUtils {
    public static void initImageWithFileCache(Context context, String url, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        view.setTag(R.id.glide_url, url);
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }
}
