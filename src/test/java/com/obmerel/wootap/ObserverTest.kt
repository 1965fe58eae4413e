package com.obmerel.wootap

import com.google.gson.JsonParseException
import com.hicc.customgsonconvert.ServiceErrorException
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.http.BaseObserver
import com.obmerel.wootap.kotlin.net.KBaseObserver
import com.obmerel.wootap.ui.button.TimeButton
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/** Rules the screens rest on: the observers' failure codes and messages; TimeButton's countdown resume and restart. */
@RunWith(RobolectricTestRunner::class)
class ObserverTest {

    @Test
    fun bothObserversMapEachFailureToItsCodeAndMessage() {
        val cases = listOf(
            ServiceErrorException(2001, "验证码错误") to (2001 to "验证码错误"),
            HttpException(Response.error<Any>(404, "".toResponseBody(null))) to (404 to "服务器异常"),
            JsonParseException("x") to (500 to "解析错误"),
            JSONException("x") to (500 to "解析错误"),
            ConnectException() to (400 to "连接错误"),
            NullPointerException() to (500 to "数据为空"),
            UnknownHostException() to (400 to "无网络连接"),
            SocketTimeoutException() to (400 to "链接超时"),
            SocketException() to (500 to "链接关闭"),
            EOFException() to (500 to "链接关闭"),
            IllegalArgumentException() to (400 to "参数错误"),
            SSLException("x") to (500 to "证书错误"),
            IllegalStateException() to (500 to "未知错误"))
        for ((failure, expected) in cases) {
            var kotlin: Pair<Int, String?>? = null
            KBaseObserver<Any>({}, { code, msg -> kotlin = code to msg }).onError(failure)
            assertEquals(failure.toString(), expected, kotlin)
            var java: Pair<Int, String?>? = null
            object : BaseObserver<Any>() {
                override fun onSuccess(t: Any) {}
                override fun onError(code: Int, msg: String?) { java = code to msg }
            }.onError(failure)
            assertEquals(failure.toString(), expected, java)
        }
        KBaseObserver<Any>({}).onError(SocketTimeoutException())
        assertEquals("链接超时", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewCodeButtonResumesTheRunningCountdown() {
        val app = RuntimeEnvironment.getApplication()
        val first = TimeButton(app)
        first.startTimer()
        first.onDestroy()
        val second = TimeButton(app)
        second.onCreate(null)
        second.clearTimer()
        assertTrue(second.text.toString(), second.text.matches(Regex("(5\\d|60)s")))

        first.startTimer()
        first.onDestroy()
        AppContext.map["ctime"] = AppContext.map["ctime"]!! - 61_000
        val third = TimeButton(app)
        third.onCreate(null)
        assertTrue(third.isEnabled)
        assertEquals("", third.text.toString())
        assertTrue(AppContext.map.isEmpty())
    }

    @Test
    fun startingTheCountdownAgainRestartsItInsteadOfRunningTwo() {
        val button = TimeButton(RuntimeEnvironment.getApplication())
        button.iFlag = 0
        button.startCalTime()
        button.startCalTime()
        Thread.sleep(2500) // the countdown runs on the wall clock: one a second, three by now (two timers: six)
        TestSupport.idleFor(0)
        button.clearTimer()
        // a tick the first timer had under way as it was stopped may still land: one second more at most
        assertTrue(button.text.toString(), button.text.toString() in setOf("59s", "58s", "57s"))
    }
}
