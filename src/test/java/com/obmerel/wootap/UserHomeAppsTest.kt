/*
 * Drives the my-apps part of the home page through UserHomePage against the in-JVM back end:
 * adding an app from the add sheet, edit mode with drag and delete, what a tap on each kind of
 * entry starts, and the display modes. Each test logs in its own phone number, so one test's
 * server data never shows in another's rows. Results are checked both on screen and on the server
 * through BackendServer, since several steps only send on a later action. The tall-screen
 * qualifier keeps every row laid out, which the lookups of rows by name need.
 */
package com.obmerel.wootap

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmerel.wootap.bean.AllApp
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToast.showedToast
import java.io.File

/** Add, manage, use my apps, display mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class UserHomeAppsTest : ScreenTest() {

    /**
     * Searches the whole activity window instead of the fragment's view, so the sheets and inputs
     * the page opens (rv_addapp, addappinput_save, usermode_three) are found too.
     */
    private fun UserHomePage.decor() = main.window.decorView

    /**
     * Takes the intent the last tap started off Robolectric's queue, so each call checks a new
     * one; with nothing started, the platform null fails the non-null return type at once.
     */
    private fun UserHomePage.started(): Intent = shadowOf(main).nextStartedActivity

    /**
     * An entry counts as greyed while its userapp_covergray overlay is visible.
     */
    private fun UserHomePage.grey(name: String) = row(name).findViewById<View>(R.id.userapp_covergray).visibility == View.VISIBLE

    /** Long press on the entry's handle (the adapter's drag hook), then the finger moves just past [to]'s place and lifts. */
    private fun UserHomePage.drag(from: String, to: String) {
        // Both rows are children of rv, so their left and top are in rv's coordinates, the same
        // ones the touch events are given in.
        val (a, b) = row(from) to row(to)
        val (x, y) = a.left + a.width / 2f to a.top + a.height / 2f
        val (dx, dy) = b.left - a.left to b.top - a.top
        // One down time is shared by every event of the gesture, so the list reads them as a
        // single touch.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, ox: Float, oy: Float) =
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x + ox, y + oy, 0))
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // The long click on the handle is what the adapter starts the drag from; the down before
        // it gives the list the gesture's start point.
        a.findViewById<View>(R.id.userapp_parent).performLongClick()
        touch(MotionEvent.ACTION_MOVE, 0f, 1f)
        // The finger overshoots the target's offset by 5 px in the direction of travel: dragging
        // from a row 200 px below up to the top gives dy = -200 and oy = -205. Dragging a row onto
        // itself gives 0 both ways, so the finger lifts where it went down.
        val (ox, oy) = dx + 5f * Integer.signum(dx) to dy + 5f * Integer.signum(dy)
        touch(MotionEvent.ACTION_MOVE, ox, oy)
        touch(MotionEvent.ACTION_UP, ox, oy)
        // Runs a second of posted work, so the reordered rows are laid out before the test reads
        // them.
        TestSupport.idleFor(1000)
    }

    @Test
    fun addAnAppThroughTheAddSlot() {
        // One saved app, so the page shows that app and the add slot.
        val page = UserHomePage("13700000011", 3 to "wx-a")
        page.tap("添加链接")
        val all = page.decor().findViewById<RecyclerView>(R.id.rv_addapp)
        // The sheet's list fills from a server answer; the short idle after it lays out the
        // children that are searched next.
        TestSupport.waitUntil { (all.adapter?.itemCount ?: 0) > 0 }
        TestSupport.idleFor(50)
        (0 until all.childCount).map { all.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.userapp_name).text == "邮箱" }.performClick()
        val save = page.decor().findViewById<View>(R.id.addappinput_save)
        save.performClick() // nothing typed yet: nothing is sent, and the button stays usable
        assertTrue(save.isEnabled)
        page.decor().findViewById<EditText>(R.id.addappinput_url).setText("a@example.com")
        // a save the server turns down (the login ran out) leaves the app open to another try
        @Suppress("UNCHECKED_CAST") val mail = { (all.adapter as BaseQuickAdapter<AllApp, *>).data.first { it.name == "邮箱" } }
        // Keeps the real token so it can be put back after the rejected save.
        val token = MMKV.defaultMMKV()!!.decodeString("signtoken", "")
        MMKV.defaultMMKV()!!.encode("signtoken", "Bearer expired")
        save.performClick()
        // The button comes back only once the failed answer is in, which is when the item is
        // checked to be still unadded (isOwn 0).
        TestSupport.waitUntil { save.isEnabled }
        assertEquals(0, mail().isOwn)
        MMKV.defaultMMKV()!!.encode("signtoken", token)
        save.performClick()
        // Once the save is in, the page list puts the new app just before the add slot.
        TestSupport.waitUntil { page.names() == listOf("微信", "邮箱", "添加链接") }
        assertEquals(mapOf("微信" to "wx-a", "邮箱" to "a@example.com"), BackendServer.appsOf("13700000011"))
        // The input is gone after a save the server accepts.
        assertNull(page.decor().findViewById<View>(R.id.addappinput_url))
        // the sheet still open below shows the app as added, with its link
        assertEquals(1 to "a@example.com", mail().isOwn to mail().content)
    }

    @Test
    fun manageReordersAndDeletes() {
        val phone = "13700000012"
        val page = UserHomePage(phone, 3 to "wx-b", 2 to "b@example.com", 26 to "10086")
        // A long press on an entry's cover switches the page into edit mode, where the add slot is
        // hidden and every row shows its delete mark.
        page.row("微信").findViewById<View>(R.id.userapp_cover).performLongClick()
        assertEquals(listOf("微信", "邮箱", "拨号"), page.names())
        assertTrue(page.rows().all { it.findViewById<View>(R.id.userapp_delete).visibility == View.VISIBLE })
        page.drag("拨号", "微信")
        assertEquals(listOf("拨号", "微信", "邮箱"), page.names())
        page.tap("微信", R.id.userapp_delete)
        // tapText finds the confirm button by its text among the popups over the window and
        // reports whether it tapped one.
        assertTrue(page.tapText("移除"))
        TestSupport.waitUntil { page.names() == listOf("拨号", "邮箱") }
        // The server has already lost 微信 but keeps its old order, since the reorder is sent only
        // when edit mode ends.
        assertEquals(listOf("邮箱", "拨号"), BackendServer.appsOf(phone).keys.toList())
        // Leaving edit mode sends the new order and brings the add slot back.
        page.main.findViewById<View>(R.id.userhome_manage).performClick()
        TestSupport.waitUntil { BackendServer.appsOf(phone).keys.toList() == listOf("拨号", "邮箱") }
        assertEquals(listOf("拨号", "邮箱", "添加链接"), page.names())
    }

    /** Leaving edit mode sends the order only when a drag ended somewhere else. */
    @Test
    fun orderIsSentOnlyWhenItChanged() {
        val phone = "13700000013"
        val page = UserHomePage(phone, 3 to "wx-c", 2 to "c@example.com")
        val manage = page.main.findViewById<View>(R.id.userhome_manage)
        manage.performClick()
        // Dragging a row onto itself ends where it began, so leaving edit mode here sends nothing.
        page.drag("微信", "微信")
        manage.performClick()
        // No looper work runs between the first leave and this reset, so a toast from a
        // first-round send could only come in after it; one toast in all shows that only the
        // second round sent the order.
        ShadowToast.reset()
        manage.performClick()
        page.drag("邮箱", "微信")
        manage.performClick()
        TestSupport.waitUntil { showedToast("排序成功") }
        assertEquals(listOf("邮箱", "微信"), BackendServer.appsOf(phone).keys.toList())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun tappingAnEntryCopiesDialsMailsOpensOrSavesTheCard() {
        // Five apps of different kinds, one for each way a tap is handled below.
        val page = UserHomePage("13700000014", 3 to "wx-d", 26 to "10086", 2 to "d@example.com", 9 to "https://music.example/d", 1 to "13700000099")
        page.tap("微信")
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The account goes to the clipboard, and an activity of package com.tencent.mm is started.
        assertEquals("wx-d", clip.primaryClip!!.getItemAt(0).text)
        assertEquals("com.tencent.mm", page.started().component!!.packageName)
        page.tap("拨号")
        page.started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        page.tap("邮箱")
        page.started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:d@example.com", it.dataString) }
        page.tap("QQ音乐")
        page.started().let {
            assertEquals(CommonWebActivity::class.java.name, it.component!!.className)
            assertEquals("https://music.example/d", it.getStringExtra("url"))
        }
        // Saving the card needs the storage permissions granted and external storage mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // my avatar can't be fetched: no card, a hint
        MMKV.defaultMMKV()!!.encode("useravater", TestSupport.server() + "files/none.png")
        page.tap("通讯录")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "读取失败" }
        // Peeking leaves the queue as it is; null means the failed save started no viewer.
        assertNull(shadowOf(page.main).peekNextStartedActivity())
        // With an empty avatar the save goes through.
        MMKV.defaultMMKV()!!.encode("useravater", "")
        page.tap("通讯录")
        val file = File(Environment.getExternalStorageDirectory(), "vcard.vcf")
        var card = ""
        // The file is read again on each pass, so card holds its text from the pass that ended the
        // wait: a complete card and a started viewer.
        TestSupport.waitUntil {
            card = if (file.exists()) file.readText() else ""
            card.endsWith("END:VCARD\r\n") && shadowOf(page.main).peekNextStartedActivity() != null
        }
        assertEquals("text/x-vcard", page.started().type)
        // The card carries the contact entry's number and the logged-in name, which loggedIn
        // defaults to 用户 followed by the phone.
        assertTrue(card, card.contains("13700000099") && card.contains("用户13700000014"))
        Thread.sleep(300) // one tap, one viewer: a second save-and-open would be in by now
        assertNull(shadowOf(page.main).peekNextStartedActivity())
    }

    /** An app with an install check opens nothing (a hint) until it is installed; so does mail with no mail app. */
    @Test
    fun anAppThatIsNotInstalledOnlyGivesAHint() {
        val page = UserHomePage("13700000015", 5 to "https://weibo.example/e", 2 to "e@example.com")
        // From here startActivity throws for an intent that no activity resolves, so mail with no
        // mail app fails as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        page.tap("邮箱")
        assertEquals("未安装此应用，安装后支持跳转到该应用", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        page.tap("微博")
        assertEquals("未安装此应用，安装后支持跳转到该应用", ShadowToast.getTextOfLatestToast())
        // Neither tap left a started activity.
        assertNull(shadowOf(page.main).peekNextStartedActivity())
        // Once its package is installed, the same tap on 微博 opens the entry's url.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.sina.weibo"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.sina.weibo" } })
        page.tap("微博")
        assertEquals("https://weibo.example/e", page.started().getStringExtra("url"))
    }

    @Test
    fun displayModeOnlyFirstGreysTheOthers() {
        val phone = "13700000016"
        val page = UserHomePage(phone, 3 to "wx-f", 2 to "f@example.com", 26 to "10010")
        // Opens the mode picker, whose views are found through the window.
        page.main.findViewById<View>(R.id.userhome_mode).performClick()
        page.decor().findViewById<View>(R.id.usermode_three).performClick()
        // The title change marks the server's answer; the option usermode_three stores mode 2 both
        // locally and on the server.
        TestSupport.waitUntil { page.text(R.id.userhome_modetitle) == page.main.getString(R.string.usermode_single) }
        assertEquals(2, MMKV.defaultMMKV()!!.decodeInt("usermode", 1))
        assertEquals(2, BackendServer.profileOf(phone)["type"])
        // In this mode only the first app stays ungreyed.
        assertEquals(listOf(false, true, true), listOf("微信", "邮箱", "拨号").map { page.grey(it) })
    }

    /** Mode 3 (stored) greys every app on load; mode 4 shows them all. */
    @Test
    fun hiddenModeGreysEveryAppAndNfcModeNone() {
        val phone = "13700000017"
        // The mode is stored in before, ahead of the screen's start, so the page reads it on load.
        val page = UserHomePage(phone, 3 to "wx-g", 2 to "g@example.com") { MMKV.defaultMMKV()!!.encode("usermode", 3) }
        // The add slot, last in the list, is not greyed with the apps.
        assertEquals(listOf(true, true, false), page.names().map { page.grey(it) })
        page.main.findViewById<View>(R.id.userhome_mode).performClick()
        page.decor().findViewById<View>(R.id.usermode_two).performClick()
        // The option usermode_two sets mode 4, where no row is greyed.
        TestSupport.waitUntil { page.names().map { page.grey(it) } == listOf(false, false, false) }
        assertEquals(4, MMKV.defaultMMKV()!!.decodeInt("usermode", 1))
        assertEquals(4, BackendServer.profileOf(phone)["type"])
    }
}
