/*
 * Lets the user edit their profile (avatar, name, sex, birthday, sign, public switch and per-app
 * contents) against values cached in MMKV, sends only what differs to UserHomeViewModel, and
 * writes the server replies back into MMKV. initView must run before initData, because it builds
 * the pickers, assigns userHomeViewModel and registers every reply observer; initData then fills
 * the views from MMKV, attaches change listeners and requests the app list. Each editor recomputes
 * isAnyInfoChanged by comparing every field with MMKV, where "" or -1 means unchanged. The
 * isFromLogReg extra chooses between a save-and-finish flow and one that ends in
 * StudyToUseActivity or MainActivity.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.obmerel.swem.kotlin.utils.screen.ScreenUtil
import com.obmerel.wootap.R
import com.obmerel.wootap.adapter.AddAppTinyAdapter
import com.obmerel.wootap.bean.AllApp
import com.obmerel.wootap.bean.HttpNoData
import com.obmerel.wootap.bean.HttpWithData
import com.obmerel.wootap.bean.UpdateAfterAppInfoList
import com.obmerel.wootap.bean.UpdateBirthDayCallBack
import com.obmerel.wootap.bean.UpdateProfileBean
import com.obmerel.wootap.bean.UpdateProfileCallback
import com.obmerel.wootap.bean.UserToken
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.RefreshAppOwnStatus
import com.obmerel.wootap.event.UpdateUserProfile
import com.obmerel.wootap.utils.image.ImageUtils
import com.obmerel.wootap.utils.keybord.KeyBordUtil
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * Suppresses deprecation warnings for the whole class, which covers calls such as the OkHttp
 * RequestBody.create(MediaType?, File) used for the avatar upload.
 */
@Suppress("DEPRECATION")
class EditProfileActivity : MyActivity() {

    /**
     * 1 when some field differs from its MMKV copy, 0 otherwise. Every editor listener recomputes
     * it. The title save outside isFromLogReg mode returns early on 0, and editprofile_save shows
     * a toast on 0 instead of sending.
     */
    internal var isAnyInfoChanged = 0
    /**
     * Local path of a picked avatar that has not been uploaded yet; "" means no new avatar. Save
     * uploads it when it is non-empty, and the avatar reply sets it back to "".
     */
    internal var avatarPath = ""
    /**
     * Media type text for the avatar upload body, parsed by toMediaTypeOrNull; text that OkHttp
     * cannot parse gives a null media type.
     */
    internal var avatarType = ""
    /**
     * lateinit and assigned in initView, so initData and every click handler need initView to have
     * run first, or reading it throws UninitializedPropertyAccessException.
     */
    internal lateinit var userHomeViewModel: UserHomeViewModel
    /**
     * Set during save: 1 only when the avatar is the sole pending change. The avatar reply reads
     * it to decide whether that reply ends the flow, because in that case no profile reply
     * follows.
     */
    internal var isOnlyAvatarChaned = 0    //头像是否被修改
    /**
     * Read from MMKV key ispublic (default 1) and then follows the switch. Save compares it with
     * the stored value and sends it only when they differ, otherwise -1.
     */
    internal var isProfielPublic = 0        //是否分享个人资料 1表示分享
    /**
     * onResume sets this to 1, and every ViewModel observer returns early while it is 0. A
     * lifecycle-bound LiveData observer is handed the latest held value when the activity reaches
     * STARTED, which comes before onResume. A value already held when the screen opens is
     * therefore ignored rather than acted on again.
     */
    internal var isResume = 0

    /**
     * Sex wheel built by initSexOptionsPicker and shown from the sex row.
     */
    private var sexOptions: OptionsPickerView<String>? = null

