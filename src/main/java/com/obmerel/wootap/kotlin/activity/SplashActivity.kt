/*
 * Shows the splash layout for two seconds, then opens the main screen when a non-zero user id is
 * stored. It opens the login screen otherwise, including when MMKV gives no instance. The timer is
 * kept in a field so that onDestroy can cancel it.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.os.CountDownTimer

import com.tencent.mmkv.MMKV
import com.obmerel.wootap.R
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.utils.MyLog

class SplashActivity : MyActivity() {
    private var countDownTimer:CountDownTimer?=null
    override fun initView() {
        // onFinish runs after 2000 ms; the 1000 ms ticks do nothing.
        countDownTimer=object:CountDownTimer(2000, 1000) {
            override fun onFinish() {
                val kv=MMKV.defaultMMKV()
                if(kv!=null){
                    MyLog.print("当前用户id:"+kv.decodeInt("userid",0))
                    // 0 is also the default when no id is saved, so both that case and a stored 0
                    // go to login.
                    if(kv.decodeInt("userid",0)!=0){
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }else{
                        startActivity(Intent(this@SplashActivity, LogRegActivity::class.java))
                        finish()
                    }
                }else{
                    startActivity(Intent(this@SplashActivity, LogRegActivity::class.java))
                    finish()
                }

            }
            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTimer!!.start()
    }
    override fun getLayoutId(): Int {
       return R.layout.activity_splash
    }

    override fun initData() {

    }

    // Leaving before the two seconds are up opens nothing afterwards.
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
