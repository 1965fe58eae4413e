/*
 * Activates an NFC chip. It checks the device's NFC adapter, shows a bottom scan dialog and takes
 * tag taps through foreground dispatch. Each tap's tag id goes out as hex through
 * UserHomeViewModel.postUpdateStatus, and the observed answer code picks the next step: 2000
 * writes mUri to the tag as one NDEF URI record, while 2002 and 2001 show failure text and then
 * leave or open a buying guide. detectedTag is shared by onNewIntent, the observer and writeTag,
 * and must stay set from the tap until the answer arrives, because the write uses it.
 * createUriRecord and parseWellKnown encode and decode the one-byte URI prefix code through
 * UriPrefix.URI_PREFIX_MAP.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.app.PendingIntent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.bean.HttpNoData
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.UpdateUserProfile
import com.obmerel.wootap.ui.dialog.BottomScanDialog
import com.obmerel.wootap.utils.MyLog
import com.obmerel.wootap.utils.StringUtils
import com.obmerel.wootap.utils.nfc.UriPrefix
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import io.reactivex.functions.Consumer

import java.nio.charset.Charset
import java.util.Arrays

import org.greenrobot.eventbus.EventBus

/**
 *
 * nfc激活卡片激活页面
 *
 */
class NfcActiveActivity : MyActivity() {
    /**
     * Popup handle of the scan dialog now on screen; the answer handlers only update the dialog
     * and navigate when this is non-null.
     */
    var bpv: BasePopupView? = null
    /**
     * Content view inside bpv, whose icon, texts and buttons the answer handlers change; it is
     * replaced together with bpv.
     */
    var bottomScanDialog: BottomScanDialog? = null

    /**
     * Read once when the activity is created; with no stored value or no MMKV instance it is the
     * empty string, and that is what gets written.
     */
    var mUri = MMKV.defaultMMKV()?.decodeString("nfcurl", "").orEmpty()//获取NFC激活的地址
    /**
     * Tag from the last accepted tap; while it is non-null, onNewIntent ignores further taps.
     */
    var detectedTag: Tag? = null
    private lateinit var userHomeViewModel: UserHomeViewModel