    /**
     * Birthday wheel built by getBir from the stored birthday and shown from the birthday row.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Wheel rows in code order: row 0 becomes sex code 1 and row 1 becomes code 2 in the picker
     * listener, matching the usersex values initData displays.
     */
    private val sexItems = ArrayList<String>()
    /**
     * Rows in code order: rows 0, 1 and 2 are the duration codes 0, 1 and 2 that the expire picker
     * sends and that its reply maps back to the same texts.
     */
    private val expireItems = ArrayList<String>()
    private var expireOptions: OptionsPickerView<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_profile
    }

    /**
     * Child index in rv_addapp_tiny whose bottom edge the keyboard layout listener keeps in view;
     * -1 turns that scrolling off. Focus on the name or sign field resets it to -1.
     */
    internal var currFocusPosi = -1

    /**
     * Fills the form from MMKV, then attaches listeners and starts requests. The text watchers are
     * added after the stored text is set, so loading does not fire them and mark the form as
     * changed.
     */
    override fun initData() {
        // defaultMMKV is null-checked here; when it is null the fields keep their layout defaults
        // and only the listeners and requests below run.
        val kv = MMKV.defaultMMKV()
        if (kv != null) {
            // Loads the stored avatar URL cropped to a circle, with the default head image,
            // cropped the same way, as the thumbnail while it loads.
            Glide.with(this).asBitmap().load(
                kv.decodeString("useravater", "")
            ).apply(RequestOptions.circleCropTransform()).thumbnail(
                ImageUtils.loadCircleTransform(
                    this,
                    R.mipmap.pic_head_100_nor
                )
            ).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                editprofile_avatar
            )

            // Grey #A4A4A4 marks a placeholder and #767676 a real value; the sex, sign and
            // birthday rows below use the same pair.
            if (kv.decodeString("username", "") != "") {
                editprofile_name.setTextColor(Color.parseColor("#767676"))
                editprofile_name.setText(kv.decodeString("username", ""))
            } else {
                editprofile_name.setTextColor(Color.parseColor("#A4A4A4"))
                editprofile_name.hint = resources.getString(R.string.editprofile_namehint)
            }

            // usersex codes: 0 is unset and 1 and 2 are the two options. Any other stored value
            // leaves the sex view as laid out.
            if (kv.decodeInt("usersex", 0) == 0) {
                editprofile_sex.setTextColor(Color.parseColor("#A4A4A4"))
                editprofile_sex.text = resources.getString(R.string.editprofile_noselect)
            } else if (kv.decodeInt("usersex", 0) == 1) {
                editprofile_sex.setTextColor(Color.parseColor("#767676"))
                editprofile_sex.text = resources.getString(R.string.editprofile_sexmale)
            } else if (kv.decodeInt("usersex", 0) == 2) {
                editprofile_sex.setTextColor(Color.parseColor("#767676"))
                editprofile_sex.text = resources.getString(R.string.editprofile_sexfemale)
            }

            if (kv.decodeString("usersign", "") != "") {
                editprofile_sign.setTextColor(Color.parseColor("#767676"))
                editprofile_sign.setText(kv.decodeString("usersign", ""))
                // The counter shows length/20, so a stored sign of 5 characters shows 5/20.
                editprofile_sign_num.text = editprofile_sign.text.toString().length.toString() + "/20"
            } else {
                editprofile_sign.setTextColor(Color.parseColor("#A4A4A4"))
                editprofile_sign.hint = resources.getString(R.string.editprofile_signhint)
                editprofile_sign_num.text = "0/20"
            }

            // Builds the birthday picker from the stored value. An empty value starts the wheel at
            // 1 January 1990. The value must follow the format described on getBir.
            getBir(kv.decodeString("userbirthday", "")!!)
            if (kv.decodeString("userbirthday", "") != "") {
                editprofile_birth.setTextColor(Color.parseColor("#767676"))
                editprofile_birth.text = kv.decodeString("userbirthday", "")
            } else {
                editprofile_birth.setTextColor(Color.parseColor("#A4A4A4"))
                editprofile_birth.text = resources.getString(R.string.editprofile_noselect)
            }

            //是否分享个人资料 1表示分享
            isProfielPublic = kv.decodeInt("ispublic", 1)
            // Checked when ispublic is 1, which is also the default when the key is absent. The
            // switch is set before initSetPublicSwitch attaches its listener, so loading does not
            // run the change test.
            editprofile_togglepublic.isChecked = kv.decodeInt("ispublic", 1) == 1
            initSetPublicSwitch()
        }

        // Focus on the name field turns off the app-row keyboard scrolling by resetting
        // currFocusPosi.
        editprofile_name.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    currFocusPosi = -1
                }
            }
        }

        //用户名改变
        editprofile_name.addTextChangedListener(object : TextWatcher {
            // Fast path: a name that differs from MMKV username marks the form as changed. When
            // the name matches the stored one again, the else branch compares all the other
            // fields, so the flag drops to 0 only when nothing else differs either.
            override fun afterTextChanged(s: Editable?) {
                val oldname =
                    if (kv != null && kv.decodeString("username", "") != "") kv.decodeString("username", "")!! else ""
                if (s.toString() != oldname) {
                    isAnyInfoChanged = 1
                    // The title changes to the active color only when it is not showing
                    // editprofile_over, which initView sets in isFromLogReg mode. The reset branch
                    // further down greys it in both modes.
                    if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                        titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                    }
                } else {
                    // Each field gets a sentinel when it equals MMKV: "" for strings and -1 for
                    // sex and public. For example, an unused sex picker leaves currSex at -1;
                    // against a stored 1 that differs, so sex becomes currSex, which is again -1
                    // and still means unchanged.
                    val oldname2 =
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val kv = MMKV.defaultMMKV()
                    val username =
                        if (editprofile_name.text.toString() != oldname2) editprofile_name.text.toString() else ""
                    val sex =
                        if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""
                    val sign =
                        if (editprofile_sign.text.toString() != kv.decodeString("usersign", "")) editprofile_sign.text.toString() else ""
                    // Collects apps flagged isChanged as appId/editContent pairs; here only
                    // whether the list is empty matters.
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }
                    val isPublic = if (isProfielPublic != kv.decodeInt(
                            "ispublic",
                            1
                        )
                    ) isProfielPublic else -1

                    // All seven checks must hold for the flag to fall back to 0, so a pending
                    // avatar on its own keeps the form marked as changed.
                    if (username == "" && sex == -1
                        && birth == ""
                        && sign == ""
                        && apps.size <= 0
                        && avatarPath == ""
                        && isPublic == -1
                    ) {
                        isAnyInfoChanged = 0
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))
                    } else {
                        isAnyInfoChanged = 1
                        if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                            titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        //个性签名改变
        editprofile_sign.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    currFocusPosi = -1
                }
            }
        }
        // Updates the n/20 counter on every edit, then runs the same change test as the name
        // watcher, with the sign as the fast-path field.
        editprofile_sign.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                editprofile_sign_num.text = s.toString().length.toString() + "/20"

                val oldsign =
                    if (kv != null && kv.decodeString("usersign", "") != "") kv.decodeString("usersign", "")!! else ""
                if (s.toString() != oldsign) {
                    isAnyInfoChanged = 1
                    if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                        titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                    }
                } else {
                    // This branch is reached only when the sign equals the stored one, so the sign
                    // term below is "" and the result depends on the other fields alone.
                    val oldname =
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val kv = MMKV.defaultMMKV()
                    val username =
                        if (editprofile_name.text.toString() != oldname) editprofile_name.text.toString() else ""
                    val sex =
                        if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""
                    val sign =
                        if (editprofile_sign.text.toString() != kv.decodeString("usersign", "")) editprofile_sign.text.toString() else ""
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }
                    val isPublic = if (isProfielPublic != kv.decodeInt(
                            "ispublic",
                            1
                        )
                    ) isProfielPublic else -1

                    if (username == "" && sex == -1
                        && birth == ""
                        && sign == ""
                        && apps.size <= 0
                        && avatarPath == ""
                        && isPublic == -1
                    ) {
                        isAnyInfoChanged = 0
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))
                    } else {
                        isAnyInfoChanged = 1
                        if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                            titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // In isFromLogReg mode with no signtoken, a token is requested first; the token observer
        // stores it and then asks for the app list.
        if (intent.getIntExtra("isFromLogReg", 0) == 1 && MMKV.defaultMMKV() != null) {
            val kv = MMKV.defaultMMKV()
            if (kv?.decodeString("signtoken", "") != "") {
                showDialog()
                userHomeViewModel.getUserHomeAllApp()
            } else {
                showDialog()
                userHomeViewModel.getUserHomeToken()
            }
        }
        // Requests the app list on every opening, whatever the extra holds.
        showDialog()
        userHomeViewModel.getUserHomeAllApp()

    }

    /**
     * Sets up the title mode, the pickers, the ViewModel and all reply observers, the keyboard
     * scroll listener and click routing. initData relies on the userHomeViewModel assigned here.
     */
    override fun initView() {
        getStatusBarConfig().titleBarMarginTop(titlebar_parent).init()

        titlebar_title.text = resources.getString(R.string.drawlayout_itemone)
        // isFromLogReg 1: no back arrow, the title shows editprofile_over and the separate save
        // button appears. Otherwise the title text itself acts as the save button.
        if (intent.getIntExtra("isFromLogReg", 0) == 1) {
            titlebar_back.visibility = View.GONE
            titlebar_manage_title.text = resources.getString(R.string.editprofile_over)
            editprofile_save.visibility = View.VISIBLE
        } else {
            titlebar_back.visibility = View.VISIBLE
            titlebar_manage_title.text = resources.getString(R.string.addapp_save)
            editprofile_save.visibility = View.GONE
        }

        sexItems.add(resources.getString(R.string.editprofile_sexmale))
        sexItems.add(resources.getString(R.string.editprofile_sexfemale))
        expireItems.add("永久有效")
        expireItems.add("1天内有效")
        expireItems.add("仅1次有效")

        // Picker defaults come from MMKV. usersex 2 selects row 1 and anything else row 0.
        // duration 1 or 2 selects that row, and any other value selects row 0.
        if (MMKV.defaultMMKV() != null) {
            val kv = MMKV.defaultMMKV()
            if (kv.decodeInt("usersex", 0) == 2) {
                initSexOptionsPicker(1)
            } else {
                initSexOptionsPicker(0)
            }

            if (kv.decodeInt("duration", 0) == 2) {
                initExpireOptionsPicker(2)
            } else if (kv.decodeInt("duration", 0) == 1) {
                initExpireOptionsPicker(1)
            } else {
                initExpireOptionsPicker(0)
            }
        }

        // The ViewModel comes from the store of AppContext.getInstance() rather than from this
        // activity, so the instance is shared with everything else that uses that store.
        userHomeViewModel =
            ViewModelProvider(AppContext.getInstance().viewModelStore, ViewModelProvider.NewInstanceFactory()).get(
                UserHomeViewModel::class.java
            )
        // Stores the token under signtoken with a Bearer prefix, then loads the app list; a reply
        // without data does nothing.
        userHomeViewModel.getUserToken().observe(this, Observer<HttpWithData<UserToken>> {
            if (isResume == 1) {
                if (it.data != null) {
                    if (MMKV.defaultMMKV() != null) {
                        val kv = MMKV.defaultMMKV()
                        kv.encode("signtoken", "Bearer " + it.data!!.access_token)
                    }
                    userHomeViewModel.getUserHomeAllApp()
                }
            }
        })

        // After an app-info update the edited contents become the committed ones: isChanged goes
        // back to 0 and content takes editContent, so later change tests no longer count them.
        userHomeViewModel.getUpdateAppInfoCallBack().observe(this, Observer<HttpWithData<String>> {
            if (isResume == 1) {
                hideDialog()
                titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))

                for (app in userTinyAppList) {
                    if (app.isChanged == 1) {
                        app.isChanged = 0
                        app.content = app.editContent
                    }
                }
                toast("保存成功")
            }
        })

        //出生日执行回调
        userHomeViewModel.getUpdateUserBirthCallBack().observe(
            this,
            object : Observer<UpdateBirthDayCallBack> {
                // Writes birthday, age and constellation to MMKV and shows the returned birthday
                // in the row.
                override fun onChanged(t: UpdateBirthDayCallBack) {
                    if (isResume == 1) {
                        hideDialog()
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("userbirthday", t.birthday)
                        }
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("userage", t.age!!)
                        }
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("constellation", t.constellation)
                        }
                        editprofile_birth.setTextColor(Color.parseColor("#767676"))
                        editprofile_birth.setText(t.birthday)
                    }
                }
            })

        //主动修改个人资料回调
        userHomeViewModel.getUpdateProfileCallback().observe(this, object : Observer<UpdateProfileBean<UpdateProfileCallback>> {
            // Reply to postUpdateProfile, using the same sentinels as the request. A nickname,
            // birthday or sign of "" and a sex or isPublic of -1 are skipped, and only other
            // values are written to MMKV.
            override fun onChanged(data: UpdateProfileBean<UpdateProfileCallback>) {
                if (isResume == 1) {
                    //更新用户名
                    if (data.data!!.nickname != "") {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("username", data.data!!.nickname)
                        }
                    }

                    //更新性别
                    if (data.data!!.sex != -1) {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("usersex", data.data!!.sex)
                        }
                    }

                    //更新生日
                    if (data.data!!.birthday != "") {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("userbirthday", data.data!!.birthday)
                        }
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("userage", data.data!!.age!!)
                        }
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("constellation", data.data!!.constellation)
                        }
                    }

                    //个人签名
                    if (data.data!!.sign != "") {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("usersign", data.data!!.sign)
                        }
                    }

                    // Broadcasts on EventBus for subscribers: type 1 carries the name and type 2
                    // the sign, and the avatar observer uses type 0.
                    if (data.data!!.nickname != "") {
                        val name = UpdateUserProfile()
                        name.type = 1
                        name.content = data.data!!.nickname
                        EventBus.getDefault().post(name)
                    }

                    if (data.data!!.sign != "") {
                        val sign = UpdateUserProfile()
                        sign.type = 2
                        sign.content = data.data!!.sign
                        EventBus.getDefault().post(sign)
                    }

                    if (data.data!!.isPublic != -1) {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("ispublic", data.data!!.isPublic)
                        }
                    }

                    // Greys the title and commits the app edits the same way the app-info observer
                    // does.
                    titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))

                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            app.isChanged = 0
                            app.content = app.editContent
                        }
                    }

                    toast("保存成功")
                    hideDialog()

                    // Every branch finishes the activity. In isFromLogReg mode, isshow_guide 1
                    // (the default when absent) opens StudyToUseActivity and any other value opens
                    // MainActivity, both with isFromLogReg 1.
                    if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                        if (MMKV.defaultMMKV().decodeInt("isshow_guide", 1) == 1){
                            val intent = Intent(this@EditProfileActivity, StudyToUseActivity::class.java)
                            intent.putExtra("isFromLogReg", 1)
                            startActivity(intent)
                            finish()
                        }else{
                            val intent = Intent(this@EditProfileActivity, MainActivity::class.java)
                            intent.putExtra("isFromLogReg", 1)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        })

        //头像执行回调
        userHomeViewModel.getUpdateUserAvatarCallBack().observe(
            this,
            object : Observer<HttpWithData<String>> {
                // Stores the returned avatar URL under useravater, posts it with type 0 and
                // reloads the avatar view from it.
                override fun onChanged(t: HttpWithData<String>) {
                    if (isResume == 1) {
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("useravater", t.data)
                        }
                        // The picked avatar is saved now, so the next save does not upload it again.
                        avatarPath = ""
                        // Greys the title even when profile fields are still waiting for their own
                        // reply.
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))

                        val avatar = UpdateUserProfile()
                        avatar.type = 0
                        avatar.content = t.data
                        EventBus.getDefault().post(avatar)

                        Glide.with(this@EditProfileActivity).asBitmap().load(t.data).apply(
                            RequestOptions.circleCropTransform()
                        ).thumbnail(
                            ImageUtils.loadCircleTransform(
                                this@EditProfileActivity,
                                R.mipmap.pic_head_100_nor
                            )
                        ).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                            editprofile_avatar
                        )
                        // Only when the avatar was the sole change does this reply end the save,
                        // because no profile reply follows. Outside isFromLogReg mode the flag
                        // resets and the activity stays open.
                        if (isOnlyAvatarChaned == 1) {
                            isAnyInfoChanged = 0
                            hideDialog()
                            if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                                if (MMKV.defaultMMKV().decodeInt("isshow_guide", 1) == 1){
                                    val intent = Intent(this@EditProfileActivity, StudyToUseActivity::class.java)
                                    intent.putExtra("isFromLogReg", 1)
                                    startActivity(intent)
                                    finish()
                                }else{
                                    val intent = Intent(this@EditProfileActivity, MainActivity::class.java)
                                    intent.putExtra("isFromLogReg", 1)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                    }
                }
            })

        //修改用户名回调
        userHomeViewModel.getUpdateUserNameCallBack().observe(
            this,
            object : Observer<HttpWithData<String>> {
                // Reply to a name-only update: stores the name and posts it as type 1.
                override fun onChanged(t: HttpWithData<String>) {
                    if (isResume == 1) {
                        hideDialog()
                        toast("修改成功")
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("username", t.data)
                        }

                        val name = UpdateUserProfile()
                        name.type = 1
                        name.content = t.data
                        EventBus.getDefault().post(name)
                    }
                }
            })

        //修改性别回调
        userHomeViewModel.getUpdateUserSexCallBack().observe(
            this,
            object : Observer<HttpWithData<Int>> {
                // Stores the sex code. Codes 1 and 2 relabel the row, and any other code leaves
                // the label as it was.
                override fun onChanged(t: HttpWithData<Int>) {
                    if (isResume == 1) {
                        hideDialog()
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("usersex", t.data!!)
                        }
                        toast("修改成功")
                        if (t.data == 1) {
                            editprofile_sex.setTextColor(Color.parseColor("#767676"))
                            editprofile_sex.text = "男"
                        } else if (t.data == 2) {
                            editprofile_sex.setTextColor(Color.parseColor("#767676"))
                            editprofile_sex.text = "女"
                        }
                    }
                }
            })

        //修改个签回调
        userHomeViewModel.getUpdateUserSignCallBack().observe(
            this,
            object : Observer<HttpWithData<String>> {
                // Reply to a sign-only update: stores the sign and posts it as type 2.
                override fun onChanged(t: HttpWithData<String>) {
                    if (isResume == 1) {
                        hideDialog()
                        toast("修改成功")
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("usersign", t.data)
                        }

                        val sign = UpdateUserProfile()
                        sign.type = 2
                        sign.content = t.data
                        EventBus.getDefault().post(sign)
                    }
                }
            })

        //修改有效期回调
        userHomeViewModel.getUpdateUserExpireCallBack().observe(
            this,
            object : Observer<HttpWithData<Int>> {
                // Reply to postUpdateExpire from the expire picker. It stores duration and
                // relabels the row with the expireItems text for codes 0, 1 and 2.
                override fun onChanged(t: HttpWithData<Int>) {
                    if (isResume == 1) {
                        hideDialog()
                        toast("修改成功")
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            kv.encode("duration", t.data!!)
                        }
                        if (t.data == 0) {
                            editprofile_validtime.text = "永久有效"
                        } else if (t.data == 1) {
                            editprofile_validtime.text = "1天内有效"
                        } else if (t.data == 2) {
                            editprofile_validtime.text = "仅1次有效"
                        }
                    }
                }
            })

        //修改是否分享个人资料回调
        userHomeViewModel.getUpdateUserIsPublicCallBack().observe(this, Observer<HttpWithData<Int>> {
            // Code 2000 is success. On any other code the switch is set from it.data: data 1
            // leaves it unchecked and any other value checks it. The no-op listener stays in place
            // during that set so the change test does not run. In both cases MMKV then stores
            // data.
            if (isResume == 1) {
                hideDialog()
                if (it.code == 2000) {
                    toast("修改成功")
                } else {
                    toast(it.msg)
                    initSetPublicSwitchDef()
                    editprofile_togglepublic.isChecked = !(it.data == 1)
                    initSetPublicSwitch()
                }
                if (MMKV.defaultMMKV() != null) {
                    val kv = MMKV.defaultMMKV()
                    kv.encode("ispublic", it.data!!)
                }
            }
        })

        // App-list replies go to a UserTinyAppObserver built with this activity.
        userHomeViewModel.getUserHomeAllAppList().observe(this, UserTinyAppObserver(this))

        userHomeViewModel.refreshAppOwnStatusMutableLiveData.observe(
            this,
            object : Observer<RefreshAppOwnStatus> {
                // Marks the first adapter item with the given appId as owned, gives it the new
                // content and redraws; with no match the adapter is left as it is.
                override fun onChanged(t: RefreshAppOwnStatus?) {
                    if (isResume == 1 && addAppTinyAdapter != null) {
                        for (i in 0 until addAppTinyAdapter!!.data.size) {
                            if (addAppTinyAdapter!!.data[i].appId == t!!.appId) {
                                addAppTinyAdapter!!.data[i].isOwn = 1
                                addAppTinyAdapter!!.data[i].content = t.content
                                addAppTinyAdapter!!.notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }
            })

        //资料填写完成
        userHomeViewModel.getUpdateEditState().observe(
            this,
            object : Observer<HttpNoData> {
                // Reply to postUpdateEditState, which the title sends in isFromLogReg mode; it
                // opens the guide or MainActivity by the same isshow_guide rule as the profile
                // reply.
                override fun onChanged(t: HttpNoData) {
                    if (isResume == 1) {
                        if (MMKV.defaultMMKV().decodeInt("isshow_guide", 1) == 1){
                            val intent = Intent(this@EditProfileActivity, StudyToUseActivity::class.java)
                            intent.putExtra("isFromLogReg", 1)
                            startActivity(intent)
                            finish()
                        }else{
                            val intent = Intent(this@EditProfileActivity, MainActivity::class.java)
                            intent.putExtra("isFromLogReg", 1)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            })

        // Runs on every layout pass, including when the keyboard resizes the window. The keyboard
        // counts as shown when more than a third of the decor height lies below the visible frame.
        // ll_edit is then scrolled so the focused app row ends 20dp above the frame bottom.
        edit_parent.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (currFocusPosi == -1){
                        return
                    }
                    if (rv_addapp_tiny.childCount <= 0) {
                        return
                    }
                    val rect = Rect()
                    window.decorView.getWindowVisibleDisplayFrame(rect)

                    // Example: with a decor height of 2400 and a visible bottom of 1400, the
                    // hidden 1000 exceeds 800 and counts as shown. A row bottom at 1500 gives 1500
                    // - 1400 + 20dp, which is 160 px at 3x density, used as an absolute scroll
                    // offset.
                    if (window.decorView.height - rect.bottom > window.decorView.height / 3) {
                        val itemView = rv_addapp_tiny.getChildAt(
                            currFocusPosi
                        ) as LinearLayout
                        if (itemView != null) {
                            val loc = IntArray(2)
                            itemView.getLocationOnScreen(loc)
                            val y = loc[1] + itemView.height
                            if (rect.bottom <= y) {
                                val distance = y - rect.bottom + ScreenUtil.dpToPx(this@EditProfileActivity, 20)

                                ll_edit.scrollTo(0, distance)
                            }
                        }
                    } else {
                        // Keyboard treated as hidden: scroll back to the top.
                        ll_edit.scrollTo(0, 0)
                    }
                }
            })

        setOnClickListener(
            R.id.editprofile_avatar,
            R.id.editprofile_nameparent,
            R.id.editprofile_sexparent,
            R.id.editprofile_validparent,
            R.id.titlebar_back,
            R.id.titlebar_manage_title,
            R.id.editprofile_birthparent,
            R.id.editprofile_save
        )
    }

    /**
     * Routes the clicks registered at the end of initView by view id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.editprofile_avatar) {
            // Requests storage and camera permissions and passes the result to an
            // AvatarPermissionConsumer built with this activity.
            RxPermissions(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).subscribe(AvatarPermissionConsumer(this))
        } else if (v.id == R.id.editprofile_sexparent) {
            if (KeyBordUtil.isSoftShowing(this)) {
                // 输入键盘打开状态下
                KeyBordUtil.toggleSoftInput(this)
            }
            // The sex and birthday rows close the soft keyboard before showing their wheel.
            sexOptions?.show()
        } else if (v.id == R.id.editprofile_validparent) {
            // An expire choice is sent right away by the picker listener; it plays no part in
            // isAnyInfoChanged or in save.
            expireOptions?.show()
        } else if (v.id == R.id.titlebar_back) {
            finish()
        } else if (v.id == R.id.titlebar_manage_title) {
            if (KeyBordUtil.isSoftShowing(this)) {
                // 输入键盘打开状态下
                KeyBordUtil.toggleSoftInput(this)
            }
            // In isFromLogReg mode the title, showing editprofile_over, only reports the edit
            // state as done; saving fields goes through editprofile_save.
            if (intent.getIntExtra("isFromLogReg", 0) == 1) {
                userHomeViewModel.postUpdateEditState()
                return
            } else {
                if (isAnyInfoChanged == 0) {
                    return
                } else {
                    // Builds the request only from fields that differ from MMKV, with the same
                    // unchanged sentinels the listeners use.
                    val kv = MMKV.defaultMMKV()

                    val username =
                        if (MMKV.defaultMMKV() != null) {
                            val kv = MMKV.defaultMMKV()
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val currname =
                        if (editprofile_name.text.toString() != username) editprofile_name.text.toString() else ""
                    val sex = if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""

                    // isSignChanged is sent next to sign. For example, a stored sign of hi and an
                    // empty field give isSignChanged 1 and sign "".
                    val isSignChanged = if (editprofile_sign.text.toString() != kv.decodeString(
                            "usersign",
                            ""
                        )
                    ) 1 else 0
                    val sign = if (isSignChanged == 1) editprofile_sign.text.toString() else ""
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }
                    // Changed apps are sent as a Gson JSON array string, or "" when there are
                    // none.
                    val appsToJson = if (apps.size > 0) Gson().toJson(apps) else ""
                    val isPublic = if (isProfielPublic != kv.decodeInt(
                            "ispublic",
                            1
                        )
                    ) isProfielPublic else -1
                    // 1 only when avatarPath is set and nothing else changed; the avatar reply
                    // uses it to end the flow.
                    isOnlyAvatarChaned =
                        if (currname == "" && sex == -1 && birth == "" && sign == "" && appsToJson == "" && isPublic == -1) {
                            if (avatarPath != "") 1 else 0
                        } else {
                            0
                        }

                    // The loading dialog appears when anything at all is pending, the avatar
                    // included; the reply observers hide it.
                    if (currname != "" || sex != -1 || birth != "" || sign != "" || appsToJson != "" || avatarPath != "" || isPublic != -1) {
                        showDialog()
                    }

                    // The map key closes the quoted part name after avatar and adds a filename
                    // attribute, so a multipart header written as name="key" also carries the file
                    // name.
                    if (avatarPath != "") {
                        val params = LinkedHashMap<String, RequestBody>()
                        val file = File(avatarPath)
                        val requestFile = RequestBody.create(avatarType.toMediaTypeOrNull(), file)
                        params["avatar\"; filename=\"" + file.name] = requestFile
                        userHomeViewModel.postUploadAvatar(params)
                    }

                    // Profile fields go in a separate request. When an avatar is also pending,
                    // both requests are sent, and the profile reply is the one that finishes the
                    // activity.
                    if (currname != "" || sex != -1 || birth != "" || sign != "" || appsToJson != "" || isPublic != -1) {
                        userHomeViewModel.postUpdateProfile(
                            currname,
                            sex,
                            birth,
                            sign,
                            appsToJson,
                            isSignChanged,
                            isPublic
                        )
                    }
                    // After sending, clears focus from every visible app row and moves focus to
                    // edit_parent.
                    var itemView: View
                    for (i in 0 until rv_addapp_tiny.childCount) {
                        itemView = rv_addapp_tiny.getChildAt(i)
                        val itemLayout = itemView as LinearLayout
                        if (itemLayout != null) {
                            itemLayout.clearFocus()
                        }
                    }
                    edit_parent.requestFocus()
                }
            }
        } else if (v.id == R.id.editprofile_birthparent) {
            if (KeyBordUtil.isSoftShowing(this)) {
                // 输入键盘打开状态下
                KeyBordUtil.toggleSoftInput(this)
            }
            pvTime?.show()
        } else if (v.id == R.id.editprofile_save) {
            if (KeyBordUtil.isSoftShowing(this)) {
                // 输入键盘打开状态下
                KeyBordUtil.toggleSoftInput(this)
            }
            // Same request building as the title save. It is reached only in isFromLogReg mode,
            // where this button is visible; with nothing changed it shows a toast instead of
            // sending.
            if (isAnyInfoChanged == 0) {
                toast("请先上传个人资料")
            } else {
                val kv = MMKV.defaultMMKV()

                val username =
                    if (MMKV.defaultMMKV() != null) {
                        val kv = MMKV.defaultMMKV()
                        if (kv.decodeString("username", "") != "") kv.decodeString(
                            "username",
                            ""
                        )!! else ""
                    } else ""
                val currname =
                    if (editprofile_name.text.toString() != username) editprofile_name.text.toString() else ""
                val sex = if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                val birth =
                    if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""

                val isSignChanged = if (editprofile_sign.text.toString() != kv.decodeString(
                        "usersign",
                        ""
                    )
                ) 1 else 0
                val sign = if (isSignChanged == 1) editprofile_sign.text.toString() else ""
                val apps = ArrayList<UpdateAfterAppInfoList>()
                for (app in userTinyAppList) {
                    if (app.isChanged == 1) {
                        val changedApp = UpdateAfterAppInfoList()
                        changedApp.appId = app.appId
                        changedApp.content = app.editContent
                        apps.add(changedApp)
                    }
                }
                val appsToJson = if (apps.size > 0) Gson().toJson(apps) else ""
                val isPublic = if (isProfielPublic != kv.decodeInt(
                        "ispublic",
                        1
                    )
                ) isProfielPublic else -1
                isOnlyAvatarChaned =
                    if (currname == "" && sex == -1 && birth == "" && sign == "" && appsToJson == "" && isPublic == -1) {
                        if (avatarPath != "") 1 else 0
                    } else {
                        0
                    }

                if (currname != "" || sex != -1 || birth != "" || sign != "" || appsToJson != "" || avatarPath != "" || isPublic != -1) {
                    showDialog()
                }

                if (avatarPath != "") {
                    val params = LinkedHashMap<String, RequestBody>()
                    val file = File(avatarPath)
                    val requestFile = RequestBody.create(avatarType.toMediaTypeOrNull(), file)
                    params["avatar\"; filename=\"" + file.name] = requestFile
                    userHomeViewModel.postUploadAvatar(params)
                }

                if (currname != "" || sex != -1 || birth != "" || sign != "" || appsToJson != "" || isPublic != -1) {
                    userHomeViewModel.postUpdateProfile(
                        currname,
                        sex,
                        birth,
                        sign,
                        appsToJson,
                        isSignChanged,
                        isPublic
                    )
                }
            }
        }
    }

    /**
     * -1 until the sex picker is used, then 1 or 2. Save and the change tests compare it with MMKV
     * usersex.
     */
    internal var currSex = -1
    private fun initSexOptionsPicker(defSex: Int) {
        // Row 0 becomes code 1 and row 1 becomes code 2 through options1 + 1, matching the usersex
        // values.
        sexOptions = OptionsPickerBuilder(
            this@EditProfileActivity,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                currSex = options1 + 1

                if (currSex == 1) {
                    editprofile_sex.setTextColor(Color.parseColor("#767676"))
                    editprofile_sex.text = "男"
                } else if (currSex == 2) {
                    editprofile_sex.setTextColor(Color.parseColor("#767676"))
                    editprofile_sex.text = "女"
                }
                // Picking the stored sex again runs the full comparison, so the flag can drop back
                // to 0.
                if (currSex != MMKV.defaultMMKV().decodeInt("usersex", 0)) {
                    isAnyInfoChanged = 1
                    if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                        titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                    }
                } else {
                    val kv = MMKV.defaultMMKV()
                    val oldname =
                        if (MMKV.defaultMMKV() != null) {
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val username =
                        if (editprofile_name.text.toString() != oldname) editprofile_name.text.toString() else ""
                    val sex =
                        if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""
                    val sign =
                        if (editprofile_sign.text.toString() != kv.decodeString("usersign", "")) editprofile_sign.text.toString() else ""
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }
                    val isPublic = if (isProfielPublic != kv.decodeInt(
                            "ispublic",
                            1
                        )
                    ) isProfielPublic else -1

                    if (username == "" && sex == -1
                        && birth == ""
                        && sign == ""
                        && apps.size <= 0
                        && avatarPath == ""
                        && isPublic == -1
                    ) {
                        isAnyInfoChanged = 0
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))
                    } else {
                        isAnyInfoChanged = 1
                        if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                            titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                        }
                    }
                }
            })
            .setTitleText("性别选择")
            .setContentTextSize(20)//设置滚轮文字大小
            .setDividerColor(Color.LTGRAY)//设置分割线的颜色
            .setSelectOptions(defSex)//默认选中项
            .setBgColor(Color.WHITE)
            .setTitleBgColor(Color.parseColor("#FFF5F5F5"))
            .setTitleColor(Color.parseColor("#FF030303"))
            .setCancelColor(Color.parseColor("#FF1283FE"))
            .setSubmitColor(Color.parseColor("#FF1283FE"))
            .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
            .setOutSideColor(0x50000000)
            .build<String>()

        // Rows come from sexItems, which initView fills before building this picker.
        sexOptions?.setPicker(sexItems)
    }

    /**
     * yyyy-MM-dd text from the birthday picker, "" until a date is chosen. "" is also the
     * unchanged sentinel when sending.
     */
    var transferdate = ""

    /**
     * birthday must be empty or at least 10 characters with digits at positions 0-3, 5-6 and 8-9, or
     * the parse throws. "1995-07-23" becomes year 1995, month index 6, day 23.
     */
    private fun getBir(birthday: String) {
        val selectedDate = Calendar.getInstance()//系统当前时间

        if (birthday == "") {
            // selectedDate[y, m] = d compiles to Calendar.set(y, m, d), which changes the date and
            // leaves the time of day unchanged.
            selectedDate[1990, Calendar.JANUARY] = 1
        } else {
            selectedDate[Integer.valueOf(birthday.substring(0, 4)), Integer.valueOf(
                birthday.substring(
                    5,
                    7
                )
            ) - 1] = Integer.valueOf(birthday.substring(8, 10))
        }

        // The wheel runs from January 1 of the year 65 before the current one up to today's month
        // and day 18 years back. Run in year Y, that is January 1 of Y-65 to today's date in Y-18.
        val startDate = Calendar.getInstance()
        startDate.set(
            startDate.get(Calendar.YEAR) - 65,
            Calendar.JANUARY,
            1
        )
        val endDate = Calendar.getInstance()
        endDate.set(
            endDate.get(Calendar.YEAR) - 18,
            endDate.get(Calendar.MONTH),
            endDate.get(Calendar.DAY_OF_MONTH)
        )

        //时间选择器
        pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v -> //选中事件回调
                transferdate = getTime(date)
                editprofile_birth.setTextColor(Color.parseColor("#767676"))
                editprofile_birth.setText(transferdate)

                // The picked date is shown at once and compared with MMKV userbirthday. Picking
                // the stored date again runs the full comparison so the flag can drop to 0.
                if (transferdate != MMKV.defaultMMKV().decodeString("userbirthday", "")) {
                    isAnyInfoChanged = 1
                    if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                        titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                    }
                } else {
                    val kv = MMKV.defaultMMKV()
                    val oldname =
                        if (MMKV.defaultMMKV() != null) {
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val username =
                        if (editprofile_name.text.toString() != oldname) editprofile_name.text.toString() else ""
                    val sex =
                        if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""
                    val sign =
                        if (editprofile_sign.text.toString() != kv.decodeString("usersign", "")) editprofile_sign.text.toString() else ""
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }
                    val isPublic = if (isProfielPublic != kv.decodeInt(
                            "ispublic",
                            1
                        )
                    ) isProfielPublic else -1

                    if (username == "" && sex == -1
                        && birth == ""
                        && sign == ""
                        && apps.size <= 0
                        && avatarPath == ""
                        && isPublic == -1
                    ) {
                        isAnyInfoChanged = 0
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))
                    } else {
                        isAnyInfoChanged = 1
                        if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                            titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                        }
                    }
                }
            })
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            )
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setTitleSize(20)//标题文字大小
            .setTitleText("生日选择")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#FF030303"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF1283FE"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#FF1283FE"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#FFF5F5F5"))//标题背景颜色 Night mode
            .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
            .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .setOutSideCancelable(true)
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)// 起始终止年月日设定
            .build()
    }

    // 将日期格式化为 yyyy-MM-dd
    private fun getTime(date: Date): String {
        // Uses the default locale. The yyyy-MM-dd layout matches the substring positions getBir
        // reads, so a picked date can be parsed back.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }


    /**
     * Rows 1 and 2 send codes 1 and 2, and row 0 or any other row sends 0. The choice is posted to
     * the server at once, with no dialog and no change flag, and its reply relabels the row.
     */
    private fun initExpireOptionsPicker(defExpire: Int) {
        expireOptions = OptionsPickerBuilder(
            this@EditProfileActivity,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val expire =
                    if (options1 == 1) 1 else if (options1 == 2) 2 else 0
                userHomeViewModel.postUpdateExpire(expire)
            })
            .setTitleText("有效期选择")
            .setContentTextSize(20)//设置滚轮文字大小
            .setDividerColor(Color.LTGRAY)//设置分割线的颜色
            .setSelectOptions(defExpire)//默认选中项
            .setBgColor(Color.WHITE)
            .setTitleBgColor(Color.parseColor("#FFF5F5F5"))
            .setTitleColor(Color.parseColor("#FF030303"))
            .setCancelColor(Color.parseColor("#FF1283FE"))
            .setSubmitColor(Color.parseColor("#FF1283FE"))
            .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
            .setOutSideColor(0x50000000)
            .build<String>()

        // Rows come from expireItems, which initView fills before this runs.
        expireOptions?.setPicker(expireItems)
    }

    //回退开关状态时暂时替换为空监听，避免触发修改判断
    private fun initSetPublicSwitchDef() {
        // Used together with initSetPublicSwitch, which puts the real listener back after the
        // programmatic change.
        editprofile_togglepublic.setOnCheckedChangeListener { _, _ -> }
    }

    /**
     * Keeps isProfielPublic in step with the switch and recomputes the change flag. The full
     * comparison leaves out the public term because in that branch isProfielPublic already equals
     * the stored value.
     */
    private fun initSetPublicSwitch() {
        editprofile_togglepublic.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    isProfielPublic = 1
                } else {
                    isProfielPublic = 0
                }

                if (isProfielPublic != MMKV.defaultMMKV().decodeInt("ispublic", 1)) {
                    isAnyInfoChanged = 1
                    if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                        titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                    }
                } else {
                    val kv = MMKV.defaultMMKV()
                    val oldname =
                        if (MMKV.defaultMMKV() != null) {
                            if (kv.decodeString("username", "") != "") kv.decodeString(
                                "username",
                                ""
                            )!! else ""
                        } else ""
                    val username =
                        if (editprofile_name.text.toString() != oldname) editprofile_name.text.toString() else ""
                    val sex =
                        if (currSex != kv.decodeInt("usersex", 0)) currSex else -1
                    val birth =
                        if (transferdate != kv.decodeString("userbirthday", "")) transferdate else ""
                    val sign =
                        if (editprofile_sign.text.toString() != kv.decodeString("usersign", "")) editprofile_sign.text.toString() else ""
                    val apps = ArrayList<UpdateAfterAppInfoList>()
                    for (app in userTinyAppList) {
                        if (app.isChanged == 1) {
                            val changedApp = UpdateAfterAppInfoList()
                            changedApp.appId = app.appId
                            changedApp.content = app.editContent
                            apps.add(changedApp)
                        }
                    }

                    if (username == "" && sex == -1
                        && birth == ""
                        && sign == ""
                        && apps.size <= 0
                        && avatarPath == ""
                    ) {
                        isAnyInfoChanged = 0
                        titlebar_manage_title.setTextColor(Color.parseColor("#A1A1A1"))
                    } else {
                        isAnyInfoChanged = 1
                        if (titlebar_manage_title.text.toString() != resources.getString(R.string.editprofile_over)) {
                            titlebar_manage_title.setTextColor(Color.parseColor("#7148FF"))
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // From here on, the observers registered in initView act on replies.
        isResume = 1
    }

    /**
     * Read by the ownership observer, which does nothing while this is null.
     */
    internal var addAppTinyAdapter: AddAppTinyAdapter? = null
    /**
     * Apps whose isChanged and editContent feed every change test and save; the update replies
     * commit them.
     */
    internal val userTinyAppList: MutableList<AllApp> = ArrayList()

    private var currY = 0

    /**
     * In isFromLogReg mode, back opens MainActivity with isFromLogReg 1 instead of returning to
     * the previous screen, then finishes. Otherwise it only finishes.
     */
    override fun onBackPressed() {
        if (intent.getIntExtra("isFromLogReg", 0) == 1){
            val intent = Intent(this@EditProfileActivity, MainActivity::class.java)
            intent.putExtra("isFromLogReg", 1)
            startActivity(intent)
            finish()
        }else{
            finish()
        }
    }
}
