/*
 * Robolectric tests of the about screen. Each test signs a user in, sets the newest version and
 * force flag the fake backend reports, opens the screen and waits for it to finish loading. The
 * tests then check the shown versions, the update dialog, the download request, the two agreement
 * links and whether the dialog can be closed. An @After step puts the backend's version entry back
 * for later tests.
 */
package com.obmerel.wootap

import android.Manifest
import android.app.DownloadManager
import android.view.KeyEvent
import android.view.View
import backend.BackendServer
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.NfcSupport.signedIn
import com.obmerel.wootap.NfcSupport.text
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.kotlin.activity.AboutAppActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The version, the update check (users/common dataFlag 1), the in-app download, the agreements. */
@RunWith(RobolectricTestRunner::class)
class AboutTest : ScreenTest() {

    /**
     * Runs after each test, because every test here overwrites the backend's newest version
     * through open().
     */
    @After
    fun restoreVersion() = BackendServer.setNewestVersion("1.3.1", 2, "1. 碰一碰分享更稳定\n2. 修复已知问题")

    /**
     * force is passed straight to the backend, and null leaves the flag unset. The method returns
     * only once the screen's vistedNumCallBack is non-null.
     */
    private fun open(phone: String, version: String, force: Int?): AboutAppActivity {
        signedIn(phone)
        BackendServer.setNewestVersion(version, force, "修复问题")
        val screen = TestSupport.start(AboutAppActivity::class.java).get()
        TestSupport.waitUntil { screen.vistedNumCallBack != null }
        return screen
    }

    @Test
    fun aNewerVersionIsOfferedAndDownloaded() {
        // Granted before the update button is pressed, since that press leads to the download
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = open("13500000051", "9.9.9", 2)
        // The app's own version is 1.3.0, so the backend's 9.9.9 counts as newer and is offered.
        assertEquals("1.3.0", text(screen, R.id.aboutapp_currversion))
        assertEquals("9.9.9", text(screen, R.id.aboutapp_updateversion))
        click(screen, R.id.aboutapp_updateversion_parent)
        assertEquals("最新版本：V9.9.9", text(screen, R.id.update_versionnum))
        assertEquals("修复问题", text(screen, R.id.update_content))
        click(screen, R.id.update_btn)
        // The version view is no longer found, so pressing update closed the dialog.
        assertNull(text(screen, R.id.update_versionnum))
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // The APK address is the test server base plus files/wootap-<version>.apk, here
        // wootap-9.9.9.apk.
        assertEquals(TestSupport.server() + "files/wootap-9.9.9.apk", shadowOf(downloads.getRequest(0)).uri.toString())

        for ((row, page) in listOf(R.id.aboutapp_userdeal to "UserAgreement", R.id.aboutapp_secretpolicy to "PrivacyAgreement")) {
            click(screen, row)
            val web = shadowOf(screen).nextStartedActivity
            // Each row starts the web screen with its own page name in the url extra.
            assertEquals(CommonWebActivity::class.java.name to "https://cdn.example/web/$page.html", web.component!!.className to web.getStringExtra("url"))
        }
    }

    @Test
    fun aForcedUpdateCannotBeClosed() {
        // Force flag 1 is the forced case: the cancel button is hidden.
        val screen = open("13500000053", "2.0.0", 1)
        click(screen, R.id.aboutapp_updateversion_parent)
        assertEquals(View.GONE, screen.window.decorView.findViewById<View>(R.id.update_cancel)!!.visibility)
        // Idles briefly so the dialog is fully up before back is sent.
        TestSupport.idleFor(100)
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The dialog is still showing and the activity is not finishing, so the back press was
        // swallowed.
        assertEquals("最新版本：V2.0.0", text(screen, R.id.update_versionnum))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anUpdateWithoutAForceFlagIsOffered() {
        // With no force flag the offer can still be dismissed, just as with flag 2.
        val screen = open("13500000054", "3.0.0", null)
        click(screen, R.id.aboutapp_updateversion_parent)
        assertEquals("最新版本：V3.0.0", text(screen, R.id.update_versionnum))
        assertEquals(View.VISIBLE, screen.window.decorView.findViewById<View>(R.id.update_cancel)!!.visibility)
    }
}
