package com.qd.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The QR code scan. The camera is a device: this plainest form answers with what it is handed,
 * "result_type" (1 read, 2 failed) and "result_data" (the code's text).
 */
public class CustomCaptureActivity extends Activity {
    public static void start(Fragment fragment, int requestCode, int theme) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CustomCaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
