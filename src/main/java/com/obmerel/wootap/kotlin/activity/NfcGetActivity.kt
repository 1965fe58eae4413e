/*
 * Reads an NFC chip and opens the web address it holds, and also offers helpers that build a URI
 * record and write a message to a tag. onStart checks the adapter and NFC permission, then shows
 * either the scan popup or a hint with a QR-scan fallback, and builds the pending intent that
 * onResume uses to turn on foreground dispatch. Chips reach readNfcTag from the launching intent
 * in initData or from onNewIntent. parse, parseWellKnown, parseAbsolute and isWebUri decide
 * whether the first record is a web address. Failures are shown only through the popup held in bpv
 * and bottomScanDialog.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.ui.dialog.BottomScanDialog
import com.obmerel.wootap.utils.nfc.UriPrefix
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import java.nio.charset.Charset
import java.util.Arrays

class NfcGetActivity : MyActivity() {
    private val mUri:String= MMKV.defaultMMKV()?.decodeString("nfcurl", "")?:""
    protected var mNfcAdapter: NfcAdapter?=null
    private var mPendingIntent: PendingIntent?=null
    private  var bottomScanDialog:BottomScanDialog?=null
    private var userHomeViewModel:UserHomeViewModel?=null
    /**
     * bpv and bottomScanDialog are replaced together each time a scan popup is built; readNfcTag
     * writes its result into bottomScanDialog and dismisses through bpv, so both must point at the
     * same popup.
     */
    private var bpv:BasePopupView?=null
    private var detectedTag:Tag?=null
    override fun initView() {
        getStatusBarConfig().titleBarMarginTop(findViewById<ConstraintLayout>(R.id.nfcget_container)).init()
        findViewById<TextView>(R.id.titlebar_title).text="读取芯片"
        // A stored user id of 0, which is also the default when none is saved, sends the user to
        // the login screen, and setup stops before the view model and click listeners are
        // attached.
        if (MMKV.defaultMMKV()?.decodeInt("userid", 0) == 0) {
            startActivity(Intent(this, LogRegActivity::class.java))
            finish()
            return
        }
        userHomeViewModel=ViewModelProviders.of(this).get(UserHomeViewModel::class.java)
        setOnClickListener(R.id.titlebar_left,R.id.nfcactive_btn,R.id.nfcget_qrcode)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_nfcget
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.titlebar_left->{
                this.finish()
                overridePendingTransition(0,R.anim.slide_out_down)
            }
            R.id.nfcactive_btn->{
              bottomScanDialog= BottomScanDialog(this)
              // The popup can't be closed by touching outside or by dragging; a fresh dialog is
              // built on each tap and bpv then points at the newest one.
              bpv=XPopup.Builder(this)
                    .hasShadowBg(true)
                    .dismissOnTouchOutside(false)
                    .enableDrag(false)
                    .asCustom(bottomScanDialog)
                    .show()
            }
            R.id.nfcget_qrcode->{
                YoYo.with(Techniques.BounceIn).duration(500).playOn(findViewById<TextView>(R.id.nfcget_qrcode))
                // The camera permission is requested on each tap; the scan screen opens only when
                // it is granted, otherwise a toast is shown.
                RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe {
                        if(it){
                            startActivity(Intent(context,CustomScanCodeActivity::class.java))
                        }else{
                            toast("扫码功能需要开启相机权限")
                        }
                    }
            }
            else->{}
        }
    }

    override fun initData() {
        // A chip that started this screen is read like one that comes to it later.
        readNfcTag(intent)
    }

    override fun onStart() {
        super.onStart()
        // getDefaultAdapter returns null on a device without NFC, which ifNFCUse turns into the
        // unavailable hint and the QR-code button.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if(!ifNFCUse()){
            return
        }
        // When permission is granted, the scan dialog opens automatically. Each onStart builds a
        // new dialog and replaces bpv, closing the one it showed before.
        RxPermissions(this).request(Manifest.permission.NFC).subscribe {
            if(it){
                // Granted: of the four status views, only the scan button stays visible.
                findViewById<TextView>(R.id.nfcactive_permissiontip).visibility=View.GONE
                findViewById<TextView>(R.id.nfcactive_invaliable).visibility=View.GONE
                findViewById<TextView>(R.id.nfcget_qrcode).visibility=View.GONE
                findViewById<TextView>(R.id.nfcactive_btn).visibility=View.VISIBLE
                bpv?.dismiss()
                bottomScanDialog= BottomScanDialog(this)
                bpv=XPopup.Builder(this)
                    .hasShadowBg(true)
                    .dismissOnTouchOutside(false)
                    .enableDrag(false)
                    .asCustom(bottomScanDialog)
                    .show()
            }else{
                // Denied: of the four status views, only the permission tip is shown.
                findViewById<TextView>(R.id.nfcactive_invaliable).visibility=View.GONE
                findViewById<TextView>(R.id.nfcget_qrcode).visibility=View.GONE
                findViewById<TextView>(R.id.nfcactive_btn).visibility=View.GONE
                findViewById<TextView>(R.id.nfcactive_permissiontip).visibility=View.VISIBLE
            }
        }
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // The intent is aimed at this same activity class, so foreground dispatch delivers
        // discovered tags back to this screen.
        mPendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, javaClass), 0
        )
    }



    override fun onResume() {
        super.onResume()
        // the pending intent is only created once NFC is available and enabled
        if (mPendingIntent != null) {
            mNfcAdapter?.enableForegroundDispatch(this, mPendingIntent, null, null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch has to be turned off before the activity leaves the foreground;
        // onResume turns it back on.
        mNfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readNfcTag(intent)
    }
    /**
     * 判断NFC功能
     */
    protected fun ifNFCUse(): Boolean {
        // The missing-adapter case and the switched-off case show the same views: the unavailable
        // hint and the QR-code button, with the scan button and permission tip hidden.
        if (mNfcAdapter == null) {
            findViewById<TextView>(R.id.nfcactive_permissiontip).visibility=View.GONE
            findViewById<TextView>(R.id.nfcactive_btn).visibility=View.GONE
            findViewById<TextView>(R.id.nfcactive_invaliable).visibility=View.VISIBLE
            findViewById<TextView>(R.id.nfcget_qrcode).visibility=View.VISIBLE
            return false

        }
        // The adapter exists, but NFC is switched off on the device.
        if (!mNfcAdapter!!.isEnabled) {
            findViewById<TextView>(R.id.nfcactive_permissiontip).visibility=View.GONE
            findViewById<TextView>(R.id.nfcactive_btn).visibility=View.GONE
            findViewById<TextView>(R.id.nfcactive_invaliable).visibility=View.VISIBLE
            findViewById<TextView>(R.id.nfcget_qrcode).visibility=View.VISIBLE
            return false
        }
        return true
    }


    /**
     * Builds a well-known URI record whose first payload byte is an identifier code from
     * UriPrefix.URI_PREFIX_MAP. Matching ignores case, but the kept remainder keeps the caller's
     * original case. The first entry whose prefix matches, in the map's iteration order, wins, so
     * when two prefixes both match, the order of the map decides which one is used.
     */
    fun createUriRecord(uriStr: String): NdefRecord {
        var save: String
        var prefixCode: Byte = 0
        for ((key, value) in UriPrefix.URI_PREFIX_MAP) {
            val prefix = value.toLowerCase()
            // An empty prefix would match every string, so it is skipped.
            if ("" == prefix) {
                continue
            }
            if (uriStr.toLowerCase().startsWith(prefix)) {
                prefixCode = key
                save = uriStr.substring(prefix.length)
                // The payload is one identifier-code byte followed by the URI minus its prefix, in
                // UTF-8. For example, a 12-character prefix on a 23-character ASCII URI leaves 11
                // bytes, giving a 12-byte payload.
                val uriBytes = save.toByteArray()
                val bytes = ByteArray(uriBytes.size + 1)
                bytes[0] = prefixCode
                System.arraycopy(uriBytes, 0, bytes, 1, uriBytes.size)
                return NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, ByteArray(0), bytes)
            }
        }
        // No prefix matched, so the code stays 0 and the whole string becomes the rest of the
        // payload; for example, a 10-byte URI gives an 11-byte payload.
        save = uriStr
        val uriBytes = save.toByteArray()
        val bytes = ByteArray(uriBytes.size + 1)
        bytes[0] = prefixCode
        System.arraycopy(uriBytes, 0, bytes, 1, uriBytes.size)
        return NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, ByteArray(0), bytes)
    }


    /**
     * 写入NFC标签
     */
    fun writeTag(message: NdefMessage, tag: Tag?): Boolean {
        // This is the size of the whole encoded message, which is compared with the tag's capacity
        // below.
        val size = message.toByteArray().size
        try {
            // Ndef.get gives null when the tag does not support NDEF, and the method then reports
            // false.
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                // The connection is closed on every way out.
                ndef.use {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        return false
                    }
                    // For example, a 200-byte message on a tag whose maxSize is 144 returns false
                    // without writing anything.
                    if (ndef.maxSize < size) {
                        return false
                    }
                    ndef.writeNdefMessage(message)
                    return true
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            // Any error while connecting or writing is reported only as false.
            return false
        }
    }


    /**
     * The only outcome that leads anywhere is ACTION_NDEF_DISCOVERED with a web URI in the first
     * record. Every other outcome only changes the popup's icon and subtitle, if a popup exists,
     * and closes it 3000 ms later.
     */
    private fun readNfcTag(intent: Intent?) {
        if(null == intent) {
            return
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
            val rawMessages = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES
            )

            var mMessage: NdefMessage? = null
            // When the intent has no message array, mMessage stays null and the !! below throws
            // inside the try, so the read-failure subtitle is shown; an empty array instead
            // returns without any change to the popup.
            if (null != rawMessages) {
                if (rawMessages.isEmpty()) {
                    return
                }
                mMessage = rawMessages[0] as NdefMessage
            }
            try {
                // Only the first record is examined. parse throws for a type-name format other
                // than well-known or absolute URI, and parseWellKnown throws for an unknown
                // identifier code or an empty payload; each of these lands in the catch below.
                val first = mMessage!!.records[0]
                var uri=parse(first)
                // A null result comes from a well-known record that is not of URI type. That case,
                // a non-web scheme and a missing host are all shown as a chip that is not
                // activated.
                if(uri!=null && uri.toString().length>0 && isWebUri(uri)){
                    // This screen closes and the web page opens with the address passed in the
                    // "url" extra.
                    finish()
                    startActivity(Intent(this,CommonWebActivity::class.java).putExtra("url",uri.toString()))
                }else{
                    if(bpv!=null){
                        bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                        bottomScanDialog?.bottomscan_subtip?.text="该芯片未激活"
                        bpv!!.delayDismiss(3000)
                    }
                }
            }catch (io:Exception){
                if(bpv!=null){
                    bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                    bottomScanDialog?.bottomscan_subtip?.text="读取芯片失败"
                    bpv!!.delayDismiss(3000)
                }
            }
        }else if(NfcAdapter.ACTION_TAG_DISCOVERED==intent.action){
            if(bpv!=null){
                bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                bottomScanDialog?.bottomscan_subtip?.text="该芯片未激活"
                bpv!!.delayDismiss(3000)
            }
        }
    }

    fun parse(record: NdefRecord): Uri? {
        val tnf = record.tnf
        return if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            parseWellKnown(record)
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            parseAbsolute(record)
        } else throw IllegalArgumentException("Unknown TNF $tnf")
    }

    /**
     * An upper-case HTTPS scheme passes because it is lower-cased first; a tel: URI fails on its
     * scheme, and http:foo fails because an opaque URI has no host.
     */
    private fun isWebUri(uri: Uri): Boolean {
        val scheme = uri.scheme?.toLowerCase() ?: return false
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }

    /**
     * The whole payload is the URI as UTF-8 text, with no identifier byte in front.
     */
    private fun parseAbsolute(ndefRecord: NdefRecord): Uri {
        val payload = ndefRecord.payload
        return Uri.parse(String(payload, Charset.forName("UTF-8")))
    }
    private fun parseWellKnown(ndefRecord: NdefRecord): Uri? {
        // Returning null rather than throwing lets readNfcTag treat a non-URI well-known record,
        // such as a text record, as not activated.
        if (!Arrays.equals(ndefRecord.type, NdefRecord.RTD_URI)) return null
        val payload = ndefRecord.payload
        /*
     * payload[0] contains the URI Identifier Code
     * payload[1]...payload[payload.length - 1] contains the rest of the URI.
     */
        val prefix: String = UriPrefix.URI_PREFIX_MAP[payload!![0]]!!
        // For a prefix of 11 UTF-8 bytes and a 9-byte payload, fullUri holds 11 + 9 - 1 = 19
        // bytes: the prefix, then payload bytes 1 through 8.
        val prefixBytes = prefix.toByteArray(Charset.forName("UTF-8"))
        val fullUri = ByteArray(prefixBytes.size + payload.size - 1)
        System.arraycopy(prefixBytes, 0, fullUri, 0, prefixBytes.size)
        System.arraycopy(payload, 1, fullUri, prefixBytes.size, payload.size - 1)
        return Uri.parse(String(fullUri, Charset.forName("UTF-8")))
    }









    override fun onBackPressed() {
        super.onBackPressed()
        // This uses the same slide-out animation as the title-bar back button.
        overridePendingTransition(0,R.anim.slide_out_down)
    }
}
