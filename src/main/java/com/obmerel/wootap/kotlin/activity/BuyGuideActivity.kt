/*
 * Shows a purchase guide screen whose button opens a web page in CommonWebActivity, and whose
 * cancel button and back key both close the screen.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView

import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.common.MyActivity

class BuyGuideActivity : MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_buy_guide
    }

    override fun initView() {
        statusBarConfig.titleBarMarginTop(findViewById<RelativeLayout>(R.id.buyguide_container)).init()
        findViewById<RelativeLayout>(R.id.buyguide_cancel).setOnClickListener {
            // Only an isFromLogReg extra of exactly 1 opens MainActivity before finishing, and it
            // passes the same flag on; a missing extra reads as 0, so the screen just finishes.
            if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                startActivity(
                    Intent(this, MainActivity::class.java).putExtra(
                        "isFromLogReg",
                        1
                    )
                )
                finish()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.buyguide_btn).setOnClickListener {
            startActivity(
                Intent(this, CommonWebActivity::class.java).putExtra("url", "https://shop.example/")
            )
        }
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        // The system back key follows the same route as the cancel button.
        if (intent.getIntExtra("isFromLogReg", 0) == 1) {
            startActivity(
                Intent(this, MainActivity::class.java).putExtra(
                    "isFromLogReg",
                    1
                )
            )
            finish()
        } else {
            finish()
        }
    }
}
