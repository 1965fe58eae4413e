/*
 * Wraps a string as an OkHttp request body with the text/plain media type.
 */
package com.obmerel.wootap.kotlin.utils.http

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

object RetrofitUtils {
    fun topRequestBody(value: String): RequestBody {
        return RequestBody.create("text/plain".toMediaTypeOrNull(), value)
    }
}
