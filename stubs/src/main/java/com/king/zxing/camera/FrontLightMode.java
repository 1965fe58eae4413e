// Stand-in for ZXingLite's com.king.zxing.camera.FrontLightMode: when the scanner's torch would light.
package com.king.zxing.camera;

public enum FrontLightMode {
    /** By the ambient light (CaptureHelper's tooDarkLux / brightEnoughLux). */
    AUTO
}
