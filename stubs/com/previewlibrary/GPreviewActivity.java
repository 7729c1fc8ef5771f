// Stand-in for ZoomPreviewPicture's preview screen (not served): shows one image full screen, a
// local file or an address, with its number in the list; a tap closes it.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GPreviewActivity extends Activity {
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(GPreviewBuilder.KEY_IMAGE_PATHS);
        int position = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView number = new TextView(this);
        number.setTextColor(Color.WHITE);
        number.setText((position + 1) + "/" + urls.size());
        root.addView(number, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        root.setOnClickListener(v -> finish());
        setContentView(root);
        image.setTag(urls.get(position));
        Glide.with(this).load(urls.get(position)).into(image);
    }

    /** The address or path of the image shown. */
    public String getShownImage() {
        return (String) image.getTag();
    }
}
