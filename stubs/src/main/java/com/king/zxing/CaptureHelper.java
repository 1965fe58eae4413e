// Stand-in for ZXingLite's com.king.zxing.CaptureHelper: keeps the scanner's settings; the camera
// itself is a device this stand-in leaves out.
package com.king.zxing;

import com.king.zxing.camera.FrontLightMode;

/**
 * Each setter here only stores its value, whereas ZXingLite's helper applies the settings to its
 * camera, beep and decoding.
 */
public class CaptureHelper {
    boolean playBeep, vibrate, supportVerticalCode, continuousScan, supportLuminanceInvert;
    FrontLightMode frontLightMode;
    float tooDarkLux, brightEnoughLux;

    CaptureHelper() {
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean support) {
        supportVerticalCode = support;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        frontLightMode = mode;
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        tooDarkLux = lux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        brightEnoughLux = lux;
        return this;
    }

    /** false: scanning stops after the first result. */
    public CaptureHelper continuousScan(boolean continuous) {
        continuousScan = continuous;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean support) {
        supportLuminanceInvert = support;
        return this;
    }
}
