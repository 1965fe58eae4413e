/*
 * Shows the signed-in user's QR code card and lets the user save it as a PNG or share it. initView
 * first checks the stored user id and activation status in the default MMKV store. It then fills
 * the avatar, name and public or locked styling from that store, shows a progress dialog and asks
 * UserHomeViewModel for the QR URL. The getUserQrCode observer renders the QR into two image views
 * and, once the second one is set, marks the QR ready, so save and share taps do nothing before
 * that. Save and share both capture the ScrollView srv_download_qrcode into a timestamped file
 * once storage permission is granted, and the unlock button posts a public flag whose reply
 * switches the screen to the unlocked styling.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.king.zxing.util.CodeUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.obmerel.swem.kotlin.utils.screen.ScreenUtil
import com.obmerel.wootap.R
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.utils.MyLog
import com.obmerel.wootap.utils.image.ImageUtils
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class UserQrCodeActivity: MyActivity() {

    /**
     * 0 until Glide's callback has set the tiny QR image, then 1 for the rest of the activity's
     * life; onClick needs 1 before it starts a save or a share.
     */
    private var isInitQrCodeDownLoad = 0

    /**
     * Assigned in initView only after both checks pass; when a check fails, click listeners are
     * never set, so onClick cannot reach this field unassigned.
     */
    private lateinit var  userHomeViewModel: UserHomeViewModel

    override fun getLayoutId(): Int = R.layout.activity_user_qrcode

    override fun initView() {
        if(MMKV.defaultMMKV()?.decodeInt("userid", 0) == 0){
            startActivity(Intent(this, LogRegActivity::class.java))
            finish()
            return
        }
        if(MMKV.defaultMMKV()?.decodeInt("status", 0) == 0){
            toast("芯片未激活")
            finish()
            return
        }
        statusBarConfig.titleBarMarginTop(findViewById<RelativeLayout>(R.id.titlebar_parent)).navigationBarColor(android.R.color.white).statusBarDarkFont(false).init()
        // Comes from the application-wide ViewModelStore, so screens using that store share this
        // instance and it outlives the activity; observers tied to this activity are removed when
        // it is destroyed.
        userHomeViewModel = AppContext.getInstance().getViewModelStore().let { ViewModelProvider(it,
                ViewModelProvider.NewInstanceFactory()).get(UserHomeViewModel::class.java) }
        userHomeViewModel.getUserQrCode.observe(this, Observer {
            // The side is 184 dp converted to pixels, so a screen with density 3.0 gets a 552 by
            // 552 pixel code.
            var qr_bitmap: Bitmap = CodeUtils.createQRCode(it.qrCodeUrl, ScreenUtil.dpToPx(this, 184))
            findViewById<ImageView>(R.id.qrcode_thumb).let { it ->
                Glide.with(this@UserQrCodeActivity).load(qr_bitmap).into(it)
            }
            // The second load delivers a Bitmap to a callback, which fills the small copy inside
            // the captured card; the dialog shown before the request is hidden here, after this
            // load rather than the first.
            Glide.with(this@UserQrCodeActivity).asBitmap().load(qr_bitmap).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    findViewById<ImageView>(R.id.qrcode_thumb_tiny).let{it.setImageBitmap(resource)}
                    isInitQrCodeDownLoad = 1
                    hideDialog()
                }
            })
        })
        // Reply to postUpdateIsPublic: the returned value is stored under "ispublic", which later
        // save and share taps read, and the same view changes as the unlocked branch below are
        // applied.
        userHomeViewModel.updateUserIsPublicCallBack.observe(this, Observer {
            hideDialog()
            MMKV.defaultMMKV()?.encode("ispublic", it.data)
            findViewById<ImageView>(R.id.qrcode_thumb).let { it.alpha = 1f }
            findViewById<LinearLayout>(R.id.qrcode_lockcover).let { it.visibility = View.GONE }
            findViewById<TextView>(R.id.qrcode_savelocal).let {
                it.setBackgroundResource(R.drawable.bg_black_corner_stoke)
            }
            findViewById<TextView>(R.id.qrcode_shareprofile).let {
                it.setBackgroundResource(R.drawable.bg_black_corner)
            }
            findViewById<TextView>(R.id.qrcode_savelocal).let { it.setTextColor(Color.parseColor("#2E2F30")) }
            findViewById<TextView>(R.id.qrcode_shareprofile).let { it.setTextColor(Color.parseColor("#FAFAFC")) }
        })
        // Runs only when the default store exists; the avatar is loaded twice, into the visible
        // card and into the tiny copy inside the ScrollView that gets captured.
        MMKV.defaultMMKV()?.let {
            Glide.with(this).asBitmap().load(MMKV.defaultMMKV()!!.decodeString("useravater", ""))
                .apply(RequestOptions.circleCropTransform())
                .thumbnail(ImageUtils.loadCircleTransform(this, R.mipmap.pic_head_100_nor))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.qrcode_useravatar))
            findViewById<TextView>(R.id.qrcode_username)?.text = MMKV.defaultMMKV()!!.decodeString("username", "")
            Glide.with(this).asBitmap().load(MMKV.defaultMMKV()!!.decodeString("useravater", ""))
                .apply(RequestOptions.circleCropTransform())
                .thumbnail(ImageUtils.loadCircleTransform(this, R.mipmap.pic_head_100_nor))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.qrcode_useravatar_tiny))
            // With the default of 1, a user with no stored flag counts as public; otherwise the
            // code is faded to alpha 0.05, the lock cover is shown and both buttons turn grey.
            if(MMKV.defaultMMKV()!!.decodeInt("ispublic", 1) == 1){
                findViewById<ImageView>(R.id.qrcode_thumb).let { it.alpha = 1f }
                findViewById<LinearLayout>(R.id.qrcode_lockcover).let { it.visibility = View.GONE }
                findViewById<TextView>(R.id.qrcode_savelocal).let {
                    it.setBackgroundResource(R.drawable.bg_black_corner_stoke)
                }
                findViewById<TextView>(R.id.qrcode_shareprofile).let {
                    it.setBackgroundResource(R.drawable.bg_black_corner)
                }
                findViewById<TextView>(R.id.qrcode_savelocal).let { it.setTextColor(Color.parseColor("#2E2F30")) }
                findViewById<TextView>(R.id.qrcode_shareprofile).let { it.setTextColor(Color.parseColor("#FAFAFC")) }
            }else{
                findViewById<ImageView>(R.id.qrcode_thumb).let { it.alpha = 0.05f }
                findViewById<LinearLayout>(R.id.qrcode_lockcover).let { it.visibility = View.VISIBLE }
                findViewById<TextView>(R.id.qrcode_savelocal).let {
                    it.setBackgroundResource(R.drawable.bg_qrcode_savedisable)
                }
                findViewById<TextView>(R.id.qrcode_shareprofile).let {
                    it.setBackgroundResource(R.drawable.bg_qrcode_sharedisable)
                }
                findViewById<TextView>(R.id.qrcode_savelocal).let { it.setTextColor(Color.parseColor("#A4A4A4")) }
                findViewById<TextView>(R.id.qrcode_shareprofile).let { it.setTextColor(Color.parseColor("#A4A4A4")) }
            }
            findViewById<TextView>(R.id.qrcode_username_tiny)?.text = MMKV.defaultMMKV()!!.decodeString("username", "")
        }
        // Shown before the request so the user waits for the QR; the getUserQrCode load callback
        // hides it.
        showDialog()
        userHomeViewModel.getUserQrCode()
        setOnClickListener(R.id.menu_close_qrcode, R.id.qrcode_savelocal, R.id.qrcode_shareprofile, R.id.qrcode_unlockbtn)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == R.id.menu_close_qrcode){
            finish()
            // No enter animation and a slide-down exit, matching onBackPressed.
            overridePendingTransition(0, R.anim.slide_out_down)
        }else if(v.id == R.id.qrcode_savelocal){
            if(MMKV.defaultMMKV() != null){
                // Saving needs the public flag (default 1) and a loaded QR; if either is missing,
                // the tap is ignored without a message.
                if(MMKV.defaultMMKV()!!.decodeInt("ispublic", 1) == 1){
                    if(isInitQrCodeDownLoad == 1){
                        // The consumer gets true only when the permission is granted; false shows
                        // a toast about storage permission and writes nothing.
                        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer<Boolean> {
                            if(!it){
                                toast("保存二维码需要开启手机存储权限")
                            }else{
                                showDialog()
                                // The current time in milliseconds makes each save a new file,
                                // named qrcode<millis>.png, in the external storage root.
                                val file = File(Environment.getExternalStorageDirectory().absolutePath + "/qrcode" + System.currentTimeMillis() + ".png")
                                // The capture and both writes finish before the scan broadcast, so
                                // the scanner is pointed at a complete file.
                                shootScrollView(findViewById(R.id.srv_download_qrcode), file.absolutePath)
                                //发送广播通知更新图库，这样系统图库可以找到这张图片
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                intent.data = Uri.fromFile(file)
                                sendBroadcast(intent)
                                hideDialog()
                                // The write helpers only log a failed write; the file tells.
                                toast(if (file.exists()) "保存成功" else "保存失败")
                            }
                        })
                    }
                }
            }
        }else if(v.id == R.id.qrcode_shareprofile){
            if(MMKV.defaultMMKV() != null){
                if(MMKV.defaultMMKV()!!.decodeInt("ispublic", 1) == 1){
                    if(isInitQrCodeDownLoad == 1){
                        // Same gates and capture steps as saving; only the last step differs.
                        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer<Boolean> {
                            if(!it){
                                toast("保存二维码需要开启手机存储权限")
                            }else{
                                showDialog()
                                val file = File(Environment.getExternalStorageDirectory().absolutePath + "/qrcode" + System.currentTimeMillis() + ".png")
                                shootScrollView(findViewById(R.id.srv_download_qrcode), file.absolutePath)
                                //发送广播通知更新图库，这样系统图库可以找到这张图片
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                intent.data = Uri.fromFile(file)
                                sendBroadcast(intent)
                                hideDialog()
                                // Shares the same file just written, if it was. With a null
                                // callback, the share result is not handled.
                                if (file.exists()) {
                                    // UMImage wraps the saved file, so the shared image is the
                                    // captured card, not the bare QR bitmap.
                                    ShareAction(this).setPlatform(SHARE_MEDIA.MORE).withMedia(
                                        UMImage(this, file)
                                    ).setCallback(null).share()
                                } else {
                                    toast("保存失败")
                                }
                            }
                        })
                    }
                }
            }
        }else if(v.id == R.id.qrcode_unlockbtn){
            showDialog()
            // Requests the public state; the updateUserIsPublicCallBack observer hides this dialog
            // and unlocks the view.
            userHomeViewModel.postUpdateIsPublic(1)
        }
    }

    /**
     * ScrollView截图
     * @param scrollView
     * @return
     */
    fun getScrollViewBitmap(scrollView: ScrollView, picpath: String?): Bitmap {
        // Sums child heights because the ScrollView's own height is only its visible part; content
        // 2400 px tall in a 1600 px view gives a bitmap 2400 px tall and as wide as the view.
        var h: Int = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }

        // create bitmap
        var bitmap: Bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.ARGB_8888)

        // draw bitmap
        var canvas: Canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        try {
            val fos: FileOutputStream? = FileOutputStream(picpath)
            if(null != fos){
                // The PNG format ignores the quality value; savePic later writes the returned
                // bitmap to the same path, replacing this file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
            }
        } catch (e: FileNotFoundException){
            e.printStackTrace()
        } catch (e: IOException){
            MyLog.print("保存二维码异常11:" + e)
        }
        // Returned even when the write failed, because failures are only logged, so callers learn
        // of them by checking the file, as onClick does.
        return bitmap
    }

    /**
     * 生成图片
     * @param scrollView
     * @return
     */
    fun shootScrollView(scrollView: ScrollView, picpath: String?){
        // The capture writes the file once, and savePic then writes the same bitmap to the same
        // path again.
        savePic(getScrollViewBitmap(scrollView, picpath), picpath)
    }

    /**
     * 保存到sdcard
     * @param bitmap
     */
    fun savePic(bitmap: Bitmap, strFileName: String?){
        try {
            val fos: FileOutputStream = FileOutputStream(strFileName)
            // For PNG the 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException){
            e.printStackTrace()
        } catch (e: IOException){
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Gives the same slide-down exit as the close button.
        overridePendingTransition(0, R.anim.slide_out_down)
    }

    /**
     * Left empty because initView does all loading and requests.
     */
    override fun initData() {

    }
}
