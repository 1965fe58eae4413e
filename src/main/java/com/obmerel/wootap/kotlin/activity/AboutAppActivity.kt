/*
 * Shows the about screen, with the installed version, a check for a newer version, and links to
 * the user agreement and privacy policy. initView gets a UserHomeViewModel from the
 * application-wide ViewModelStore and observes its updateVersionCallBack. It then calls
 * getUpdateVersion. The observer stores each result in vistedNumCallBack and switches the version
 * labels, and the update row's click handler later reads that stored result to pick a dialog or a
 * toast. Because the ViewModel lives in the application's store, a value left from an earlier
 * request can reach the observer as soon as the activity starts, before the new request returns.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import com.obmerel.swem.kotlin.global.AppConfig
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.bean.VistedNumCallBack
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.ui.dialog.UpdateDialog
import com.obmerel.wootap.utils.net.IpUtils
import com.obmerel.wootap.viewmodel.UserHomeViewModel

class AboutAppActivity : MyActivity() {

    private var isResume: Int = 0
    private lateinit var userHomeViewModel: UserHomeViewModel

    /**
     * Last update result from the observer. It stays null until the first delivery, and the click
     * handler treats null as "already up to date".
     */
    var vistedNumCallBack: VistedNumCallBack?=null


    override fun getLayoutId(): Int {
        return R.layout.activity_aboutapp
    }

    override fun initData() {

    }

    override fun initView() {
        statusBarConfig.titleBarMarginTop(findViewById<LinearLayout>(R.id.aboutapp_container)).init()
        // The ViewModel comes from the application-wide store rather than this activity, so it
        // outlives this screen and keeps its LiveData value between visits.
        userHomeViewModel = ViewModelProvider(AppContext.getInstance().getViewModelStore(),
            ViewModelProvider.NewInstanceFactory()).get(UserHomeViewModel::class.java)
        userHomeViewModel.updateVersionCallBack.observe(this, Observer {
            vistedNumCallBack=it

            // A non-null data means a newer version exists, so its version string replaces the "no
            // update" label. A null data shows only the "no update" label.
            if (it.data!=null){
                findViewById<TextView>(R.id.aboutapp_updateversion_no).setVisibility(View.GONE)
                findViewById<TextView>(R.id.aboutapp_updateversion).text=it.data!!.version
                findViewById<TextView>(R.id.aboutapp_updateversion).setVisibility(View.VISIBLE)
            }else{
                findViewById<TextView>(R.id.aboutapp_updateversion).setVisibility(View.GONE)
                findViewById<TextView>(R.id.aboutapp_updateversion_no).setVisibility(View.VISIBLE)
            }
        })
        findViewById<TextView>(R.id.titlebar_title).text = "关于互碰"
        findViewById<TextView>(R.id.aboutapp_currversion).text = AppConfig.versionName
        // The device IP, brand and current version are sent. The answer arrives only through
        // updateVersionCallBack, not as a return value.
        userHomeViewModel.getUpdateVersion(IpUtils.getIPAddress(this), AppConfig.brandName, AppConfig.versionName)
        findViewById<RelativeLayout>(R.id.titlebar_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.aboutapp_updateversion_parent).setOnClickListener {
            // Until a response has arrived, or when it carries no data, a tap shows the same
            // "latest version" toast.
            if (vistedNumCallBack!=null){
                if (vistedNumCallBack!!.data!=null){
                    // Value 2 is an optional update, so the back key may close the dialog. In
                    // every branch, touching outside the dialog never closes it.
                    if (vistedNumCallBack!!.data!!.isForceUpdate!=null&&vistedNumCallBack!!.data!!.isForceUpdate==2){
                        val updateDialog = UpdateDialog(this,vistedNumCallBack!!.data!!.version,vistedNumCallBack!!.data!!.updateInfo,vistedNumCallBack!!.data!!.packageUrl,vistedNumCallBack!!.data!!.isForceUpdate!!)
                        updateDialog.setBackgroundResource(R.drawable.bg_update)
                        XPopup.Builder(this)
                            .hasShadowBg(true)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(true)
                            .asCustom(updateDialog)
                            .show()
                    }else if (vistedNumCallBack!!.data!!.isForceUpdate!=null&&vistedNumCallBack!!.data!!.isForceUpdate==1){
                        // Forced update: the dialog can't be closed with the back key
                        val updateDialog = UpdateDialog(this,vistedNumCallBack!!.data!!.version,vistedNumCallBack!!.data!!.updateInfo,vistedNumCallBack!!.data!!.packageUrl,vistedNumCallBack!!.data!!.isForceUpdate!!)
                        updateDialog.setBackgroundResource(R.drawable.bg_update)
                        XPopup.Builder(this)
                            .hasShadowBg(true)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .asCustom(updateDialog)
                            .show()
                    }else{
                        // A missing force flag counts as no forced update.
                        val updateDialog = UpdateDialog(this,vistedNumCallBack!!.data!!.version,vistedNumCallBack!!.data!!.updateInfo,vistedNumCallBack!!.data!!.packageUrl,vistedNumCallBack!!.data!!.isForceUpdate ?: 0)
                        updateDialog.setBackgroundResource(R.drawable.bg_update)
                        XPopup.Builder(this)
                            .hasShadowBg(true)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(true)
                            .asCustom(updateDialog)
                            .show()
                    }

                }else{
                    toast("已经是最新版啦")
                }
            }else{
                toast("已经是最新版啦")
            }
        }
        // Both agreement rows open CommonWebActivity and pass the page address in the "url" extra.
        findViewById<RelativeLayout>(R.id.aboutapp_userdeal).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    CommonWebActivity::class.java
                ).putExtra("url", "https://cdn.example/web/UserAgreement.html")
            )
        }
        findViewById<RelativeLayout>(R.id.aboutapp_secretpolicy).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    CommonWebActivity::class.java
                ).putExtra("url", "https://cdn.example/web/PrivacyAgreement.html")
            )
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = 1
    }

}
