package com.obmerel.wootap

import android.app.Activity
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obmerel.wootap.http.RetrofitClient
import com.obmerel.wootap.utils.encype.MD5Helper
import com.tencent.mmkv.MMKV
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Steps shared by the NFC, QR, scan, feedback, about, guide and web tests. */
object NfcSupport {

    /** A logged-in user that also holds its token (in the app the home page fetches it). */
    fun signedIn(phone: String): Int {
        val id = TestSupport.loggedIn(phone)
        val token = RetrofitClient.api().getUserTokenAsyn(id, MD5Helper.encrypt32(phone), "password").blockingFirst()
        MMKV.defaultMMKV()!!.encode("signtoken", "Bearer " + token.data.access_token)
        return id
    }

    /** The text of view [id] anywhere in the window, popups included; null when none is shown. */
    fun text(activity: Activity, id: Int): String? = activity.window.decorView.findViewById<TextView>(id)?.text?.toString()

    fun click(activity: Activity, id: Int) = activity.window.decorView.findViewById<View>(id)!!.performClick()

    /** The class of the activity [from] started last (taken off the list), or null. */
    fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className
}

/**
 * An NFC card as the NFC service hands it over: an Ndef tag holding [message]; writes land in it.
 * Robolectric has no Ndef shadow, so the service side (INfcTag) is played here.
 */
class NfcCard(id: ByteArray, var message: NdefMessage? = null, writable: Boolean = true, maxSize: Int = 137) {
    private val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, m, args ->
        when (m.name) {
            "ndefWrite" -> { message = args[1] as NdefMessage; 0 }
            "ndefRead" -> message
            "connect", "reconnect" -> 0
            "isNdef", "isPresent", "isTagUpToDate", "ndefIsWritable" -> true
            else -> null
        }
    } as INfcTag
    val tag = Tag(id, intArrayOf(TagTechnology.NDEF), arrayOf(Bundle().apply {
        putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize)
        putInt(Ndef.EXTRA_NDEF_CARDSTATE, if (writable) Ndef.NDEF_MODE_READ_WRITE else Ndef.NDEF_MODE_READ_ONLY)
        putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        putParcelable(Ndef.EXTRA_NDEF_MSG, message)
    }), 1, 0L, service).apply { setConnectedTechnology(TagTechnology.NDEF) } // Robolectric's connect() leaves this out
}
