/*
 * Guides the user to activating the NFC chip. If the device has no NFC adapter, or NFC is switched
 * off, it skips the guide: it opens NfcActiveActivity right away and closes itself. The guide
 * button does the same. Both forward the isFromMain and isFromLogReg extras unchanged, with 0 when
 * they are absent. Both back paths, the title bar and the system key, pick the same exit: from
 * login or registration they open MainActivity, from the main screen they close with a slide-down
 * animation, and otherwise they just close.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.nfc.NfcAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obmerel.wootap.R
import com.obmerel.wootap.common.MyActivity

class ActiveNfcGuideActivity : MyActivity() {
    protected var mNfcAdapter: NfcAdapter? = null
    override fun getLayoutId(): Int {

        return R.layout.activity_activenfc_guide
    }

    override fun initData() {

    }

    override fun initView() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // The return keeps the rest of initView from setting up views and listeners on an activity
        // that is already finishing.
        if (!ifNFCUse()) {
            startActivity(Intent(this, NfcActiveActivity::class.java)
                .putExtra("isFromMain", intent.getIntExtra("isFromMain", 0))
                .putExtra("isFromLogReg", intent.getIntExtra("isFromLogReg", 0))
            )
            finish()
            return
        }

        statusBarConfig.titleBarMarginTop(findViewById<LinearLayout>(R.id.activenfc_guide_container)).init()
        findViewById<TextView>(R.id.titlebar_title).text = "激活芯片"
        findViewById<RelativeLayout>(R.id.titlebar_back).setOnClickListener {
            // This branch logic is the same as onBackPressed, so a change to one must be made in
            // the other.
            if (intent.getIntExtra("isFromLogReg", 0)==1) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg",1))
                finish()
            }else {
                if (intent.getIntExtra("isFromMain", 0) == 1) {
                    finish()
                    overridePendingTransition(0, R.anim.slide_out_down)
                }else {
                    finish()
                }
            }
        }
        findViewById<TextView>(R.id.active_guide_btn).setOnClickListener {
            startActivity(Intent(this, NfcActiveActivity::class.java)
                .putExtra("isFromMain", intent.getIntExtra("isFromMain", 0))
                .putExtra("isFromLogReg", intent.getIntExtra("isFromLogReg", 0))
            )
            finish()
        }
    }

    /**
     * Returns false when the device has no NFC hardware, because getDefaultAdapter then gives
     * null, or when the adapter exists but is disabled.
     */
    protected fun ifNFCUse(): Boolean {
        if (mNfcAdapter == null) {
            return false
        } else if (!mNfcAdapter!!.isEnabled()) {
            return false
        }
        return true
    }

    override fun onBackPressed() {
        if (intent.getIntExtra("isFromLogReg", 0)==1) {
            startActivity(Intent(this, MainActivity::class.java).putExtra("isFromLogReg",1))
            finish()
        }else {
            if (intent.getIntExtra("isFromMain", 0) == 1) {
                finish()
                overridePendingTransition(0, R.anim.slide_out_down)
            }else {
                finish()
            }
        }
    }

}
