/*
 * Runs a phone-number and verification-code login screen, and skips straight to the main screen
 * when a user id is already stored. initView creates a LoginViewModel and observes its two
 * results, the code-send reply and the login reply, which drive the UI. It also adds text watchers
 * that restyle the get-code and login buttons as the phone and code fields change, while onClick
 * starts the actual requests. The bizId from a successful code send and the agreement flag are
 * shared state, read when the login request is built. A successful login writes the profile into
 * the default MMKV store, which onCreate reads on later launches, and a CodeTimeFinish event
 * resets the get-code button after its countdown.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tencent.mmkv.MMKV
import com.yiang.phoneareacode.AreaCodeModel
import com.yiang.phoneareacode.SelectPhoneCode
import com.obmerel.swem.kotlin.utils.screen.ScreenUtil
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.bean.HttpWithNumberData
import com.obmerel.wootap.bean.HttpWithUrlData
import com.obmerel.wootap.bean.UserHomeInfo
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.CodeTimeFinish
import com.obmerel.wootap.helper.ActivityStackManager
import com.obmerel.wootap.utils.NetUtil
import com.obmerel.wootap.utils.app.AppManageUtils
import com.obmerel.wootap.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_logreg.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogRegActivity : MyActivity() {

    /**
     * Lateinit and assigned only in initView, so every onClick path that calls sendCode or
     * loginIsReg depends on initView having run first.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * 是否同意协议
     */
    private var isAcceptDeal = 1

    private var isFisrtEnter = 1

    /**
     * 发送验证码成功，后端返回的bizId
     */
    private var bizId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //自动登录
        val mmkv = MMKV.defaultMMKV()
        // With a null default store, auto-login is skipped and the login form is shown.
        if (mmkv != null) {
            // A nonzero "userid" is the logged-in marker written by the login observer; the early
            // return means EventBus registration never happens on this path.
            if (mmkv.decodeInt("userid", 0) != 0) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                return
            }
        }

        //eventbus注册
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration is skipped when already registered, because EventBus rejects
            // registering the same subscriber twice.
            EventBus.getDefault().register(this)
        }

    }

    /**
     * eventbus，倒计时结束后重新开始
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(timeEvent: CodeTimeFinish) {
        // Runs on the main thread for each posted CodeTimeFinish and restores the available look
        // and resend label, undoing the grey styling applied when the timer started.
        tv_getcode.setBackgroundResource(R.drawable.bg_getcode_avaiable)
        tv_getcode.setTextColor(Color.parseColor("#E1E1EE"))
        tv_getcode.text = "重新获取"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_logreg
    }

    /**
     * The view model must exist before the observers are attached. The phone watcher must be added
     * before the cached number is restored further down, so that the restore runs the watcher and
     * styles the buttons.
     */
    override fun initView() {

        //沉浸式状态栏
        statusBarConfig.titleBarMarginTop(app_logo).init()

        //keyboard
        ScreenUtil.buttonBeyondKeyboardLayout(
            this,
            logreg_container,
            buy_nfc
        )

        //viewmodel
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // 验证码发送结果
        loginViewModel.sendCodeCallBack.observe(this, object : Observer<HttpWithNumberData> {
            // Numeric code 2000 is the only success case. The returned data is kept in bizId,
            // which onClick later sends with the login request.
            override fun onChanged(data: HttpWithNumberData) {

                // The dialog shown in onClick is hidden first, whatever the outcome.
                hideDialog()
                // 验证码发送成功
                if (data.code == 2000) {

                    tv_getcode.setTextColor(Color.parseColor("#777777"))
                    tv_getcode.setBackgroundResource(R.drawable.bg_getcode_btn)
                    // Greys the button and starts its countdown; the EventBus handler above
                    // reverts the look when CodeTimeFinish arrives.
                    tv_getcode.startTimer()

                    //bizId
                    bizId = data.data

                    toast("验证码已发送")

                }
                // 验证码发送失败,若手机号格式不对，给toast并且重置edt
                else {

                    // Any non-2000 reply clears the phone field. Through the phone watcher this
                    // also hides the clear button and resets both buttons to inactive, before
                    // refocusing and showing the server message.
                    edt_phone_input.setText("")
                    edt_phone_input.requestFocus()
                    showSoftKeyboard()
                    toast(data.msg)

                }

            }
        })

        // 登录LiveData
        loginViewModel.loginCallBack.observe(this, object :
            Observer<HttpWithUrlData<UserHomeInfo>> {
            // Login replies use string codes. "2000" and "2002" both store the profile and leave
            // the screen, differing only in the target activity. Any other code shows the message,
            // and "2001" also clears the code field.
            override fun onChanged(data: HttpWithUrlData<UserHomeInfo>) {

                hideDialog()
                // http请求成功
                if (data.code == "2000" || data.code == "2002") {

                    // 返回的数据为空的情况
                    if (data.data == null) {

                        // A success code with no payload stops here, without storing anything or
                        // leaving the screen.
                        toast("登录信息返回空")
                        return
                    } else {

                        //存储用户信息
                        val mmkv = MMKV.defaultMMKV()

                        // Each field goes under a fixed key, and "userid" is the key onCreate
                        // checks for auto-login. nfcUrl comes from the reply envelope rather than
                        // the payload. If the store is null, every write is skipped, so the next
                        // launch shows this screen again.
                        mmkv?.encode("userid", data.data!!.userId)
                        mmkv?.encode("useravater", data.data!!.avatar)
                        mmkv?.encode("username", data.data!!.username)
                        mmkv?.encode("usersex", data.data!!.gender)
                        mmkv?.encode("usersign", data.data!!.content)
                        mmkv?.encode("userage", data.data!!.age)
                        mmkv?.encode("userbirthday", data.data!!.birthday)
                        mmkv?.encode("usermode", data.data!!.type)
                        mmkv?.encode("ispublic", data.data!!.isPublic)
                        // A null constellationStr falls back to an empty string before encoding.
                        mmkv?.encode("constellation", data.data!!.constellationStr ?: "")
                        mmkv?.encode("status", data.data!!.status)
                        mmkv?.encode("nfcurl", data.nfcUrl)
                    }

                    //未设置信息跳转
                    if (data.code == "2002") {
                        // Both destinations receive the extra isFromLogReg set to 1.
                        startActivity(
                            Intent(
                                this@LogRegActivity,
                                EditProfileActivity::class.java
                            ).putExtra("isFromLogReg", 1)
                        )
                    }
                    //登陆成功跳转
                    else {
                        startActivity(
                            Intent(
                                this@LogRegActivity,
                                MainActivity::class.java
                            ).putExtra("isFromLogReg", 1)
                        )
                    }
                    // Finishing after either launch means Back will not return to the login form.
                    finish()

                }
                // 登录失败
                else {
                    toast(data.msg)

                    //验证码错误，重置验证码
                    if (data.code == "2001") {

                        // Only the code field is reset; the phone number stays so the user can
                        // type a new code.
                        edt_code_input.setText("")
                        edt_code_input.requestFocus()

                    }
                }

            }

        })


        // Starting value; every branch of the phone watcher below sets it to the same 2.
        tv_getcode.iFlag = 2

        //登录协议点击事件
        val agreementText =
            SpannableString("登录即同意《用户协议》和《隐私政策》")
        // The span offsets index into the 18-character agreement text. 5 to 11 covers the first
        // bracketed title, brackets included (characters 5 through 10). 12 to 18 covers the second
        // (12 through 17, the last character), which leaves the joining character at 11 as plain
        // text.
        agreementText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@LogRegActivity,
                        CommonWebActivity::class.java
                    ).putExtra("url", "https://static.example/web/UserAgreement.html")
                )
            }

            // Recolours the link text and removes the underline that ClickableSpan draws by
            // default.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.themecolor_txtlight)
                ds.isUnderlineText = false
            }
        }, 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@LogRegActivity,
                        CommonWebActivity::class.java
                    ).putExtra("url", "https://static.example/web/PrivacyAgreement.html")
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.themecolor_txtlight)
                ds.isUnderlineText = false
            }
        }, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans would draw
        // but not respond.
        login_deal_title.movementMethod = LinkMovementMethod.getInstance()
        login_deal_title.text = agreementText

        //手机号输入框监听
        edt_phone_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The trimmed phone text has three states. Empty hides the clear button and makes both
            // buttons inactive. Any length other than 11 keeps both inactive. Exactly 11 styles
            // get-code by its enabled state and lights login only if the code field is non-empty.
            // Example: typing the 11th digit while the code field holds "1234" activates both.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().isNotEmpty()) {
                    phone_clear_btn.visibility = View.VISIBLE

                    //手机号为11位
                    if (s.toString().trim().length == 11) {
                        tv_getcode.iFlag = 2

                        // Styling follows tv_getcode.isEnabled, so a disabled button keeps its
                        // grey look even with a valid number.
                        if (tv_getcode.isEnabled) {
                            tv_getcode.setTextColor(Color.parseColor("#E1E1EE"))
                            tv_getcode.setBackgroundResource(R.drawable.bg_getcode_avaiable)
                        } else {
                            tv_getcode.setTextColor(Color.parseColor("#ff777777"))
                            tv_getcode.setBackgroundResource(R.drawable.bg_getcode_btn)
                        }

                        if (edt_code_input.text.toString().trim().isNotEmpty()) {
                            loginbtn_title.setTextColor(Color.parseColor("#FAFAFC"))
                            loginbtn_parent.setBackgroundResource(R.drawable.bg_login_avaiable)
                        } else {
                            loginbtn_title.setTextColor(Color.parseColor("#ff525865"))
                            loginbtn_parent.setBackgroundResource(R.drawable.bg_login_btn)
                        }
                    } else {
                        tv_getcode.iFlag = 2
                        loginbtn_title.setTextColor(Color.parseColor("#ff525865"))
                        loginbtn_parent.setBackgroundResource(R.drawable.bg_login_btn)
                        tv_getcode.setTextColor(Color.parseColor("#ff777777"))
                        tv_getcode.setBackgroundResource(R.drawable.bg_getcode_btn)
                    }
                } else {
                    tv_getcode.iFlag = 2
                    phone_clear_btn.visibility = View.GONE
                    loginbtn_title.setTextColor(Color.parseColor("#ff525865"))
                    loginbtn_parent.setBackgroundResource(R.drawable.bg_login_btn)
                    tv_getcode.setTextColor(Color.parseColor("#ff777777"))
                    tv_getcode.setBackgroundResource(R.drawable.bg_getcode_btn)
                }
            }
        })

        //从缓存中直接获取手机号
        if (MMKV.defaultMMKV() != null) {
            // Restores the number saved at the last login attempt; this fires the watcher above,
            // so a stored 11-digit number shows the active get-code style at once.
            edt_phone_input.setText(MMKV.defaultMMKV()!!.decodeString("userphone", ""))
        }

        //验证码输入框监听
        edt_code_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Mirrors the phone watcher for the code field. Login looks active only when the code
            // is non-empty and the trimmed phone is exactly 11 characters; this is styling only,
            // and onClick repeats the check.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().isNotEmpty()) {
                    if (edt_phone_input.text.toString().trim().length == 11) {
                        loginbtn_title.setTextColor(Color.parseColor("#FAFAFC"))
                        loginbtn_parent.setBackgroundResource(R.drawable.bg_login_avaiable)
                    } else {
                        loginbtn_title.setTextColor(Color.parseColor("#ff525865"))
                        loginbtn_parent.setBackgroundResource(R.drawable.bg_login_btn)
                    }
                } else {
                    loginbtn_title.setTextColor(Color.parseColor("#ff525865"))
                    loginbtn_parent.setBackgroundResource(R.drawable.bg_login_btn)
                }
            }
        })

        //监听
        setOnClickListener(
            R.id.phone_clear_btn,
            R.id.tv_getcode,
            R.id.layout_nfcAct,
            R.id.login_deal_selection,
            R.id.login_deal_title,
            R.id.phone_zone_container,
            R.id.taobao_shop_container
        )
    }

    /**
     * 地区码选择结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 4368 with a non-null intent is handled. The picked model's tel becomes
        // the zone title with a leading plus, so tel "1" shows "+1", and send and login strip the
        // plus again.
        if (resultCode == 4368 && data != null) {
            val codeModel: AreaCodeModel =
                data.getSerializableExtra("AreaCodeModel") as AreaCodeModel
            phone_zone_title.text = "+" + codeModel.tel
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onClick(v: View) {
        super.onClick(v)

        //手机号输入框清除按钮
        if (v.id == R.id.phone_clear_btn) {
            // Clearing fires the phone watcher, which hides this clear button and resets both
            // buttons.
            edt_phone_input.setText("")
            edt_phone_input.requestFocus()
            showSoftKeyboard()
        }

        //发送验证码
        else if (v.id == R.id.tv_getcode) {
            // A number that is not exactly 11 trimmed characters is ignored with no message.
            if (edt_phone_input.text.toString().trim()
                    .length == 11) {

                // The network check uses the activity on top of the stack manager as its context.
                val ctx = ActivityStackManager.getInstance().topActivity

                if (NetUtil.isNetworkAvailable(ctx)) {
                    showDialog()
                    // The zone is sent without its plus sign, e.g. "+1" becomes "1"; the dialog
                    // shown just above is hidden by the sendCode observer.
                    loginViewModel.sendCode(
                        phone_zone_title.text.toString().replace("+", ""),
                        edt_phone_input.text.trim().toString()
                    )
                } else {
                    toast("网络已断开~")
                }
            }
        }

        //登录
        else if (v.id == R.id.layout_nfcAct) {

            hideSoftKeyboard()

            // Incomplete input does nothing and shows no message; complete input is then gated by
            // the agreement flag.
            if (edt_phone_input.text.toString().trim()
                    .length == 11 && edt_code_input.text.toString()
                    .trim().isNotEmpty()
            ) {

                if (isAcceptDeal == 1) {

                    // The phone number is saved before the request, so it is prefilled next time
                    // even if login fails.
                    MMKV.defaultMMKV()!!.encode(
                        "userphone",
                        edt_phone_input.text.toString().trim()
                    )

                    // bizId is whatever the last successful send stored, or its initial value if
                    // no send has succeeded on this screen.
                    loginViewModel.loginIsReg(
                        phone_zone_title.text.toString().replace("+", ""),
                        edt_code_input.text.toString().trim(),
                        edt_phone_input.text.toString().trim(),
                        bizId
                    )

                } else {
                    toast("请先同意协议")
                }

            }

        }

        //点击协议选框
        else if (v.id == R.id.login_deal_selection) {

            // The box and the text toggle the same flag between 1 and 0 and swap the check icon.
            // The flag starts at 1, so the first tap unchecks it.
            if (isAcceptDeal == 1) {
                isAcceptDeal = 0
                login_deal_selection.setImageResource(R.mipmap.icon_selection_unselected_12)
            } else {
                isAcceptDeal = 1
                login_deal_selection.setImageResource(R.mipmap.icon_selection_selected_12)
            }

        }

        //点击协议文字
        else if (v.id == R.id.login_deal_title) {

            if (isAcceptDeal == 1) {
                isAcceptDeal = 0
                login_deal_selection.setImageResource(R.mipmap.icon_selection_unselected_12)
            } else {
                isAcceptDeal = 1
                login_deal_selection.setImageResource(R.mipmap.icon_selection_selected_12)
            }

        }

        //地区码选择
        else if (v.id == R.id.phone_zone_container) {

            // Opens the area-code picker, whose choice comes back through onActivityResult.
            SelectPhoneCode.with(this)
                .setTitle("国家区号选择")
                .setTitle("选择地区")
                .setStickHeaderColor("#aaaaaa")
                .setTitleBgColor("#FFFFFF")
                .setTitleTextColor("#333333")
                .select()

        }

        //淘宝店铺跳转，未安装淘宝或跳转失败时打开网页
        else if (v.id == R.id.taobao_shop_container) {

            // If the shop app's package is installed, the shop opens through an explicit
            // component. An exception while starting it, or a missing package, opens the same page
            // in CommonWebActivity instead.
            if (AppManageUtils.checkApkExist(this, "com.taobao.taobao")) {
                try {
                    val intent = Intent()
                    intent.action = "Android.intent.action.VIEW"
                    val uri =
                        Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000&spm=a230r.7195193.1997079397.2.96ed4308ynnqql")
                    intent.data = uri
                    intent.setClassName(
                        "com.taobao.taobao",
                        "com.taobao.android.shop.activity.ShopHomePageActivity"
                    )

                    startActivity(intent)
                } catch (e: Exception) {
                    startActivity(
                        Intent(
                            this,
                            CommonWebActivity::class.java
                        ).putExtra(
                            "url",
                            "https://shop.example/?spm=a230r.7195193.1997079397.2.96ed4308ynnqql"
                        )
                    )
                }

            } else {
                startActivity(
                    Intent(
                        this,
                        CommonWebActivity::class.java
                    ).putExtra(
                        "url",
                        "https://shop.example/?spm=a230r.7195193.1997079397.2.96ed4308ynnqql"
                    )
                )
            }
        }

    }


    override fun onPause() {
        super.onPause()
        isFisrtEnter = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        //eventbus注销
        if (EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard covers the auto-login path, which finishes before
            // registering.
            EventBus.getDefault().unregister(this)
        }

        // Clears the get-code countdown as the screen is destroyed.
        tv_getcode.clearTimer()
    }

}
