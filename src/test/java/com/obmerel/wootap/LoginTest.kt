/*
 * Robolectric tests of SMS login. Each test starts the login screen against the fake server,
 * requests a code, reads it from the backend, types it and taps login, then checks which screen
 * starts and what is stored. A new user goes to the profile editor and a known user goes home. A
 * wrong code, an unticked agreement and a tapped agreement link each have a test.
 */
package com.obmerel.wootap

import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.kotlin.activity.EditProfileActivity
import com.obmerel.wootap.kotlin.activity.LogRegActivity
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Log in or register with an SMS code. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : ScreenTest() {

    private lateinit var controller: ActivityController<LogRegActivity>
    private val screen get() = controller.get()

    @Before
    fun open() {
        // Called before the screen starts so the fake server is up for its requests.
        TestSupport.server()
        controller = TestSupport.start(LogRegActivity::class.java)
    }

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /**
     * Waits for both the backend's code and the sent toast, so the reply has been handled before
     * the code is typed.
     */
    private fun requestCode(phone: String): String {
        type(R.id.edt_phone_input, phone)
        screen.findViewById<android.view.View>(R.id.tv_getcode).performClick()
        TestSupport.waitUntil { BackendServer.codeFor(phone) != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return BackendServer.codeFor(phone)
    }

    private fun logIn(code: String) {
        type(R.id.edt_code_input, code)
        screen.findViewById<android.view.View>(R.id.layout_nfcAct).performClick()
    }

    /**
     * Waits until some activity has started, then takes it off the queue.
     */
    private fun nextScreen(): String {
        TestSupport.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity.component!!.className
    }

    @Test
    fun newUserGoesOnToTheProfile() {
        logIn(requestCode("13800000002"))
        assertEquals(EditProfileActivity::class.java.name, nextScreen())
        // The new user's backend id is stored under userid.
        assertEquals(BackendServer.userIdOf("13800000002"), MMKV.defaultMMKV()!!.decodeInt("userid", 0))
    }

    @Test
    fun knownUserGoesHome() {
        BackendServer.addUser("13800000003", "老用户")
        logIn(requestCode("13800000003"))
        assertEquals(MainActivity::class.java.name, nextScreen())
        // A known user's name comes from the backend and is stored under username.
        assertEquals("老用户", MMKV.defaultMMKV()!!.decodeString("username", ""))
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndClearsTheCode() {
        val code = requestCode("13800000004")
        // Any code but the real one: 111111 is used in the rare case the real code is 000000.
        logIn(if (code == "000000") "111111" else "000000")
        // The field is emptied once the server rejects the code.
        TestSupport.waitUntil { screen.findViewById<EditText>(R.id.edt_code_input).text.isEmpty() }
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun loginNeedsTheAgreementTicked() {
        val code = requestCode("13800000005")
        // The agreement starts ticked, so this tap unticks it.
        screen.findViewById<android.view.View>(R.id.login_deal_selection).performClick()
        logIn(code)
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast())
        // Idles long enough for a reply. userid staying 0 shows that no login took place.
        TestSupport.idleFor(500)
        assertEquals(0, MMKV.defaultMMKV()!!.decodeInt("userid", 0))
    }

    @Test
    fun anAgreementLinkOpensItsPageAndLeavesTheTickOn() {
        val deal = screen.findViewById<TextView>(R.id.login_deal_title)
        // the first point of the line that lies on a link, as the link handler finds it
        val x = (0..deal.width).first { x ->
            val at = deal.layout.getOffsetForHorizontal(0, x - deal.totalPaddingLeft.toFloat())
            (deal.text as Spanned).getSpans(at, at, ClickableSpan::class.java).isNotEmpty()
        }.toFloat()
        // The middle of the single line whose offsets were searched above.
        val y = deal.height / 2f
        val t = SystemClock.uptimeMillis()
        deal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // DOWN then UP at the same point counts as a tap on the link.
        deal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        TestSupport.idleFor(0)
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(CommonWebActivity::class.java.name, page.component!!.className)
        // Either agreement link may be the first hit, so either page name passes.
        assertTrue(page.getStringExtra("url")!!.matches(Regex("https://static\\.example/web/(User|Privacy)Agreement\\.html")))
        // The link tap left the agreement ticked, so login goes on to the profile.
        logIn(requestCode("13800000006"))
        assertEquals(EditProfileActivity::class.java.name, nextScreen())
    }
}
