// Stand-in for ZXingLite's com.king.zxing.CaptureActivity: the scanner screen shows the subclass's
// layout; the camera is a device, so no frame is decoded here and onResultCallback is not reached.
package com.king.zxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CaptureActivity extends AppCompatActivity {
    private CaptureHelper captureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        captureHelper = new CaptureHelper();
    }

    public abstract int getLayoutId();

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    /** A scanned code; return true when the subclass handled it (this base handles none). */
    public boolean onResultCallback(String result) {
        return false;
    }
}
