/*
 * Robolectric tests of the splash screen's delayed routing. With no stored user it goes to login,
 * and after loggedIn it goes home.
 */
package com.obmerel.wootap

import com.obmerel.wootap.kotlin.activity.LogRegActivity
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher screen opens the login without a stored user and the home with one, after 2 s. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : ScreenTest() {

    private fun nextAfterSplash(): String {
        val splash = TestSupport.start(SplashActivity::class.java).get()
        // Nothing has started at 1.9 s, and something has by 2.1 s, so the delay falls between the
        // two.
        TestSupport.idleFor(1900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        TestSupport.idleFor(200)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutUserOpensLogin() {
        assertEquals(LogRegActivity::class.java.name, nextAfterSplash())
    }

    @Test
    fun withStoredUserOpensHome() {
        TestSupport.loggedIn("13800000001")
        assertEquals(MainActivity::class.java.name, nextAfterSplash())
    }
}
