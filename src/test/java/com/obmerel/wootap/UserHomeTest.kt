/*
 * Holds UserHomePage, the helper the home-page tests share, and the tests of the page's header,
 * update dialog and share. UserHomePage logs in a phone, stores its apps on the server, starts
 * MainActivity and waits until the home fragment has loaded both the share url and one row per app
 * plus the add slot; its lookups then read rows in screen order. A test can pass a before step
 * that changes stored or server state ahead of the screen's start. Tests that change the newest
 * version put the default back in finally, since the back end is shared by every test in the JVM.
 */
package com.obmerel.wootap

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.UserHomeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My page as the home tab of MainActivity shows it, once the server's answers are in (tall screen: every row laid out). */
internal class UserHomePage(val phone: String, vararg apps: Pair<Int, String>, before: () -> Unit = {}) {
    // Declared before init, so it runs first: the back end is up and the user logged in when the
    // apps are added.
    val id = TestSupport.loggedIn(phone)
    val main: MainActivity
    val home: UserHomeActivity
    val rv: RecyclerView

    init {
        apps.forEach { BackendServer.addApp(phone, it.first, it.second) }
        before()
        // Cleared so that the wait below ends only once this screen's load has stored a share url
        // again.
        MMKV.defaultMMKV()!!.encode("shareurl", "")
        main = TestSupport.start(MainActivity::class.java).get()
        // The home page is the fragment under tag "1".
        home = main.supportFragmentManager.findFragmentByTag("1") as UserHomeActivity
        rv = home.requireView().findViewById(R.id.rv_userhome_app)
        TestSupport.waitUntil {
            // Exactly one add slot and one row per app: two apps give three rows, two of them not
            // named 添加链接.
            MMKV.defaultMMKV()!!.decodeString("shareurl", "") != "" && names().let { it.size == apps.size + 1 && it.count { n -> n != "添加链接" } == apps.size }
        }
    }

    // Null when no view with that id is in the window, which tests use to check that a dialog is
    // absent.
    fun text(id: Int) = main.window.decorView.findViewById<TextView>(id)?.text?.toString()

    fun rows(): List<View> {
        // Lets pending layout run first, so the rows reflect the latest adapter data.
        TestSupport.idleFor(50)
        // Keeps only item views with a name and orders them by top, then left, the reading order
        // of the grid whatever order rv holds its children in: rows at (top 0, left 200) and (0,
        // 0) come out with (0, 0) first.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.userapp_name) != null }
            .sortedWith(compareBy({ it.top }, { it.left }))
    }

    fun names() = rows().map { it.findViewById<TextView>(R.id.userapp_name).text.toString() }

    fun row(name: String) = rows().first { it.findViewById<TextView>(R.id.userapp_name).text == name }

    fun tap(name: String, id: Int = R.id.userapp_cover) = row(name).findViewById<View>(id).performClick()

    /** Taps the view showing [text] in the popups over the window. */
    fun tapText(text: String, v: View = main.window.decorView): Boolean =
        if (v is TextView && v.text.toString() == text && v.isShown) v.performClick().let { true }
        else v is ViewGroup && (0 until v.childCount).any { tapText(text, v.getChildAt(it)) }
}

/** My page and sharing it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class UserHomeTest : ScreenTest() {

    @Test
    fun myPageShowsAppsCountsNameAndTheNewerVersion() {
        // before adds one friend and stores a stale name and a sign ahead of the load.
        val page = UserHomePage("13700000001", 3 to "wx-ming", 2 to "ming@example.com") {
            BackendServer.addFriend("13700000001", BackendServer.addUser("13700000002", "小红"))
            MMKV.defaultMMKV()!!.encode("username", "旧名字")
            MMKV.defaultMMKV()!!.encode("usersign", "你好")
        }
        TestSupport.waitUntil { page.text(R.id.update_versionnum) != null }
        assertEquals(listOf("微信", "邮箱", "添加链接"), page.names())
        assertTrue(MMKV.defaultMMKV()!!.decodeString("signtoken", "")!!.startsWith("Bearer "))
        // Exactly one login token was issued for the phone.
        assertEquals(1, BackendServer.tokenCount("13700000001"))
        // The name comes from the server profile, replacing the stale stored one.
        assertEquals("用户13700000001", page.text(R.id.userhome_name))
        assertEquals("你好", page.text(R.id.userhome_sign))
        assertEquals("1", page.text(R.id.userhome_frinum))
        assertEquals("0", page.text(R.id.userhome_seenum))
        assertEquals("最新版本：V1.3.1", page.text(R.id.update_versionnum))
        assertEquals("1.3.1", MMKV.defaultMMKV()!!.decodeString("new_version", ""))
    }

    @Test
    fun aForcedUpdateHasNoCloseButton() {
        try {
            BackendServer.setNewestVersion("1.4.0", 1, "必须更新")
            val page = UserHomePage("13700000003")
            TestSupport.waitUntil { page.text(R.id.update_content) == "必须更新" }
            assertEquals(View.GONE, page.main.window.decorView.findViewById<View>(R.id.update_cancel).visibility)
        } finally {
            // Puts back the default newest version, which the other tests expect.
            BackendServer.setNewestVersion("1.3.1", 2, "1. 碰一碰分享更稳定\n2. 修复已知问题")
        }
    }

    @Test
    fun noNewerVersionShowsNoDialogAndClearsTheStoredOne() {
        try {
            BackendServer.setNewestVersion("1.3.0", 2, "")
            val page = UserHomePage("13700000004") { MMKV.defaultMMKV()!!.encode("new_version", "1.3.1") }
            assertNull(page.text(R.id.update_versionnum))
            // The default "x" tells an absent key from one written empty; the load wrote it empty.
            assertEquals("", MMKV.defaultMMKV()!!.decodeString("new_version", "x"))
        } finally {
            BackendServer.setNewestVersion("1.3.1", 2, "1. 碰一碰分享更稳定\n2. 修复已知问题")
        }
    }

    @Test
    fun shareHandsTheShareUrlToTheChooser() {
        val page = UserHomePage("13700000005")
        page.main.findViewById<View>(R.id.userhome_share).performClick()
        val chooser = shadowOf(page.main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the share url, built from the user's eid.
        assertEquals("https://app.example/user/sqc?eid=" + BackendServer.eidOf(page.id), send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
