/*
 * Turns RxJava Observer callbacks into two lambdas: a success handler for each non-null item and
 * an error handler taking a numeric code and a message. onError(Throwable) maps each exception
 * type to a code and fixed text, reports some kinds to CrashReport, logs the error and then calls
 * onComplete. Unless a custom error lambda is given, the message is shown as a toast.
 */
package com.obmerel.wootap.kotlin.net

import android.util.Log
import com.google.gson.JsonParseException
import com.hicc.customgsonconvert.ServiceErrorException
import com.hjq.toast.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import com.obmerel.wootap.utils.StringUtils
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

const val TAG = "OkHttpError"

open class KBaseObserver<T>: Observer<T> {

    constructor(success: (T) -> Unit){
        this.success = success
    }


    private var success : (T) -> Unit
    /**
     * Default handler ignores the code and passes the text to onError(String?), which shows a
     * toast only for non-null, non-empty text.
     */
    private var error: (Int, String?) -> Unit = { _, s ->
        onError(s)
    }

    fun onError(msg: String?){
        if (msg != null&&!StringUtils.isEmpty(msg)){
            ToastUtils.show(msg)
        }
    }

    /**
     * Replaces the default toast handler; success is still set by the one-argument constructor.
     */
    constructor(success: (T) -> Unit, error: (Int, String?) -> Unit): this(success){
        this.error = error
    }
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        // A null item goes through onError(Throwable) as a NullPointerException, so it reaches the
        // error lambda with code 500 and is reported instead of calling success.
        if (t==null) {
            onError(NullPointerException())
            return
        }
        success.invoke(t)
    }

    override fun onError(e: Throwable) {
        // Branches are tested in order. ConnectException is a SocketException, so it must stay
        // above that branch to get code 400 rather than 500.
        when(e){
            is ServiceErrorException -> {
                error.invoke(e.errorCode,e.message)
            }
            is HttpException -> {
                val response = e.response()
                if (response!=null){
                    // For example, a 404 is reported as "http code: 404: " followed by the
                    // response's toString.
                    val ex = ServiceErrorException(e.code(), "http code: ${e.code()}: "+response.toString())
                    CrashReport.postCatchedException(ex)
                }else{
                    CrashReport.postCatchedException(e)
                }
                // The HTTP status itself is passed on as the code, not a fixed value.
                error.invoke(e.code(),"服务器异常")
            }
            is JsonParseException,is JSONException ->{
                CrashReport.postCatchedException(e)
                error.invoke(500,"解析错误")
            }
            is ConnectException -> {
                error.invoke(400,"连接错误")
            }
            is NullPointerException -> {
                CrashReport.postCatchedException(e)
                error.invoke(500,"数据为空")
            }
            is UnknownHostException -> {
                error.invoke(400,"无网络连接")
            }
            is SocketTimeoutException -> {
                error.invoke(400,"链接超时")
            }
            is SocketException ->{
                error.invoke(500,"链接关闭")
            }
            is EOFException -> {
                error.invoke(500,"链接关闭")
            }
            is IllegalArgumentException ->{
                error.invoke(400,"参数错误")
            }
            is SSLException ->{
                CrashReport.postCatchedException(e)
                error.invoke(500,"证书错误")
            }
            else ->{
                CrashReport.postCatchedException(e)
                error.invoke(500,"未知错误")
            }

        }
        Log.e(TAG, "onError: $e", )
        // The base onComplete is empty, so this only matters to subclasses that override it.
        onComplete()

    }

    override fun onComplete() {
    }

}
