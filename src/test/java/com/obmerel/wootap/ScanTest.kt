package com.obmerel.wootap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import backend.BackendServer
import com.king.zxing.util.CodeUtils
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.kotlin.activity.CustomScanCodeActivity
import com.obmerel.wootap.kotlin.activity.TargetHomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A picked or scanned code with the app's user link opens that user's page; nothing else does. */
@RunWith(RobolectricTestRunner::class)
class ScanTest : ScreenTest() {

    private val scanner by lazy { TestSupport.start(CustomScanCodeActivity::class.java).get() }

    @Test
    fun aPickedCodeWithAUserLinkOpensThatUsersPage() {
        TestSupport.server()
        val eid = BackendServer.eidOf(BackendServer.addUser("13500000031", "扫码"))
        val picture = File.createTempFile("picked", ".png")
        picture.outputStream().use { CodeUtils.createQRCode("https://app.example/user/sqc?eid=$eid", 400).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(scanner, R.id.scan_thumb)
        val picker = shadowOf(scanner).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        TestSupport.waitUntil { shadowOf(scanner).peekNextStartedActivity() != null }
        val page = shadowOf(scanner).nextStartedActivity
        assertEquals(TargetHomeActivity::class.java.name, page.component!!.className)
        assertEquals(eid to 1, page.getStringExtra("targetId") to page.getIntExtra("IS_ENCRPTY", 0))
    }

    @Test
    fun onlyTheAppsOwnUserLinksOpenAPage() {
        fun opened(text: String): String? {
            scanner.onResultCallback(text)
            return shadowOf(scanner).nextStartedActivity?.getStringExtra("targetId")
        }
        assertEquals("2a1f", opened("https://app.example/user/sqc?eid=2a1f"))
        for (other in listOf("https://test.app.example/user/sqc?eid=2a1f", "http://app.example/user/sqc?eid=2a1f",
                "https://app.example/user/sqc?eid=", "https://app.example/user/nfc?uid=2a1f", "hello")) {
            assertNull(other, opened(other))
        }
    }
}
