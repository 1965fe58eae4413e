/*
 * Turns an RxJava stream into two callbacks for the screens. onNext passes the answer to
 * onSuccess. onError maps each failure type to a numeric code and a fixed message, reports
 * unexpected ones to the crash reporter, and then calls onComplete. onComplete therefore runs
 * after a failure as well as after a normal end, and is the place for work both paths need.
 */
package com.obmerel.wootap.http

import android.util.Log
import com.google.gson.JsonParseException
import com.hicc.customgsonconvert.ServiceErrorException
import com.obmerel.wootap.kotlin.net.TAG
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Observer of the Java callers: an answer goes to onSuccess, every failure to onError(code, msg)
 * with the same codes and messages as KBaseObserver, then onComplete.
 */
abstract class BaseObserver<T> : Observer<T> {

    protected abstract fun onSuccess(t: T)

    protected abstract fun onError(code: Int, msg: String?)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        if (t == null) {
            // A null answer counts as a failure and reaches onError(500, ...) through the
            // NullPointerException branch.
            onError(NullPointerException())
            return
        }
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        // Order matters: ConnectException is a SocketException, so its branch must come first, or
        // a refused connection would report 500 instead of 400.
        when (e) {
            is ServiceErrorException -> onError(e.errorCode, e.message)
            is HttpException -> {
                val response = e.response()
                if (response != null) {
                    // The crash report keeps the HTTP status and response, while the caller gets
                    // the status, for example 404, with a fixed message.
                    CrashReport.postCatchedException(ServiceErrorException(e.code(), "http code: ${e.code()}: " + response.toString()))
                } else {
                    CrashReport.postCatchedException(e)
                }
                onError(e.code(), "服务器异常")
            }
            is JsonParseException, is JSONException -> {
                CrashReport.postCatchedException(e)
                onError(500, "解析错误")
            }
            is ConnectException -> onError(400, "连接错误")
            is NullPointerException -> {
                CrashReport.postCatchedException(e)
                onError(500, "数据为空")
            }
            is UnknownHostException -> onError(400, "无网络连接")
            is SocketTimeoutException -> onError(400, "链接超时")
            is SocketException -> onError(500, "链接关闭")
            is EOFException -> onError(500, "链接关闭")
            is IllegalArgumentException -> onError(400, "参数错误")
            is SSLException -> {
                CrashReport.postCatchedException(e)
                onError(500, "证书错误")
            }
            else -> {
                CrashReport.postCatchedException(e)
                onError(500, "未知错误")
            }
        }
        Log.e(TAG, "onError: $e")
        // Called here because RxJava does not call onComplete after onError.
        onComplete()
    }

    override fun onComplete() {
    }
}
