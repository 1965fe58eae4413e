/*
 * Shows the result after chip activation succeeds. The cancel button, the finish button and the
 * system back key all run the same steps. If the screen was reached from login or registration,
 * meaning isFromLogReg is 1, they open MainActivity with that flag; in every case they close this
 * screen with a slide-down exit animation.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.obmerel.wootap.R
import com.obmerel.wootap.common.MyActivity

class ActiveNfcSuccessActivity : MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_activenfc_success
    }

    override fun initData() {
    }

    override fun initView() {
        statusBarConfig.titleBarMarginTop(findViewById<RelativeLayout>(R.id.activenfc_success_container)).statusBarColor(R.color.bar_graybg).init()
        findViewById<RelativeLayout>(R.id.activenfc_success_cancel).setOnClickListener {
            if (intent.getIntExtra("isFromLogReg", 0)==1){
                startActivity(Intent(this,MainActivity::class.java).putExtra("isFromLogReg",1))
                finish()
            }else{
                finish()
            }
            // The override after finish applies the slide-down exit to both branches, including
            // when MainActivity was just started.
            overridePendingTransition(0, R.anim.slide_out_down)
        }

        findViewById<TextView>(R.id.activenfc_success_finish).setOnClickListener {
            if (intent.getIntExtra("isFromLogReg", 0)==1){
                startActivity(Intent(this,MainActivity::class.java).putExtra("isFromLogReg",1))
                finish()
            }else{
                finish()
            }
            overridePendingTransition(0, R.anim.slide_out_down)
        }
    }

    /**
     * This repeats the two button handlers above, so all three exits must be kept identical.
     */
    override fun onBackPressed() {
        if (intent.getIntExtra("isFromLogReg", 0)==1){
            startActivity(Intent(this,MainActivity::class.java).putExtra("isFromLogReg",1))
            finish()
        }else{
            finish()
        }
        overridePendingTransition(0, R.anim.slide_out_down)
    }
}
