package com.obmerel.wootap

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import backend.BackendServer
import com.king.zxing.util.CodeUtils
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.NfcSupport.signedIn
import com.obmerel.wootap.kotlin.activity.UserQrCodeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My QR code (users/getQrCode) shown, the card saved as a picture and shared. */
@RunWith(RobolectricTestRunner::class)
class QrCodeTest : ScreenTest() {

    @Test
    fun myCodeIsShownSavedAndShared() {
        val link = "https://app.example/user/sqc?eid=" + BackendServer.eidOf(signedIn("13500000021"))
        MMKV.defaultMMKV()!!.encode("status", 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = TestSupport.start(UserQrCodeActivity::class.java).get()
        TestSupport.waitUntil { screen.findViewById<ImageView>(R.id.qrcode_thumb_tiny)!!.drawable is BitmapDrawable }
        fun read(name: String) = CodeUtils.parseCode(File(Environment.getExternalStorageDirectory(), name).path)

        click(screen, R.id.qrcode_savelocal)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = Environment.getExternalStorageDirectory().list()!!.filter { it.matches(Regex("qrcode\\d+\\.png")) }
        assertEquals(1, saved.size)
        assertEquals(link, read(saved[0]))

        click(screen, R.id.qrcode_shareprofile)
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.obmerel.wootap.fileprovider", shared.authority)
        assertEquals(link, read(shared.lastPathSegment!!))

        // storage that takes no files: nothing is saved or shared, and the person is told so
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath())
        click(screen, R.id.qrcode_savelocal)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        click(screen, R.id.qrcode_shareprofile)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
