package com.obmerel.wootap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import backend.BackendServer
import com.tencent.mmkv.MMKV
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared steps of the tests: the stand-in back end in this JVM, waiting on the main looper, a stored login. */
object TestSupport {

    /** The screens the running test started, destroyed by [closeAll]. */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Starts the back end of stubs/ once and points RetrofitClient at it, as the start command does. */
    fun server(): String {
        val url = BackendServer.start(0)
        System.setProperty("wootap.api", url)
        return url
    }

    /** Runs the main looper until [done] holds, while the app's requests are answered on other threads. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A user with a saved profile on the server, stored as LogRegActivity stores a login. */
    fun loggedIn(phone: String, name: String = "用户$phone"): Int {
        server()
        val id = BackendServer.addUser(phone, name)
        MMKV.defaultMMKV()!!.encode("userid", id)
        MMKV.defaultMMKV()!!.encode("userphone", phone)
        MMKV.defaultMMKV()!!.encode("username", name)
        return id
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        // FileProvider keeps the roots it resolved in a static cache, but each test has new storage dirs.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        return Robolectric.buildActivity(type, intent).also { screens += it }.setup()
    }

    /** Destroys every screen the test started, newest first, so none of them answers the next test. */
    fun closeAll() {
        screens.asReversed().forEach { it.close() }
        screens.clear()
    }

    /** The activity that [from] started last, started in turn. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent).get()
    }
}

/** Base of the tests: after each one, every screen it started is destroyed (their EventBus subscribers with them). */
abstract class ScreenTest {
    @After
    fun closeScreens() = TestSupport.closeAll()
}
