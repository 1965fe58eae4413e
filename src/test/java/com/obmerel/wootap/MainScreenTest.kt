/*
 * Robolectric tests of the home screen: fragment tabs tagged 1 and 2, the drawer items and the
 * screens they open, recreation, double back, language switching, logout, and push ids from
 * several vendors and the Xiaomi receiver. home logs a user in and starts MainActivity, optionally
 * waiting for shareurl as the sign the home page has its data. tap clicks and then idles once.
 * opened pops the class of the next started activity.
 */
package com.obmerel.wootap

import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.obmerel.wootap.kotlin.activity.AboutAppActivity
import com.obmerel.wootap.kotlin.activity.ActiveNfcGuideActivity
import com.obmerel.wootap.kotlin.activity.BuyGuideActivity
import com.obmerel.wootap.kotlin.activity.EditProfileActivity
import com.obmerel.wootap.kotlin.activity.FeedBackActivity
import com.obmerel.wootap.kotlin.activity.LogRegActivity
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.NfcGetActivity
import com.obmerel.wootap.kotlin.activity.StudyToUseActivity
import com.obmerel.wootap.kotlin.activity.UserHomeActivity
import com.obmerel.wootap.kotlin.activity.WooTapFriendActivity
import com.tencent.mmkv.MMKV
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** The home screen's tabs and drawer, language, log out, push ids. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ScreenTest() {

    /**
     * Read on each use; the app writes into this same default MMKV instance.
     */
    private val kv get() = MMKV.defaultMMKV()!!

    /** Logs [phone] in and opens the home screen; with [settle] waits until the home page has its token and counts. */
    private fun home(phone: String, settle: Boolean = true, intent: Intent? = null): MainActivity {
        TestSupport.loggedIn(phone)
        val main = TestSupport.start(MainActivity::class.java, intent).get()
        // shareurl is only written once the home page's requests have returned.
        if (settle) TestSupport.waitUntil { kv.decodeString("shareurl", "") != "" }
        return main
    }

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick().also { TestSupport.idleFor(0) }

    /**
     * Pops the started activity, so each call sees only what the latest action started, or null if
     * nothing started.
     */
    private fun MainActivity.opened(): String? = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * The regId the backend holds for that phone, compared below with the local regid.
     */
    private fun regIdOnServer(phone: String) = BackendServer.profileOf(phone)["regId"] as String

    @Test
    fun tabsAndDrawerOpenTheirScreens() {
        val main = home("13900000001")
        val frags = main.supportFragmentManager
        // Tag 1 is the home page fragment and tag 2 is the friends list.
        assertTrue(frags.findFragmentByTag("1") is UserHomeActivity && frags.findFragmentByTag("1")!!.isVisible)
        main.tap(R.id.main_bottom_three)
        assertTrue(frags.findFragmentByTag("2") is WooTapFriendActivity && frags.findFragmentByTag("2")!!.isVisible)
        assertFalse(frags.findFragmentByTag("1")!!.isVisible)
        main.tap(R.id.main_bottom_one)
        assertTrue(frags.findFragmentByTag("1")!!.isVisible && !frags.findFragmentByTag("2")!!.isVisible)
        main.tap(R.id.main_bottom_two)
        // With status not set yet, the middle tab opens the activation guide, marked as coming
        // from main.
        val guide = shadowOf(main).nextStartedActivity
        assertEquals(ActiveNfcGuideActivity::class.java.name, guide.component!!.className)
        assertEquals(1, guide.getIntExtra("isFromMain", 0))
        // With status 1 the same tab opens the NFC screen instead.
        kv.encode("status", 1)
        main.tap(R.id.main_bottom_two)
        assertEquals(NfcGetActivity::class.java.name, main.opened())
        mapOf(
            R.id.drawlayout_itemone to EditProfileActivity::class.java, R.id.drawlayout_itemthree to ActiveNfcGuideActivity::class.java,
            R.id.drawlayout_itemfour to BuyGuideActivity::class.java, R.id.drawlayout_itemfive to StudyToUseActivity::class.java,
            R.id.drawlayout_itemeight to FeedBackActivity::class.java, R.id.drawlayout_itemnine to NfcGetActivity::class.java,
            R.id.drawlayout_itemten to AboutAppActivity::class.java
        ).forEach { (item, screen) -> main.tap(item); assertEquals(screen.name, main.opened()) }
        // itemtwo switches to the friends tab in place and starts no screen.
        main.tap(R.id.drawlayout_itemtwo)
        assertTrue(frags.findFragmentByTag("2")!!.isVisible && !frags.findFragmentByTag("1")!!.isVisible)
        assertNull(main.opened())
    }

    @Test
    fun tabsStillSwitchWhenTheScreenIsRecreated() {
        TestSupport.loggedIn("13900000008")
        // recreate() tears the activity down and builds it again, so the tabs must work on the
        // restored fragments.
        val main = TestSupport.start(MainActivity::class.java).recreate().get()
        val frags = main.supportFragmentManager
        main.tap(R.id.main_bottom_three)
        assertTrue(frags.findFragmentByTag("2")!!.isVisible && !frags.findFragmentByTag("1")!!.isVisible)
        main.tap(R.id.main_bottom_one)
        assertTrue(frags.findFragmentByTag("1")!!.isVisible && !frags.findFragmentByTag("2")!!.isVisible)
    }

    @Test
    fun backMovesTheTaskBackOnlyWhenPressedTwiceWithinTwoSeconds() {
        val main = home("13900000002")
        // the home page's newer-version offer takes back presses while shown: closed as a person would
        val decor = main.window.decorView
        TestSupport.idleFor(100)
        // ?. because the offer may not be shown, in which case there is nothing to close.
        decor.findViewById<View>(R.id.update_cancel)?.performClick()
        TestSupport.waitUntil { decor.findViewById<View>(R.id.update_cancel) == null }
        fun back() = main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first press is consumed and only shows the hint.
        assertTrue(back())
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        Thread.sleep(2100) // the rule reads the wall clock
        // Cleared so the next toast check cannot pass on the earlier toast.
        ShadowToast.reset()
        // More than two seconds after the last press, this counts as a first press again.
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        // A second press within two seconds moves the task back without finishing the activity.
        back()
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    @Test
    fun languagePickerReloadsTheScreenInTheChosenLanguage() {
        var main = home("13900000003", settle = false)
        // Before any pick, the drawer shows English text.
        assertEquals("Edit profile", main.findViewById<TextView>(R.id.drawlayout_itemone).text.toString())
        // each pick, also of a language used before, reloads the screen in it (picker index to its texts)
        val texts = mapOf(0 to ("编辑资料" to "激活芯片"), 1 to ("編輯資料" to "激活晶片"), 2 to ("Edit profile" to "Activate"))
        // The order picks a language again after leaving it (1, 0, 1) and also ends on a repeat
        // (2, 1).
        for (index in listOf(1, 0, 1, 2, 1)) {
            main.tap(R.id.drawlayout_itemsix)
            val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            picker.listView.performItemClick(null, index, index.toLong())
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestSupport.idleFor(0)
            // A pick finishes this screen and starts a new MainActivity, which next() takes from
            // the queue.
            assertTrue(main.isFinishing)
            main = TestSupport.next(main) as MainActivity
            val shown = main.findViewById<TextView>(R.id.drawlayout_itemone).text.toString() to main.findViewById<TextView>(R.id.main_bottom_twotitle).text.toString()
            assertEquals(texts[index], shown)
        }
        main.tap(R.id.drawlayout_itemsix)
        // The picker reopens with the last pick, index 1, checked.
        assertEquals(1, (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.checkedItemPosition)
    }

    @Test
    fun logoutEndsTheTokenAndKeepsOnlyPhoneAndGuideFlag() {
        val phone = "13900000004"
        val main = home(phone)
        // Logging in through the home page left exactly one token on the backend.
        assertEquals(1, BackendServer.tokenCount(phone))
        // Set before logout to show that this flag survives the clearing.
        kv.encode("isshow_guide", 0)
        main.tap(R.id.drawlayout_itemseven)
        assertEquals(LogRegActivity::class.java.name, main.opened())
        assertTrue(main.isFinishing)
        // The token is removed asynchronously, after the screen has already moved to login.
        TestSupport.waitUntil { BackendServer.tokenCount(phone) == 0 }
        // The phone and guide flag are kept, while the id, token, name and share URL are emptied.
        assertEquals(phone, kv.decodeString("userphone", ""))
        assertEquals(0, kv.decodeInt("isshow_guide", 1))
        assertEquals(0, kv.decodeInt("userid", 0))
        assertEquals("", kv.decodeString("signtoken", ""))
        assertEquals("", kv.decodeString("username", ""))
        assertEquals("", kv.decodeString("shareurl", ""))
    }

    @Test
    fun pushIdAfterLoginIsStoredAndReported() {
        val phone = "13900000005"
        // Started with isFromLogReg 1, as straight after login.
        home(phone, settle = false, intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("isFromLogReg", 1))
        TestSupport.waitUntil { regIdOnServer(phone) != "" }
        // Xiaomi and vivo both answer; vivo's id, arriving last, is the one kept
        assertTrue(kv.decodeString("regid", "")!!.matches(Regex("v[0-9a-f]{32}")))
        // The kept id is the same one reported to the backend.
        assertEquals(kv.decodeString("regid", ""), regIdOnServer(phone))
    }

    @Test
    fun huaweiTokenIsStoredWithItsPrefixAndReported() {
        val phone = "13900000006"
        // With brand HUAWEI, the token is stored with an h prefix.
        ShadowBuild.setBrand("HUAWEI")
        home(phone, settle = false)
        TestSupport.waitUntil { regIdOnServer(phone) != "" }
        assertTrue(kv.decodeString("regid", "")!!.startsWith("h"))
        assertEquals(kv.decodeString("regid", ""), regIdOnServer(phone))
    }

    @Test
    fun miPushReceiverReportsItsIdAndRoutesAClickedNotification() {
        val app = RuntimeEnvironment.getApplication()
        // Sends a Xiaomi notification-clicked broadcast to this app and returns the class of the
        // screen it started, or null.
        fun click(): String? {
            app.sendBroadcast(Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, MiPushMessage("{}"))
                .putExtra(PushMessageReceiver.EXTRA_EVENT, PushMessageReceiver.EVENT_CLICKED))
            TestSupport.idleFor(0)
            return shadowOf(app).nextStartedActivity?.component?.className
        }
        // With nobody logged in, a clicked notification opens login.
        assertEquals(LogRegActivity::class.java.name, click())
        val phone = "13900000007"
        home(phone)
        // registered once logged in (the home page has its token): the receiver reports the id itself
        MiPushClient.registerPush(app, "app", "key")
        TestSupport.waitUntil { regIdOnServer(phone) != "" }
        // The Xiaomi id has an m prefix followed by 32 hex digits.
        assertTrue(kv.decodeString("regid", "")!!.matches(Regex("m[0-9a-f]{32}")))
        assertEquals(kv.decodeString("regid", ""), regIdOnServer(phone))
        // Once logged in, the same click opens the home screen.
        assertEquals(MainActivity::class.java.name, click())
    }
}