    private var isActiving = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_nfcactive

    }

    /**
     * Wires the server answer to the tag write and the result screens, so it must run before any
     * tap is reported.
     */
    override fun initView() {
        getStatusBarConfig().titleBarMarginTop(findViewById<ConstraintLayout>(R.id.nfcactive_container)).init()
        findViewById<TextView>(R.id.titlebar_title).text = "激活芯片"
        userHomeViewModel = ViewModelProviders.of(this).get(UserHomeViewModel::class.java)
        // Every answer first hides the loading dialog; codes other than 2000, 2001 and 2002 only
        // clear detectedTag and change nothing on screen.
        userHomeViewModel.updateUserStatus.observe(this, Observer<HttpNoData> {
            hideDialog()
            // Only an accepted id keeps the tag, for the write below; any other answer lets the
            // next tap try again.
            if (it.code != 2000) detectedTag = null
            if (it.code == 2000) {
                val urlRecord = createUriRecord(mUri)
                val msg = NdefMessage(arrayOf(urlRecord))
                // Writes to the tag kept from the tap, so the chip must still be in range when the
                // answer arrives.
                val result = writeTag(msg, detectedTag)
                if (result) {
                    // On success detectedTag stays set, so later taps are ignored until the
                    // activity finishes.
                    MMKV.defaultMMKV()?.encode("status", 1)
                    val event = UpdateUserProfile()
                    event.type = 4
                    event.content = ""
                    EventBus.getDefault().post(event)
                    if (bpv != null) {
                        bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_finished_115)
                        bottomScanDialog?.bottomscan_subtip?.text = "恭喜你，芯片激活成功啦"
                        bottomScanDialog?.bottomscan_ready?.visibility = View.INVISIBLE
                        bottomScanDialog?.cancel_btn?.visibility = View.INVISIBLE
                        // Moving to the success screen happens only inside this dismiss callback,
                        // one second later. The two branches differ only in the flag passed on: 1
                        // when this screen was opened with isFromLogReg 1, otherwise 0.
                        bpv!!.delayDismissWith(1000) {
                            if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                                startActivity(Intent(this, ActiveNfcSuccessActivity::class.java).putExtra("isFromLogReg", 1))
                                finish()
                            } else {
                                startActivity(Intent(this, ActiveNfcSuccessActivity::class.java).putExtra("isFromLogReg", 0))
                                finish()
                            }
                        }
                    }
                } else {
                    // A failed write, say the chip was taken away before the answer came, is
                    // retried with the next tap.
                    detectedTag = null
                    if (bpv != null) {
                        bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                        bottomScanDialog?.bottomscan_subtip?.text = "芯片激活失败"
                        bottomScanDialog?.bottomscan_ready?.visibility = View.INVISIBLE
                        bottomScanDialog?.cancel_btn?.visibility = View.INVISIBLE
                        bpv!!.delayDismiss(3000)
                    }
                }
            } else if (it.code == 2002) {
                if (bpv != null) {
                    bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                    bottomScanDialog?.bottomscan_subtip?.text = "该芯片已激活，请勿重新操作"
                    bottomScanDialog?.bottomscan_ready?.visibility = View.INVISIBLE
                    bottomScanDialog?.cancel_btn?.visibility = View.INVISIBLE
                    bpv!!.delayDismissWith(1000) {
                        if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                            startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg", 1))
                            finish()
                        } else if (intent.getIntExtra("isFromMain", 0) == 1) {
                            finish()
                            overridePendingTransition(0, R.anim.slide_out_down)
                        } else {
                            finish()
                        }
                    }
                }
            } else if (it.code == 2001) {
                if (bpv != null) {
                    bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                    bottomScanDialog?.bottomscan_subtip?.text = "此芯片非官方互碰芯片"
                    bottomScanDialog?.bottomscan_ready?.visibility = View.INVISIBLE
                    bottomScanDialog?.cancel_btn?.visibility = View.INVISIBLE
                    bpv!!.delayDismissWith(1000) {
                        startActivity(Intent(this, BuyGuideActivity::class.java)
                                .putExtra("isFromLogReg", intent.getIntExtra("isFromLogReg", 0)))
                    }
                }
            }
        })
        // All four views go to onClick below.
        setOnClickListener(R.id.nfcactive_getChip, R.id.nfcactive_btn, R.id.nfcget_qrcode, R.id.nfcactive_invaliable)

    }

    override fun initData() {

    }

    /**
     * nfcactive_getChip leaves like the back key, nfcactive_btn opens a fresh scan dialog, and the
     * other two open the QR-code page and a web page.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.nfcactive_getChip) {
            if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg", 1))
                finish()
            } else if (intent.getIntExtra("isFromMain", 0) == 1) {
                finish()
                overridePendingTransition(0, R.anim.slide_out_down)
            } else {
                finish()
            }
        } else if (v.id == R.id.nfcactive_btn) {
            // A new dialog replaces the references without dismissing any dialog already shown.
            bottomScanDialog = BottomScanDialog(this)
            bpv = XPopup.Builder(this)
                    .hasShadowBg(true)
                    .dismissOnTouchOutside(false)
                    .enableDrag(false)
                    .asCustom(bottomScanDialog)
                    .show()
        } else if (v.id == R.id.nfcget_qrcode) {
            YoYo.with(Techniques.BounceIn).duration(500).playOn(findViewById<TextView>(R.id.nfcget_qrcode))
            startActivity(Intent(this, UserQrCodeActivity::class.java))
        } else if (v.id == R.id.nfcactive_invaliable) {
            startActivity(Intent(this, CommonWebActivity::class.java).putExtra("url", "https://chipvendor.example/site/adapter-equipment"))
        }
    }

    /**
     * Fetched again on every onStart. It is null on devices without NFC.
     */
    protected var mNfcAdapter: NfcAdapter? = null
    private var mPendingIntent: PendingIntent? = null

    /**
     * If the adapter is missing or off, ifNFCUse shows the unsupported views and returns early.
     * mPendingIntent then stays unset, and onResume does not enable dispatch.
     */
    override fun onStart() {
        super.onStart()
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (!ifNFCUse()) {
            return
        }
        // Runs on every onStart, so the scan dialog reopens each time the activity becomes visible
        // again, in place of the one shown before.
        RxPermissions(this).request(android.Manifest.permission.NFC).subscribe(Consumer {
            // Granted: only the activate button stays visible, and the old popup is dismissed
            // before a new one is shown.
            if (it) {
                //有权限
                findViewById<TextView>(R.id.nfcactive_permissiontip).visibility = View.GONE
                findViewById<TextView>(R.id.nfcactive_invaliable).visibility = View.GONE
                findViewById<TextView>(R.id.nfcget_qrcode).visibility = View.GONE
                findViewById<TextView>(R.id.nfcactive_btn).visibility = View.VISIBLE
                bpv?.dismiss()
                bottomScanDialog = BottomScanDialog(this)
                bpv = XPopup.Builder(this)
                        .hasShadowBg(true)
                        .dismissOnTouchOutside(false)
                        .enableDrag(false)
                        .asCustom(bottomScanDialog)
                        .show()
            } else {
                //没权限
                findViewById<TextView>(R.id.nfcactive_invaliable).visibility = View.GONE
                findViewById<TextView>(R.id.nfcget_qrcode).visibility = View.GONE
                findViewById<TextView>(R.id.nfcactive_btn).visibility = View.GONE
                findViewById<TextView>(R.id.nfcactive_permissiontip).visibility = View.VISIBLE
            }
        })
        //获取NfcAdapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        //创建一个PendingIntent对象，这样Android系统就能在一个tag被检测到时定位到这个对象
        mPendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass), 0)
    }

    /**
     * With null filters and tech lists, foreground dispatch sends every discovered tag to this
     * activity ahead of other apps while it is in front.
     */
    override fun onResume() {
        super.onResume()
        //前台发布系统，使优先级高于其他nfc事件
        try {
            // Without this check, a device whose NFC failed the check in onStart would reach
            // enableForegroundDispatch with no intent.
            if (mPendingIntent != null) {
                mNfcAdapter?.enableForegroundDispatch(this, mPendingIntent, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Android requires foreground dispatch to be turned off before onPause returns. Errors here
     * are only printed.
     */
    override fun onPause() {
        super.onPause()
        try {
            //前台发布系统
            mNfcAdapter?.disableForegroundDispatch(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //判断nfc是否可用
    protected fun ifNFCUse(): Boolean {
        // A missing adapter and an adapter that is switched off give the same views and the same
        // false result.
        if (mNfcAdapter == null) {
            findViewById<TextView>(R.id.nfcactive_permissiontip).visibility = View.GONE
            findViewById<TextView>(R.id.nfcactive_btn).visibility = View.GONE
            findViewById<TextView>(R.id.nfcactive_invaliable).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.nfcactive_viewdevice).visibility = View.VISIBLE
            return false
        }
        if (!mNfcAdapter!!.isEnabled) {
            findViewById<TextView>(R.id.nfcactive_permissiontip).visibility = View.GONE
            findViewById<TextView>(R.id.nfcactive_btn).visibility = View.GONE
            findViewById<TextView>(R.id.nfcactive_invaliable).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.nfcactive_viewdevice).visibility = View.VISIBLE
            return false
        }
        return true
    }

    // report the tag id; the tag is written once the server confirms it
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // One tag is handled at a time: taps are ignored while detectedTag is held, that is until
        // the server turns the id down or the write fails.
        if (detectedTag == null) {
            // Takes the tag from the dispatch intent. If the intent carries none, detectedTag
            // stays null and an empty id is still posted.
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            var nfcId = ""
            if (detectedTag != null) {
                // The tag's id bytes as a hex string form the id the server checks.
                nfcId = StringUtils.bytesToHexString(detectedTag!!.id)
            }
            MyLog.print("nfcId:" + nfcId)
            showDialog()
            isActiving = 1
            // The reply comes back through the updateUserStatus observer in initView.
            userHomeViewModel.postUpdateStatus(1, nfcId)
        }
    }


    /**
     * Builds a well-known URI record whose payload is one prefix-code byte followed by the rest of
     * the URI.
     */
    fun createUriRecord(uriStr: String): NdefRecord {
        var uri = uriStr
        var prefix = 0x00.toByte()
        // Compares without regard to case and skips entries with an empty prefix. The first
        // matching entry in the map's iteration order wins, and its key becomes the code byte.
        for (key in UriPrefix.URI_PREFIX_MAP.keys) {
            val value = UriPrefix.URI_PREFIX_MAP[key]!!.toLowerCase()
            if ("" == value) {
                continue
            }

            val lowerCaseUri = uriStr.toLowerCase()
            if (lowerCaseUri.startsWith(value)) {
                prefix = key
                // The prefix is cut from the original string, so the rest keeps its case. With no
                // match the code stays 0 and the whole string is stored.
                uri = uri.substring(value.length)
                break
            }
        }
        // Example: if the matched prefix leaves "a.com", the payload is 6 bytes: the code, then the
        // 5 bytes of the rest in UTF-8.
        val fieldBytes = uri.toByteArray()
        val uriBytes = ByteArray(1 + fieldBytes.size)
        uriBytes[0] = prefix
        System.arraycopy(fieldBytes, 0, uriBytes, 1, fieldBytes.size)
        // The record has an empty id. An empty mUri gives a one-byte payload holding only the
        // code.
        return NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, ByteArray(0), uriBytes)
    }

    /**
     * Returns true only after a completed write; any other outcome gives false.
     */
    fun writeTag(message: NdefMessage, tag: Tag?): Boolean {
        // The size of the whole serialized message is what must fit in the tag's NDEF capacity.
        val size = message.toByteArray().size
        try {
            // A tag without NDEF support gives null here, which leads to false. Any exception in
            // the try, such as losing the tag during connect or write, also ends in false.
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                // The connection is closed on every way out.
                ndef.use {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        return false
                    }
                    if (ndef.maxSize < size) {
                        return false
                    }
                    ndef.writeNdefMessage(message)
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    //readTag here
    private fun readNfcTag(intent: Intent?) {
        // For NDEF intents the first record of the first message decides the path: an empty parsed
        // URI reports the id, and anything else is treated as an already-activated chip.
        if (intent != null) {
            if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
                // 处理该intent
                val parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                if (parcelables != null && parcelables.isNotEmpty()) {
                    val msg = parcelables[0] as NdefMessage
                    val size = msg.toByteArray().size
                    try {
                        val record = msg.records[0]
                        // A null result from parse turns into the string "null" here, so it takes
                        // the already-activated branch. A parse exception, such as an unknown TNF,
                        // is caught and nothing happens.
                        if (parse(record).toString() == "") {
                            var nfcId = ""
                            if (detectedTag != null) {
                                nfcId = StringUtils.bytesToHexString(detectedTag!!.id)
                            }
                            MyLog.print("nfcId:" + nfcId)
                            showDialog()
                            userHomeViewModel.postUpdateStatus(1, nfcId)
                        } else {
                            if (bpv != null) {
                                bottomScanDialog?.bottomscan_icon?.setImageResource(R.mipmap.icon_failed_115)
                                bottomScanDialog?.bottomscan_subtip?.text = "该芯片已激活，请勿重新操作"
                                bottomScanDialog?.bottomscan_ready?.visibility = View.INVISIBLE
                                bottomScanDialog?.cancel_btn?.visibility = View.INVISIBLE
                                bpv!!.delayDismissWith(1000) {
                                    if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                                        startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg", 1))
                                        finish()
                                    } else if (intent.getIntExtra("isFromMain", 0) == 1) {
                                        finish()
                                        overridePendingTransition(0, R.anim.slide_out_down)
                                    } else {
                                        finish()
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                    }

                }
            } else if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
                // A tag without NDEF data is reported at once, using detectedTag and not the
                // intent's tag.
                var nfcId = ""
                if (detectedTag != null) {
                    nfcId = StringUtils.bytesToHexString(detectedTag!!.id)
                }
                MyLog.print("nfcId:" + nfcId)
                showDialog()
                userHomeViewModel.postUpdateStatus(1, nfcId)

            }
        }
    }


    /**
     * Only well-known and absolute-URI records are read; any other TNF throws
     * IllegalArgumentException.
     */
    fun parse(record: NdefRecord): Uri? {
        val tnf = record.tnf
        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            return parseWellKnown(record)
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            return parseAbsolute(record)
        }
        throw IllegalArgumentException("Unknown TNF $tnf")
    }

    /** Parse an absolute URI record  */
    private fun parseAbsolute(ndefRecord: NdefRecord): Uri {
        // The payload is taken as the full URI in UTF-8.
        val payload = ndefRecord.payload
        // 直接返回payload转换为URI 的值。
        return Uri.parse(String(payload, Charset.forName("UTF-8")))
    }

    /** Parse an well known URI record  */
    private fun parseWellKnown(ndefRecord: NdefRecord): Uri? {
        // Undoes createUriRecord by putting the text for the code byte back in front of the
        // remaining payload.
        var uriString: String? = null
        // A well-known record of any type other than URI gives null.
        if (!Arrays.equals(ndefRecord.type, NdefRecord.RTD_URI)) return null
        val payload = ndefRecord.payload
        /*
    * payload 数组的第0 位包含了URI 的类型标识，根据该类型标识构造URI 的字符串值。
    * 加上payload 中真正URI 的值形成最终的URI
    *
    */
        val prefix = UriPrefix.URI_PREFIX_MAP[payload[0]]!!
        // Length is the prefix text's UTF-8 size plus the payload minus its code byte. For
        // example, an 8-byte prefix and a 6-byte payload give 13 bytes.
        val fullUri = ByteArray(prefix.toByteArray(Charset.forName("UTF-8")).size + payload.size - 1)
        System.arraycopy(prefix.toByteArray(Charset.forName("UTF-8")), 0, fullUri, 0, prefix.toByteArray(Charset.forName("UTF-8")).size)
        // Copies the payload from index 1, after the prefix text, leaving out the code byte.
        System.arraycopy(payload, 1, fullUri, prefix.toByteArray(Charset.forName("UTF-8")).size, payload.size - 1)
        uriString = String(fullUri, Charset.forName("UTF-8"))
        return Uri.parse(uriString)
    }

    /**
     * Does not call super. A caller from login or registration is sent to MainActivity with the
     * flag; a caller from the main screen gets the slide-down exit animation.
     */
    override fun onBackPressed() {
        if (intent.getIntExtra("isFromLogReg", 0) == 1) {
            startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg", 1))
            finish()
        } else if (intent.getIntExtra("isFromMain", 0) == 1) {
            finish()
            overridePendingTransition(0, R.anim.slide_out_down)
        } else {
            finish()
        }
    }
}
