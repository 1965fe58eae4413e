/*
 * Runs the app's main screen: a bottom bar that swaps two fragments inside frame_container, a side
 * drawer that links to other screens, a language picker and logout. initView does all setup in
 * order: it registers for EventBus events, restores or adds the home fragment and shows it, builds
 * the language picker for the current app language, and picks the middle bottom-bar icon from the
 * MMKV "status" value. onClick switches fragments by hiding one and showing the other in a new
 * transaction, while the middle button opens a separate activity instead. The EventBus handlers
 * open the drawer, hide the soft keyboard or change the middle icon, and onDestroy unregisters
 * them. On Huawei or Honor devices a background thread fetches a push token and stores it in MMKV.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.SoundEffectConstants
import android.view.View

import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.hjq.language.MultiLanguages
import com.hjq.toast.ToastUtils
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.tencent.mmkv.MMKV
import com.obmerel.swem.kotlin.global.AppConfig
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.OpenDrawerLayout
import com.obmerel.wootap.event.ResumeToMain
import com.obmerel.wootap.event.UpdateUserProfile
import com.obmerel.wootap.helper.ActivityStackManager
import com.obmerel.wootap.utils.MyLog
import com.obmerel.wootap.utils.keybord.KeyBordUtil
import com.obmerel.wootap.utils.net.ApiUtils

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : MyActivity() {

    /**
     * Picker labels in index order 0, 1, 2; the selection listener and the locale check in
     * initView use these same indexes, so the order here must stay in step with both.
     */
    private val languageItems:ArrayList<String> = arrayListOf()
    /**
     * Stays null until initLanguageOptionsPicker first runs in initView, and is replaced by a new
     * picker each time a language is chosen; the drawer uses a safe call, so a tap before setup
     * does nothing.
     */
    private var languageOptions: OptionsPickerView<String>? = null
    /**
     * Holds only the latest transaction; every fragment switch begins and commits a new one, so a
     * committed transaction is never reused.
     */
    private var transaction: FragmentTransaction?=null
    private var fragmentManage: FragmentManager?=null
    /**
     * Each fragment instance is created once per activity, or taken back from the fragment manager
     * when the activity is recreated. Tag "1" is the home fragment and tag "2" is the friend
     * fragment, in every transaction below.
     */
    private var userHomeActivity: Fragment=UserHomeActivity()
    private var wooTapFriendActivity: Fragment=WooTapFriendActivity()

    /**
     * Plays a long-press haptic that ignores the user's global haptic setting, then a click sound,
     * then opens the drawer from the start edge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(openDrawerLayout: OpenDrawerLayout) {
        main_drawlayout!!.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        main_drawlayout!!.playSoundEffect(SoundEffectConstants.CLICK)
        main_drawlayout!!.openDrawer(GravityCompat.START)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(resumeToMain: ResumeToMain) {
        // The 200 ms delay lets the returning screen settle before the keyboard check; onResume
        // posts the same check.
        rv_userhome_app.postDelayed({
            if (KeyBordUtil.isSoftShowing(this)) {
                KeyBordUtil.toggleSoftInput(this)
            }
        }, 200)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(updateUserProfile: UpdateUserProfile) {
        // Only type 4 is handled: it switches the middle button to the NFC icon and title, the
        // same state initView shows when "status" is 1. Other types are ignored here.
        if (updateUserProfile.type == 4) {
            main_bottom_twoicon.setImageResource(R.mipmap.main_two_normal)
            main_bottom_twotitle.setText(resources.getString(R.string.main_nfc))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun isSwipeEnable(): Boolean {
        return false
    }

    override fun initView() {
        // EventBus throws if a subscriber registers twice, so registering only when not yet
        // registered keeps a repeated initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        fragmentManage = supportFragmentManager
        // After the activity is recreated, the fragment manager holds restored fragments under
        // their tags; taking those in place of the new instances keeps a second copy from being
        // added to the container.
        userHomeActivity = fragmentManage?.findFragmentByTag("1") ?: userHomeActivity
        wooTapFriendActivity = fragmentManage?.findFragmentByTag("2") ?: wooTapFriendActivity
        transaction = fragmentManage?.beginTransaction()
            if (wooTapFriendActivity.isAdded) {
                transaction?.hide(wooTapFriendActivity)
            }
            // The tag lookup repeats the isAdded check against the manager, so the home fragment
            // is added only when no fragment with tag "1" exists at all.
            if (!userHomeActivity.isAdded) {
                val lastFragment = fragmentManage?.findFragmentByTag("1")
                if (lastFragment == null) {
                    transaction?.add(R.id.frame_container, userHomeActivity, "1")
                }
            }
            transaction?.show(userHomeActivity)
            // Commits even if state was already saved; the price is that this change can be lost
            // if the activity is later restored from that state.
            transaction?.commitAllowingStateLoss()
        languageItems.add("简体中文")
        languageItems.add("繁體中文")
        languageItems.add("English")
        // Maps the current app language to a picker row, for example Locale.ENGLISH to row 2; any
        // locale not listed falls back to row 0.
        if (MultiLanguages.getAppLanguage() == Locale.CHINESE) {
            initLanguageOptionsPicker(0)
        } else if (MultiLanguages.getAppLanguage() == Locale.TRADITIONAL_CHINESE) {
            initLanguageOptionsPicker(1)
        } else if (MultiLanguages.getAppLanguage() == Locale.ENGLISH) {
            initLanguageOptionsPicker(2)
        }else{
            initLanguageOptionsPicker(0)
        }
        drawlayout__versionname.text = AppConfig.versionName
        // "status" equal to 1 selects the NFC icon and title; any other value, or no default MMKV
        // instance, selects the activation icon and title.
        if (MMKV.defaultMMKV() != null) {
            if (MMKV.defaultMMKV()!!.decodeInt("status", 0) == 1) {
                main_bottom_twoicon.setImageResource(R.mipmap.main_two_normal)
                main_bottom_twotitle.setText(resources.getString(R.string.main_nfc))
            } else {
                main_bottom_twoicon.setImageResource(R.mipmap.icon_card_36)
                main_bottom_twotitle.setText(resources.getString(R.string.main_active))
            }
        } else {
            main_bottom_twoicon.setImageResource(R.mipmap.icon_card_36)
            main_bottom_twotitle.setText(resources.getString(R.string.main_active))
        }
        drawlayout_cancel.setOnClickListener { main_drawlayout!!.closeDrawer(GravityCompat.START) }
        drawlayout_itemone.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
        drawlayout_itemtwo.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            // Goes through the same onClick path as tapping the third bottom button, so icons and
            // the fragment switch stay consistent.
            main_bottom_three.performClick()
        }
        drawlayout_itemthree.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, ActiveNfcGuideActivity::class.java))
        }
        drawlayout_itemfour.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, BuyGuideActivity::class.java))
        }
        drawlayout_itemfive.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this,StudyToUseActivity::class.java))
        }
        drawlayout_itemsix.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            languageOptions?.show()
        }
        // Logout reads "userphone" and "isshow_guide" before clearAll and writes them back
        // afterwards, so those two keys survive while every other MMKV value is erased; a guide
        // flag that was never set is stored back as 1.
        drawlayout_itemseven.setOnClickListener {
            ApiUtils.postExitLogin()
            ActivityStackManager.getInstance().finishAllActivities()
            val mmkv = MMKV.defaultMMKV()!!
            val phone = mmkv.decodeString("userphone","")
            val isGuide = mmkv.decodeInt("isshow_guide",1)
            mmkv.clearAll()
            mmkv.encode("userphone",phone)
            mmkv.encode("isshow_guide",isGuide)
            startActivity(Intent(this, LogRegActivity::class.java))
        }
        drawlayout_itemeight.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        drawlayout_itemnine.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this,NfcGetActivity::class.java))
        }
        drawlayout_itemten.setOnClickListener {
            main_drawlayout!!.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, AboutAppActivity::class.java))
        }
        shareac_banner.setOnClickListener {
            startActivity(Intent(this, CommonWebActivity::class.java)
                .putExtra("url", "https://static.example/web/PrivacyAgreement.html"))
        }
        // The push SDK is started here only when the launching intent carries isFromLogReg equal
        // to 1.
        if (intent.getIntExtra("isFromLogReg", 0) == 1) {
            AppContext.getInstance().initPushSdk()
        }
        // Both "huawei" and "honor" brands fetch the token, while onResume resets the badge only
        // for "huawei".
        val maker: String = Build.BRAND.toLowerCase()
        if (maker == "huawei" || maker == "honor") {
            getHwToken()
        }
        // The three bottom-bar ids go to the inherited setOnClickListener; onClick below handles
        // each of them by id.
        setOnClickListener(
            R.id.main_bottom_one, R.id.main_bottom_two, R.id.main_bottom_three
        )
    }

    override fun initData() {     }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.main_bottom_one -> {
                // Haptic and sound come from main_bottom_three for every bottom button, whichever
                // one was tapped.
                main_bottom_three.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                main_bottom_three.playSoundEffect(SoundEffectConstants.CLICK)
                main_bottom_threeicon.setImageResource(R.mipmap.main_three_normal)
                main_bottom_oneicon.setImageResource(R.mipmap.main_one_press)
                // Uses supportFragmentManager directly; fragmentManage, set in initView, refers to
                // the same manager for the tag lookup.
                transaction = supportFragmentManager.beginTransaction()

                    if (wooTapFriendActivity.isAdded) {
                        transaction?.hide(wooTapFriendActivity)
                    }
                    if (!userHomeActivity.isAdded) {
                        val lastFragment = fragmentManage?.findFragmentByTag("1")
                        if (lastFragment == null) {
                            transaction?.add(R.id.frame_container, userHomeActivity, "1")
                        }
                    }
                    transaction?.show(userHomeActivity)
                    transaction?.commitAllowingStateLoss()

            }
            R.id.main_bottom_two -> {
                main_bottom_three.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                main_bottom_three.playSoundEffect(SoundEffectConstants.CLICK)
                // Same "status" rule as initView: 1 opens NfcGetActivity, anything else or no MMKV
                // instance opens the activation guide with isFromMain set to 1, and both slide in
                // from below.
                if (MMKV.defaultMMKV() != null) {
                    if (MMKV.defaultMMKV()!!.decodeInt("status", 0) == 1) {
                        startActivity(Intent(this, NfcGetActivity::class.java))
                        overridePendingTransition(R.anim.slide_in_up, R.anim.anim_hold)
                    } else {
                        startActivity(Intent(this, ActiveNfcGuideActivity::class.java).putExtra("isFromMain", 1))
                        overridePendingTransition(R.anim.slide_in_up, R.anim.anim_hold)
                    }
                } else {
                    startActivity(Intent(this, ActiveNfcGuideActivity::class.java).putExtra("isFromMain", 1))
                    overridePendingTransition(R.anim.slide_in_up, R.anim.anim_hold)
                }
            }
            R.id.main_bottom_three -> {
                main_bottom_three.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                main_bottom_three.playSoundEffect(SoundEffectConstants.CLICK)
                main_bottom_oneicon.setImageResource(R.mipmap.main_one_normal)
                main_bottom_threeicon.setImageResource(R.mipmap.main_three_press)
                // Mirror of the home branch: hides the home fragment and adds the friend fragment
                // under tag "2" only when no fragment with that tag exists, then shows it.
                transaction = supportFragmentManager.beginTransaction()

                    if (userHomeActivity.isAdded) {
                        transaction?.hide(userHomeActivity)
                    }
                    if (!wooTapFriendActivity.isAdded) {
                        val lastFragment = fragmentManage?.findFragmentByTag("2")
                        if (lastFragment == null) {
                            transaction?.add(R.id.frame_container, wooTapFriendActivity, "2")
                        }
                    }
                    transaction?.show(wooTapFriendActivity)
                    transaction?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Builds the picker with defLanguage preselected. On a choice, the listener sets the matching
     * locale, builds a new picker with the chosen row, clears the application's ViewModelStore,
     * then finishes and restarts this activity with a fade so every screen is rebuilt in the new
     * language. For example, choosing row 2 sets Locale.ENGLISH and rebuilds the picker with row 2
     * selected.
     */
    private fun initLanguageOptionsPicker(defLanguage:Int) {
        languageOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            if(options1==0){
                val isSuccess: Boolean = MultiLanguages.setAppLanguage(this, Locale.CHINA)
                if (isSuccess) {
                    ToastUtils.show("设置成功")
                }else{
                    ToastUtils.show("设置成功")
                }
            }else if(options1==1){
                val isSuccess: Boolean = MultiLanguages.setAppLanguage(this, Locale.TRADITIONAL_CHINESE)
                if (isSuccess) {
                    ToastUtils.show("设置成功")
                }else{
                    ToastUtils.show("设置成功")
                }
            }else if(options1==2){
                val isSuccess: Boolean = MultiLanguages.setAppLanguage(this, Locale.ENGLISH)
                if (isSuccess) {
                    ToastUtils.show("设置成功")
                }else{
                    ToastUtils.show("设置成功")
                }
            }
            initLanguageOptionsPicker(options1)
            // Drops the view models held in the application-wide store, so the restarted activity
            // gets new ones rather than ones built under the old language.
            AppContext.getInstance().getViewModelStore().clear();
            finish()
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out)
        })
            .setTitleText("设置语言")
            .setContentTextSize(20)
            .setDividerColor(Color.LTGRAY)
            .setSelectOptions(defLanguage)
            .setBgColor(Color.WHITE)
            .setTitleBgColor(Color.parseColor("#FFF5F5F5"))
            .setTitleColor(Color.parseColor("#FF030303"))
            .setCancelColor(Color.parseColor("#FF1283FE"))
            .setSubmitColor(Color.parseColor("#FF1283FE"))
            .isRestoreItem(true)
            .setOutSideColor(0x50000000)
            .build()
        // Attaches the three labels; setSelectOptions above picks which row starts selected.
        languageOptions?.setPicker(languageItems)
    }

    /**
     * getToken blocks, so the token request runs on a new thread off the main thread. A non-empty
     * token is stored under "regid" with an "h" prefix before postCommonInfo is called; an empty
     * token stores nothing. Only ApiException is caught here.
     */
    private fun getHwToken() {
        object : Thread() {
            override fun run() {
                try {
                    val appId = AGConnectServicesConfig.fromContext(this@MainActivity)
                        .getString("client/app_id")
                    val instanceID = HmsInstanceId.getInstance(this@MainActivity)
                    val token = instanceID.getToken(appId, "HCM")
                    if (!TextUtils.isEmpty(token)) {
                        val mmkv: MMKV? = MMKV.defaultMMKV()
                        mmkv!!.encode("regid", "h$token")
                        MyLog.print("getHwToken 华为的regId:$token")
                        ApiUtils.postCommonInfo()
                    }
                } catch (e: ApiException) {
                }
            }
        }.start()
    }

    /**
     * Time of the last back press that showed the hint; starting at 0 means the first press always
     * shows it.
     */
    private var exitTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms moves the task to the background instead of finishing
            // it; for example presses at 10,000 and 11,500 ms send the app back, while one at
            // 12,500 ms shows the hint again. Returning true consumes the back key in both cases.
            if (System.currentTimeMillis() - exitTime > 2 * 1000) {
                toast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                moveTaskToBack(true)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Clears the launcher badge on every resume, only when the brand is "huawei".
        if (Build.BRAND.toLowerCase() == "huawei") {
            setBadgeNum(0)
        }
        rv_userhome_app.postDelayed({
            if (KeyBordUtil.isSoftShowing(this)) {
                KeyBordUtil.toggleSoftInput(this)
            }
        }, 200)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus drops its reference to this destroyed activity and no event
        // reaches its views afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Asks the launcher's badge provider, through ContentResolver.call, to show num on the app's
     * icon; the bundle names this app's package and its launcher activity class. Any exception is
     * only printed, so a launcher without this provider leaves the badge unchanged.
     */
    fun setBadgeNum(num: Int) {
        try {
            val bundle = Bundle()
            bundle.putString(
                "package", "com.obmerel.wootap"
            )
            bundle.putString(
                "class", "com.obmerel.wootap.kotlin.activity.SplashActivity"
            )
            bundle.putInt("badgenumber", num) //num是要显示的角标数字
            contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge",
                null,
                bundle
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
