/*
 * Runs a camera QR scanner built on CaptureActivity and also lets the user pick one gallery image
 * to decode, sending every decoded text through parseQrResult. onCreate sets a fullscreen bar,
 * builds a loading popup, wires the back, album and own-code buttons, then sets up captureHelper
 * for single-shot scanning. A decoded text is acted on only when it holds the user link for the
 * current build's host, and its eid value then opens TargetHomeActivity.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.king.zxing.CaptureActivity
import com.king.zxing.camera.FrontLightMode
import com.king.zxing.util.CodeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.tbruyelle.rxpermissions2.RxPermissions
import com.obmerel.swem.kotlin.global.AppConfig
import com.obmerel.wootap.R
import com.obmerel.wootap.utils.MyLog
import com.obmerel.wootap.utils.PicCropUtils.WXImgPickerPresenter
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener

class CustomScanCodeActivity : CaptureActivity() {
    /** The m immersion bar.  */
    protected var mImmersionBar: ImmersionBar? = null

    /**
     * Created in onCreate as a loading dialog with no animation and no shadow.
     */
    private var loadingPopup: BasePopupView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isImmersionBarEnabled) {
            initImmersionBar()
        }
        loadingPopup = XPopup.Builder(this).popupAnimation(PopupAnimation.NoAnimation)
            .hasShadowBg(false).asLoading("正在加载中")
        findViewById<RelativeLayout>(R.id.scan_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.scan_thumb).setOnClickListener {
            // Storage permissions are requested on each tap of the album button; the picker opens
            // only when both are granted, otherwise a toast explains why.
            RxPermissions(this)
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe { granted: Boolean ->
                    if (granted) {
                        // Opens a picker for images only, with four columns and a camera tile, and
                        // allows one selection, so items holds at most one entry.
                        ImagePicker
                            .withMulti(WXImgPickerPresenter())//指定presenter
                            .mimeTypes(MimeType.ofImage())
                            .setColumnCount(4)
                            .showCamera(true)
                            .setSelectMode(0)
                            .setMaxCount(1)
                            .pick(
                                this@CustomScanCodeActivity,
                                object : OnImagePickCompleteListener {
                                    override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                                        if (items.size > 0) {
                                            Log.e(
                                                "33",
                                                "图片类型:" + items[0].path
                                            )
                                            // A GIF is rejected at once with the same
                                            // not-recognized toast used when decoding fails.
                                            if (items[0].mimeType == "image/gif") {
                                                ToastUtils.show("未识别出二维码")
                                                return
                                            }
                                            // Decoding the picked image is done off the main thread
                                            asyncThread {
                                                // Decodes from the file path; a null result is
                                                // treated as no code found.
                                                val result = CodeUtils.parseCode(items[0].path)
                                                if (result != null) {
                                                    parseQrResult(result)
                                                } else {
                                                    ToastUtils.show("未识别出二维码")
                                                }
                                            }
                                        }
                                    }
                                })
                    } else {
                        ToastUtils.show(
                            "图片选择需要读写手机存储哦，否则无法选择相册图片或拍照哦"
                        )
                    }
                }
        }

        findViewById<LinearLayout>(R.id.scan_usercode).setOnClickListener {
            startActivity(Intent(this, UserQrCodeActivity::class.java))
        }
        // With continuousScan(false), a successful camera read ends the scan; the torch turns on
        // below 45 lux and off again once light reaches 100 lux.
        captureHelper.playBeep(true)
            .vibrate(true)
            .supportVerticalCode(true)
            .frontLightMode(FrontLightMode.AUTO)
            .tooDarkLux(45f)
            .brightEnoughLux(100f)
            .continuousScan(false)
            .supportLuminanceInvert(true)
    }

    /**
     * Gets layout id.
     *
     * @return the layout id
     */
    override fun getLayoutId(): Int {
        return R.layout.custom_capture_activity
    }

    /**
     * Init immersion bar.
     */
    protected fun initImmersionBar() {
        //设置共同沉浸式样式
        mImmersionBar =
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR) //全屏
        mImmersionBar?.init()
    }

    /**
     * Starts a new plain thread on every call, with no pooling or cancellation.
     */
    fun asyncThread(runnable: Runnable?) {
        Thread(runnable).start()
    }

    /**
     * 是否在Activity中使用ImmersionBar,return true的话不用再在代码中调用了
     */
    protected val isImmersionBarEnabled: Boolean
        protected get() = true

    /**
     * 接收到分析结果
     * @param result String
     *
     * @return Boolean 是否自己处理了，如果返回true代表自己处理了
     */
    override fun onResultCallback(result: String): Boolean {
        // The result is inspected here, but whether it counts as handled is left to the base
        // class's return value.
        parseQrResult(result)
        return super.onResultCallback(result)
    }

    private fun parseQrResult(result: String){
        MyLog.print("result:$result")
        // AppConfig.isDebug picks the host the link must match, so a debug build ignores release
        // codes and the other way round.
        val prefix = if(AppConfig.isDebug)"https://test.app.example/" else "https://app.example/"
        // Requires the full user link and at least one character after ?eid=. A result ending in
        // ?eid=ab7 yields ab7. One ending in ?eid= fails, because the index plus 5 equals the
        // length. Any other text is ignored.
        if (result.contains("${prefix}user/sqc?eid=") && result.indexOf("?eid=") + 5 < result.length){
            val userEnctpy = result.substring(result.indexOf("?eid=") + 5,result.length)
            MyLog.print("userEnctpy:$userEnctpy")
            // targetId carries the eid text unchanged, with IS_ENCRPTY set to 1 beside it.
            startActivity(Intent(this, TargetHomeActivity::class.java)
                .putExtra("targetId",userEnctpy).putExtra("IS_ENCRPTY",1)
            )
        }
    }
}
