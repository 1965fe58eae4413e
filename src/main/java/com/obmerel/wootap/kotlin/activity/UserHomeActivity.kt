/*
 * Runs a profile home screen as a fragment: a header with avatar, name, sign, visit and friend
 * counts and sex, age and constellation tags sits above a two-column grid of the user's apps,
 * which can be reordered, deleted and shown under four display modes. initData asks the shared
 * UserHomeViewModel for a token or for the profile data, and LiveData observers set up in initView
 * write the replies into the views and into MMKV. EventBus events change profile fields or request
 * a mode change. The grid list ends with a blank UserHomeApp that is taken out while editing and
 * put back afterwards, and initView must run before initData.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.SoundEffectConstants
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.xpopup.XPopup
import com.tencent.mmkv.MMKV
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obmerel.swem.kotlin.global.AppConfig
import com.obmerel.wootap.R
import com.obmerel.wootap.adapter.UserHomeAppAdapter
import com.obmerel.wootap.bean.HttpNoData
import com.obmerel.wootap.bean.HttpWithData
import com.obmerel.wootap.bean.UpdateBirthDayCallBack
import com.obmerel.wootap.bean.UpdateProfileBean
import com.obmerel.wootap.bean.UpdateProfileCallback
import com.obmerel.wootap.bean.UserHomeApp
import com.obmerel.wootap.bean.UserToken
import com.obmerel.wootap.bean.VistedNumCallBack
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.common.MyFragment
import com.obmerel.wootap.event.RefreshAppOwnStatus
import com.obmerel.wootap.event.UpdateUserMode
import com.obmerel.wootap.event.UpdateUserProfile
import com.obmerel.wootap.ui.dialog.InactiveLockDialog
import com.obmerel.wootap.ui.dialog.SelectModeDialog
import com.obmerel.wootap.ui.dialog.UpdateDialog
import com.obmerel.wootap.ui.listener.CustomItemDragCallback
import com.obmerel.wootap.utils.MyLog
import com.obmerel.wootap.utils.image.ImageUtils
import com.obmerel.wootap.utils.net.IpUtils
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends MyFragment. Most header views are looked up in a separately inflated header layout. Only
 * the grid, the parent layout and the QR, share and more buttons come from the fragment's own
 * view.
 */
class UserHomeActivity : MyFragment<MyActivity>() {
    /**
     * Holds the grid data. After the first setNewData its data list is a new list, not
     * userHomeAppList, and every observer below reads and edits adapter.data.
     */
    private var userHomeAppAdapter: UserHomeAppAdapter? = null
    /**
     * Assigned in initView from AppContext's ViewModelStore, so the same instance outlives this
     * fragment until onDestroy clears that store. Being lateinit, any use before initView throws
     * UninitializedPropertyAccessException, which is why initData depends on initView having run.
     */
    lateinit var userHomeViewModel: UserHomeViewModel
    private var userhome_avatar: ImageView? = null
    private var userhome_name: TextView? = null
    private var userhome_sign: TextView? = null
    private var userhome_tapsid: TextView? = null
    private var userhome_editinfo: LinearLayout? = null
    private var userhome_seenum: TextView? = null
    private var userhome_frinum: TextView? = null
    /**
     * Display mode as stored under usermode: 1 titled usermode_public, 2 usermode_single, 3
     * usermode_hide, 4 usermode_nfc. The initial render sets it, with 1 when nothing is stored,
     * and each mode decides which grid entries get isGray = 1.
     */
    private var mode = 0
    /**
     * Starts with one blank UserHomeApp added in initView, so the grid shows a single blank cell
     * until the server list arrives. The adapter and CustomItemDragCallback are both built on this
     * list.
     */
    private val userHomeAppList = ArrayList<UserHomeApp>()
    private var userhome_manage: View? = null
    private var userhome_manageicon: ImageView? = null
    private var userhome_managetitle: TextView? = null
    private var userhome_mode: View? = null
    private var userhome_modeicon: ImageView? = null
    private var userhome_modetitle: TextView? = null
    /**
     * 1 while the manage button has put the grid into edit mode, 0 otherwise. It blocks the mode
     * picker and decides where refreshAppOwnStatus inserts a new app.
     */
    private var isInEdit = 0
    /**
     * Set to 1 by onItemDragEnd when a drag ends at a different position than it started. Leaving
     * edit mode sends the new order only when this is 1, then resets it to 0.
     */
    private var isPosiChanged = 0
    private var customItemDragCallback: CustomItemDragCallback? = null
    private var userhome_extrainfo: LinearLayout? = null
    private var userhome_sex: TextView? = null
    private var userhome_age: TextView? = null
    private var userhome_constellation: TextView? = null
    private var userhome_sex_divider: View? = null
    private var userhome_age_divider: View? = null
    private var no_jihuo_tip: LinearLayout? = null
    /**
     * Only onResume sets this to 1, and nothing here sets it back. Every observer guarded by it
     * therefore drops replies that arrive before the first resume and keeps handling them
     * afterwards, even while paused.
     */
    private var isResume = 0
    /**
     * With no stored signtoken it first requests a token, and the token observer then issues the
     * same two requests. With a token it shows the loading dialog and requests the app list and
     * the visit counts. When arguments exist but carry a non-zero targetId, neither branch runs
     * and nothing is requested.
     */
    override fun initData() {
        if (arguments != null) {
            if (arguments != null && requireArguments().getInt("targetId", 0) == 0) {
                if (MMKV.defaultMMKV() != null) {
                    val mmkv = MMKV.defaultMMKV()
                    // decodeString returns the default "" when the key is absent, so a missing key
                    // and an empty stored token both take the token-request path.
                    if (mmkv?.decodeString("signtoken", "") != "") {
                        showDialog()
                        userHomeViewModel.getUserHomeInfo()
                        // The IP address, brand name and version name go with the visit request.
                        // Its reply fills the counts, share URL, name, status and update prompt in
                        // the vistedNumCallBack observer.
                        userHomeViewModel.getVistedNum(IpUtils.getIPAddress(getAttachActivity()), AppConfig.brandName, AppConfig.versionName)
                    } else {
                        userHomeViewModel.getUserHomeToken()
                    }
                }
            }
        } else {
            // Without any arguments, the same token check runs unconditionally.
            if (MMKV.defaultMMKV() != null) {
                val mmkv = MMKV.defaultMMKV()
                if (mmkv?.decodeString("signtoken", "") != "") {
                    showDialog()
                    userHomeViewModel.getUserHomeInfo()
                    userHomeViewModel.getVistedNum(IpUtils.getIPAddress(getAttachActivity()), AppConfig.brandName, AppConfig.versionName)
                } else {
                    userHomeViewModel.getUserHomeToken()
                }
            }
        }
    }

    /**
     * Builds the screen in a fixed order. First EventBus registration and header lookup, then the
     * grid and adapter with drag support. Next the ViewModel and its observers, then the first
     * render from MMKV, and last the click listeners. The observers must exist before any request
     * is made, so initData has to come after this.
     */
    override fun initView() {
        // The isRegistered check stops a repeated initView from registering twice, which EventBus
        // rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        statusBarConfig.titleBarMarginTop(requireView().findViewById<ConstraintLayout>(R.id.userhome_parent)).navigationBarColor(android.R.color.white).init()
        // Inflated without a parent and later handed to the adapter as its header view. The
        // userhome_* views found below therefore live inside the grid's header row rather than in
        // the fragment layout.
        val view = View.inflate(activity, R.layout.item_userhome_headernew, null)
        userhome_avatar = view.findViewById(R.id.userhome_avatar)
        userhome_name = view.findViewById(R.id.userhome_name)
        userhome_sign = view.findViewById(R.id.userhome_sign)
        userhome_tapsid = view.findViewById(R.id.userhome_tapsid)
        userhome_editinfo = view.findViewById(R.id.userhome_editinfo)
        userhome_seenum = view.findViewById(R.id.userhome_seenum)
        userhome_frinum = view.findViewById(R.id.userhome_frinum)
        userhome_mode = view.findViewById(R.id.userhome_mode)
        userhome_modeicon = view.findViewById(R.id.userhome_modeicon)
        userhome_modetitle = view.findViewById(R.id.userhome_modetitle)
        userhome_manage = view.findViewById(R.id.userhome_manage)
        userhome_manageicon = view.findViewById(R.id.userhome_manageicon)
        userhome_managetitle = view.findViewById(R.id.userhome_managetitle)
        userhome_extrainfo = view.findViewById(R.id.userhome_extrainfo)
        userhome_sex = view.findViewById(R.id.userhome_sex)
        userhome_age = view.findViewById(R.id.userhome_age)
        userhome_constellation = view.findViewById(R.id.userhome_constellation)
        userhome_sex_divider = view.findViewById(R.id.userhome_sex_divider)
        userhome_age_divider = view.findViewById(R.id.userhome_age_divider)
        no_jihuo_tip = view.findViewById(R.id.no_jihuo_tip)
        requireView().findViewById<RecyclerView>(R.id.rv_userhome_app).layoutManager = GridLayoutManager(attachActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_userhome_app).setHasFixedSize(true)
        val userHomeApp = UserHomeApp()
        userHomeAppList.add(userHomeApp)
        // Long-press hook passed to the adapter. When the drag callback says the grid is not in
        // edit mode (isCanDrag 0), it plays haptic and click feedback and clicks the manage
        // button. Edit mode is then entered through the same path as a tap. During edit mode a
        // long press does nothing here.
        onItemManageListener = object : OnItemManageListener {
            override fun onLongCLick() {
                if (null != customItemDragCallback && customItemDragCallback!!.isCanDrag == 0) {
                    requireView().findViewById<RecyclerView>(R.id.rv_userhome_app).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    requireView().findViewById<RecyclerView>(R.id.rv_userhome_app).playSoundEffect(SoundEffectConstants.CLICK)
                    userhome_manage?.performClick()
                }
            }

        }
        // The adapter starts with mode 0. The stored mode is passed through setMode once it is
        // read from MMKV further down.
        userHomeAppAdapter = UserHomeAppAdapter(R.layout.item_userhome_app, userHomeAppList, onItemManageListener, mode)
        userHomeAppAdapter!!.addHeaderView(view)
        // Keeps the header showing alongside the empty view when the list has no data.
        userHomeAppAdapter?.setHeaderAndEmpty(true)
        // isCanDrag on this callback also serves as the edit-mode flag. It is 0 outside edit mode
        // and 1 inside it, as set by the manage button and onViewStateRestored.
        customItemDragCallback = CustomItemDragCallback(userHomeAppAdapter, 1, userHomeAppList)
        val itemTouchHelper = ItemTouchHelper(customItemDragCallback!!)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_userhome_app))
        // Drags start from the item view with id userapp_parent. onItemDragListener records the
        // start and end positions to detect a reorder.
        userHomeAppAdapter?.enableDragItem(itemTouchHelper, R.id.userapp_parent, true)
        userHomeAppAdapter?.setOnItemDragListener(onItemDragListener)
        requireView().findViewById<RecyclerView>(R.id.rv_userhome_app).adapter = userHomeAppAdapter
        userHomeAppAdapter?.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        // Taken from the application-wide store in AppContext rather than this fragment's own
        // store. onDestroy clears that store.
        userHomeViewModel = ViewModelProvider(AppContext.getInstance().viewModelStore, ViewModelProvider.NewInstanceFactory()).get(UserHomeViewModel::class.java)
        // Stores the token with a "Bearer " prefix under signtoken, then issues the same two
        // requests initData makes when a token already exists. A reply with null data is ignored,
        // and no profile request follows.
        userHomeViewModel.userToken.observe(this, object : Observer<HttpWithData<UserToken>> {
            override fun onChanged(tokenResult: HttpWithData<UserToken>) {
                if (isResume == 1) {
                    if (tokenResult.data != null) {
                        val mmkv = MMKV.defaultMMKV()
                        if (mmkv != null) {
                            mmkv.encode("signtoken", "Bearer " + tokenResult.data.access_token)
                        }
                        showDialog()
                        userHomeViewModel.getUserHomeInfo()
                        userHomeViewModel.getVistedNum(IpUtils.getIPAddress(attachActivity), AppConfig.brandName, AppConfig.versionName)
                    }
                }
            }

        })
        // Not gated by isResume. Replaces the adapter list with the server's apps and appends one
        // blank UserHomeApp after them, so a reply of three apps gives four entries. An empty
        // reply leaves only the blank entry. It then shows the manage button and reapplies the
        // current mode's greying to the new list.
        userHomeViewModel.userApp.observe(this, object : Observer<HttpWithData<List<UserHomeApp>>> {
            override fun onChanged(userHomeApps: HttpWithData<List<UserHomeApp>>) {
                if (userHomeAppAdapter != null) {
                    // Closes the loading dialog shown before getUserHomeInfo.
                    hideDialog()
                    if (userHomeAppAdapter != null) {
                        if (userHomeApps.data.isNotEmpty()) {
                            userHomeAppAdapter?.setNewData(userHomeApps.data)
                            val userHomeApp = UserHomeApp()
                            if (userHomeAppAdapter != null) {
                                // Inserting at data.size puts the blank entry last. The mode 3
                                // rule, refreshAppOwnStatus and the manage button all rely on that
                                // position.
                                userHomeAppAdapter!!.addData(userHomeAppAdapter!!.data.size, userHomeApp)
                            }
                        } else {
                            userHomeAppAdapter?.setNewData(null)
                            val userHomeApp = UserHomeApp()
                            userHomeAppAdapter?.addData(userHomeApp)
                        }
                        // setNewData replaced the list the drag callback checks: hand it the new one.
                        customItemDragCallback?.imageItems = userHomeAppAdapter!!.data
                    }
                    userhome_manage?.visibility = View.VISIBLE
                    // Greying table shared with the mode reply and the initial render. With four
                    // entries, mode 2 greys indices 1 to 3 and mode 3 greys indices 0 to 2. In
                    // both cases only one entry stays ungreyed, and in mode 3 it is the trailing
                    // blank. Modes 1 and 4 clear isGray everywhere, and any other value changes
                    // nothing.
                    when (mode) {
                        1 -> {
//                    公开
                            userhome_modeicon?.setImageResource(R.mipmap.icon_eye_visible_24_black)
                            userhome_modetitle?.text = resources.getString(R.string.usermode_public)
                            if (userHomeAppAdapter != null) {
                                for (i in userHomeAppAdapter!!.data.indices) {
                                    userHomeAppAdapter!!.data[i].isGray = 0
                                }
                                userHomeAppAdapter!!.notifyDataSetChanged()
                            }
                        }
                        2 -> {
//                    只展示第一个
                            userhome_modeicon?.setImageResource(R.mipmap.icon_only_24_black)
                            userhome_modetitle?.text = resources.getString(R.string.usermode_single)
                            if (userHomeAppAdapter != null) {
                                for (i in userHomeAppAdapter!!.data.indices) {
                                    if (i == 0) {
                                        userHomeAppAdapter!!.data[i].isGray = 0
                                    } else {
                                        userHomeAppAdapter!!.data[i].isGray = 1
                                    }
                                }
                                userHomeAppAdapter!!.notifyDataSetChanged()
                            }
                        }
                        3 -> {
//                    隐藏应用
                            userhome_modeicon?.setImageResource(R.mipmap.icon_hide_24_black)
                            userhome_modetitle?.text = resources.getString(R.string.usermode_hide)
                            if (userHomeAppAdapter != null) {
                                for (i in userHomeAppAdapter!!.data.indices) {
                                    if (i == userHomeAppAdapter!!.data.size - 1) {
                                        userHomeAppAdapter!!.data[i].isGray = 0
                                    } else {
                                        userHomeAppAdapter!!.data[i].isGray = 1
                                    }
                                }
                                userHomeAppAdapter!!.notifyDataSetChanged()
                            }
                        }
                        4 -> {
//                    模式2，就是我的独家模式
                            userhome_modeicon?.setImageResource(R.mipmap.icon_mode_two)
                            userhome_modetitle?.text = resources.getString(R.string.usermode_nfc)
                            if (userHomeAppAdapter != null) {
                                for (i in userHomeAppAdapter!!.data.indices) {
                                    userHomeAppAdapter!!.data[i].isGray = 0
                                }
                                userHomeAppAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

        })
        // Only a toast. The new order is already on screen, so no reload follows.
        userHomeViewModel.updateAppPosiCallBack.observe(this, object : Observer<HttpNoData> {
            override fun onChanged(httpNoData: HttpNoData) {
                if (isResume == 1) {
                    toast("排序成功")
                }
            }
        })
        // The reply's data is the deleted appId. The first entry with that id is removed, and the
        // loop stops there because removal shifts later indices. If no entry matches, nothing
        // changes.
        userHomeViewModel.deleteCallBack.observe(this, object : Observer<HttpWithData<Int>> {
            override fun onChanged(deleteResult: HttpWithData<Int>) {
                if (isResume == 1) {
                    toast("删除成功")
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            if (userHomeAppAdapter!!.data[i].appId == deleteResult.data) {
                                userHomeAppAdapter!!.remove(i)
                                break
                            }
                        }
                    }
                }
            }
        })
        // An app already in the list only has its content updated, and the return ends the handler
        // so no duplicate is added. An unknown appId becomes a new entry built from the event's
        // fields. It carries the current isInEdit so it matches the other cells.
        userHomeViewModel.refreshAppOwnStatusMutableLiveData.observe(this, object : Observer<RefreshAppOwnStatus> {
            override fun onChanged(refreshAppOwnStatus: RefreshAppOwnStatus) {
                if (isResume == 1) {
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            if (userHomeAppAdapter!!.data[i].appId == refreshAppOwnStatus.appId) {
                                userHomeAppAdapter!!.data[i].content = refreshAppOwnStatus.content
                                userHomeAppAdapter!!.notifyDataSetChanged()
                                return
                            }
                        }
                        val userHomeApp = UserHomeApp()
                        userHomeApp.appId = refreshAppOwnStatus.appId
                        userHomeApp.picture = refreshAppOwnStatus.picture
                        userHomeApp.name = refreshAppOwnStatus.name
                        userHomeApp.content = refreshAppOwnStatus.content
                        userHomeApp.isEdit = isInEdit
                        // As the mode observer greys them: mode 3 (hidden) grays the newly added
                        // app, and mode 2 grays it unless it is the first app (the add slot, with
                        // an empty picture, does not count). In modes 1 and 4 isGray keeps whatever
                        // a fresh UserHomeApp holds.
                        if (mode == 3) {
                            userHomeApp.isGray = 1
                        } else if (mode == 2) {
                            if (userHomeAppAdapter != null) {
                                if (userHomeAppAdapter!!.data.any { it.picture != "" }) {
                                    userHomeApp.isGray = 1
                                } else {
                                    userHomeApp.isGray = 0
                                }
                            } else {
                                userHomeApp.isGray = 0
                            }
                        }
                        // Outside edit mode the blank entry is last, so size - 1 inserts just
                        // before it. With three apps and the blank (size 4), the app goes to index
                        // 3 and the blank moves to 4. In edit mode the blank was removed, so the
                        // app goes at the end. Index 0 covers an empty list.
                        if (isInEdit == 0) {
                            if (userHomeAppAdapter!!.data.isNotEmpty()) {
                                userHomeAppAdapter!!.addData(userHomeAppAdapter!!.data.size - 1, userHomeApp)
                            } else {
                                userHomeAppAdapter!!.addData(0, userHomeApp)
                            }
                        } else {
                            userHomeAppAdapter!!.addData(userHomeAppAdapter!!.data.size, userHomeApp)
                        }
                    }
                }
            }
        })
        // Fills the visit and friend counts and caches shareurl for the share button. When users
        // is present, it also caches the name and status, which the QR button and activation tip
        // read. It then checks data for an offered version.
        userHomeViewModel.vistedNumCallBack.observe(this, object : Observer<VistedNumCallBack> {
            override fun onChanged(vistedNumCallBack: VistedNumCallBack) {
                if (isResume == 1) {
                    userhome_seenum?.text = vistedNumCallBack.visited.toInt().toString()
                    userhome_frinum?.text = vistedNumCallBack.friendCount.toInt().toString()
                    val mmkv = MMKV.defaultMMKV()
                    mmkv?.encode("shareurl", vistedNumCallBack.shareUrl)
                    if (null != vistedNumCallBack.users) {
                        if (mmkv != null) {
                            mmkv.encode("username", vistedNumCallBack.users.username)
                        }
                        if (mmkv != null) {
                            mmkv.encode("status", vistedNumCallBack.users.status)
                        }
                        userhome_name?.text = vistedNumCallBack.users.username
                    }
                    // new_version gets the offered version, or "" when the reply has no version
                    // data. An isForceUpdate of 2 shows an update dialog the back key can close. A
                    // value of 1 shows one that neither back nor an outside touch closes. Any
                    // other value shows no dialog.
                    if (vistedNumCallBack.data != null) {
                        val mmkv = MMKV.defaultMMKV()
                        mmkv?.encode("new_version", vistedNumCallBack.data.version)
                        if (vistedNumCallBack.data.isForceUpdate != null
                            && vistedNumCallBack.data.isForceUpdate == 2) {
                            val updateDialog = UpdateDialog(getAttachActivity(), vistedNumCallBack.data.version, vistedNumCallBack.data.updateInfo, vistedNumCallBack.data.packageUrl, vistedNumCallBack.data.isForceUpdate)
                            updateDialog.setBackgroundResource(R.drawable.bg_update)
                            XPopup.Builder(getAttachActivity()).hasShadowBg(true).dismissOnTouchOutside(false).dismissOnBackPressed(true).asCustom(updateDialog).show()
                        } else if (vistedNumCallBack.data.isForceUpdate != null
                            && vistedNumCallBack.data.isForceUpdate == 1) {
                            XPopup.Builder(getAttachActivity()).hasShadowBg(true).dismissOnTouchOutside(false).dismissOnBackPressed(false).
                            asCustom(UpdateDialog(attachActivity, vistedNumCallBack.data.version, vistedNumCallBack.data.updateInfo, vistedNumCallBack.data.packageUrl, vistedNumCallBack.data.isForceUpdate)).show()
                        }
                    } else {
                        val mmkv = MMKV.defaultMMKV()
                        mmkv?.encode("new_version", "")
                    }
                }
            }
        })
        // Hides the loading dialog, then applies the mode only when code is 2000. In that case the
        // field, the adapter and the usermode key are updated and the list is greyed again. Any
        // other code shows the server's msg and keeps the old mode.
        userHomeViewModel.updateUserMode.observe(this, object : Observer<HttpWithData<Int>> {
            override fun onChanged(modeResult: HttpWithData<Int>) {
                if (isResume == 1) {
                    hideDialog()
                    if (modeResult.code == 2000) {
                        mode = modeResult.data
                        userHomeAppAdapter?.setMode(mode)
                        val mmkv = MMKV.defaultMMKV()
                        mmkv?.encode("usermode", modeResult.data)
                        toast("模式切换成功")
                        // The when subject is a Boolean, so each branch condition is compared with
                        // it. With non-null data the subject is true, and the branch whose
                        // equality holds runs. The branches follow the same greying table as the
                        // app-list observer, in a different order.
                        when (null != modeResult.data) {
                            modeResult.data == 1 -> {
//                    公开
                                userhome_modeicon?.setImageResource(R.mipmap.icon_eye_visible_24_black)
                                userhome_modetitle?.text = resources.getString(R.string.usermode_public)
                                if (userHomeAppAdapter != null) {
                                    for (i in userHomeAppAdapter!!.data.indices) {
                                        userHomeAppAdapter!!.data[i].isGray = 0
                                    }
                                    userHomeAppAdapter!!.notifyDataSetChanged()
                                }
                            }
                            modeResult.data == 4 -> {
//                    模式2，就是我的独家模式
                                userhome_modeicon?.setImageResource(R.mipmap.icon_mode_two)
                                userhome_modetitle?.text = resources.getString(R.string.usermode_nfc)
                                if (userHomeAppAdapter != null) {
                                    for (i in userHomeAppAdapter!!.data.indices) {
                                        userHomeAppAdapter!!.data[i].isGray = 0
                                    }
                                    userHomeAppAdapter!!.notifyDataSetChanged()
                                }
                            }
                            modeResult.data == 2 -> {
//                    只展示第一个
                                userhome_modeicon?.setImageResource(R.mipmap.icon_only_24_black)
                                userhome_modetitle?.text = resources.getString(R.string.usermode_single)
                                if (userHomeAppAdapter != null) {
                                    for (i in userHomeAppAdapter!!.data.indices) {
                                        if (i == 0) {
                                            userHomeAppAdapter!!.data[i].isGray = 0
                                        } else {
                                            userHomeAppAdapter!!.data[i].isGray = 1
                                        }
                                    }
                                    userHomeAppAdapter!!.notifyDataSetChanged()
                                }
                            }
                            modeResult.data == 3 -> {
//                    隐藏应用
                                userhome_modeicon?.setImageResource(R.mipmap.icon_hide_24_black)
                                userhome_modetitle?.text = resources.getString(R.string.usermode_hide)
                                if (userHomeAppAdapter != null) {
                                    for (i in userHomeAppAdapter!!.data.indices) {
                                        if (i == userHomeAppAdapter!!.data.size - 1) {
                                            userHomeAppAdapter!!.data[i].isGray = 0
                                        } else {
                                            userHomeAppAdapter!!.data[i].isGray = 1
                                        }
                                    }
                                    userHomeAppAdapter!!.notifyDataSetChanged()
                                }
                            }
                        }
                    } else {
                        toast(modeResult.msg)
                    }
                }
            }

        })
        // Sets the sex label from the reply: 1 and 2 are shown, anything else is hidden. The
        // dividers, however, are decided from the values stored under usersex, userage and
        // constellation, not from this reply. Afterwards the tag row replaces the edit-info
        // prompt.
        userHomeViewModel.updateUserSexCallBack.observe(this, object : Observer<HttpWithData<Int>> {
            override fun onChanged(sex: HttpWithData<Int>) {
                if (isResume == 1) {
                    if (sex.data != null && sex.data == 1) {
                        userhome_sex?.text = "男"
                        userhome_sex?.visibility = View.VISIBLE
                    } else if (sex.data != null && sex.data == 2) {
                        userhome_sex?.text = "女"
                        userhome_sex?.visibility = View.VISIBLE
                    } else {
                        userhome_sex?.text = "未知"
                        userhome_sex?.visibility = View.GONE
                    }
                    val mmkv = MMKV.defaultMMKV()
                    if (mmkv != null) {
                        // Divider rule repeated in every profile handler. If stored sex is neither
                        // 1 nor 2 but age and constellation are both stored, the sex divider hides
                        // and the age divider shows. Otherwise the sex divider shows unless age
                        // and constellation are both missing, and the age divider shows only with
                        // a constellation. Example: sex 1, age 0 and a constellation show both
                        // dividers. Sex 2, age 0 and no constellation hide both.
                        if (mmkv.decodeInt("usersex", 0) != 1
                                && mmkv.decodeInt("usersex", 0) != 2
                                && mmkv.decodeInt("userage", 0) != 0
                                && mmkv.decodeString("constellation", "") != "") {
                            userhome_sex_divider?.visibility = View.GONE
                            userhome_age_divider?.visibility = View.VISIBLE
                        } else {
                            if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                                userhome_sex_divider?.visibility = View.GONE
                            } else {
                                userhome_sex_divider?.visibility = View.VISIBLE
                            }
                            if (mmkv.decodeString("constellation", "") == "") {
                                userhome_age_divider?.visibility = View.GONE
                            } else {
                                userhome_age_divider?.visibility = View.VISIBLE
                            }
                        }
                    }
                    userhome_editinfo?.visibility = View.GONE
                    userhome_extrainfo?.visibility = View.VISIBLE
                }
            }

        })
        // Shows the reply's age with the 岁 suffix and its constellation. The dividers still come
        // from MMKV, so they follow the stored values rather than this reply. The tag row is then
        // shown in place of the edit-info prompt.
        userHomeViewModel.updateUserBirthCallBack.observe(this, object : Observer<UpdateBirthDayCallBack> {
            override fun onChanged(updateBirthDayCallBack: UpdateBirthDayCallBack) {
                if (isResume == 1) {
                    userhome_age?.text = updateBirthDayCallBack.age.toString() + "岁"
                    userhome_constellation?.text = updateBirthDayCallBack.constellation
                    val mmkv = MMKV.defaultMMKV()
                    if (mmkv != null) {
                        if (mmkv.decodeInt("usersex", 0) != 1
                                && mmkv.decodeInt("usersex", 0) != 2
                                && mmkv.decodeInt("userage", 0) != 0
                                && mmkv.decodeString("constellation", "") != "") {
                            userhome_sex_divider?.visibility = View.GONE
                            userhome_age_divider?.visibility = View.VISIBLE
                        } else {
                            if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                                userhome_sex_divider?.visibility = View.GONE
                            } else {
                                userhome_sex_divider?.visibility = View.VISIBLE
                            }
                            if (mmkv.decodeString("constellation", "") == "") {
                                userhome_age_divider?.visibility = View.GONE
                            } else {
                                userhome_age_divider?.visibility = View.VISIBLE
                            }
                        }
                    }
                    userhome_editinfo?.visibility = View.GONE
                    userhome_extrainfo?.visibility = View.VISIBLE
                }
            }

        })
        // Applies a profile-update reply field by field. Age and constellation are set only when
        // present and non-zero or non-empty. Dividers are recomputed only when a birthday came
        // back, and sex only when it is not -1. A non-empty appInfo reloads the app list.
        userHomeViewModel.updateProfileCallback.observe(this, object : Observer<UpdateProfileBean<UpdateProfileCallback>> {
            override fun onChanged(updateProfileBean: UpdateProfileBean<UpdateProfileCallback>) {
                if (isResume == 1) {
                    if (updateProfileBean.data.age != null && updateProfileBean.data.age != 0) {
                        userhome_age?.text = updateProfileBean.data.age.toString() + "岁"
                    }
                    if (updateProfileBean.data.constellation != null && updateProfileBean.data.constellation != "") {
                        userhome_constellation?.text = updateProfileBean.data.constellation
                    }
                    val mmkv = MMKV.defaultMMKV()
                    if (updateProfileBean.data.birthday != "") {
                        if (mmkv != null) {
                            if (mmkv.decodeInt("usersex", 0) != 1
                                    && mmkv.decodeInt("usersex", 0) != 2
                                    && mmkv.decodeInt("userage", 0) != 0
                                    && mmkv.decodeString("constellation", "") != "") {
                                userhome_sex_divider?.visibility = View.GONE
                                userhome_age_divider?.visibility = View.VISIBLE
                            } else {
                                if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                                    userhome_sex_divider?.visibility = View.GONE
                                } else {
                                    userhome_sex_divider?.visibility = View.VISIBLE
                                }
                                if (mmkv.decodeString("constellation", "") == "") {
                                    userhome_age_divider?.visibility = View.GONE
                                } else {
                                    userhome_age_divider?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    // Any one of stored age, birthday or sign is enough to show the tag row. With
                    // none of them, the edit-info prompt shows instead.
                    if (mmkv != null) {
                        if (mmkv.decodeInt("userage", 0) != 0
                            || mmkv.decodeString("userbirthday", "")!="" || mmkv.decodeString("usersign", "") != "") {
                            userhome_editinfo?.visibility = View.GONE
                            userhome_extrainfo?.visibility = View.VISIBLE
                        } else {
                            userhome_extrainfo?.visibility = View.GONE
                            userhome_editinfo?.visibility = View.VISIBLE
                        }
                    }
                    // A sex of -1 skips this whole block, leaving the label, dividers and row
                    // choice as they were.
                    if (updateProfileBean.data.sex != -1) {
                        if (updateProfileBean.data.sex == 1) {
                            userhome_sex?.text = "男"
                            userhome_sex?.visibility = View.VISIBLE
                        } else if (updateProfileBean.data.sex == 2) {
                            userhome_sex?.text = "女"
                            userhome_sex?.visibility = View.VISIBLE
                        } else {
                            userhome_sex?.text = "未知"
                            userhome_sex?.visibility = View.GONE
                        }
                        if (mmkv != null) {
                            if (mmkv.decodeInt("usersex", 0) != 1
                                    && mmkv.decodeInt("usersex", 0) != 2
                                    && mmkv.decodeInt("userage", 0) != 0
                                    && mmkv.decodeString("constellation", "") != "") {
                                userhome_sex_divider?.visibility = View.GONE
                                userhome_age_divider?.visibility = View.VISIBLE
                            } else {
                                if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                                    userhome_sex_divider?.visibility = View.GONE
                                } else {
                                    userhome_sex_divider?.visibility = View.VISIBLE
                                }
                                if (mmkv.decodeString("constellation", "") == "") {
                                    userhome_age_divider?.visibility = View.GONE
                                } else {
                                    userhome_age_divider?.visibility = View.VISIBLE
                                }
                            }
                        }
                        if (mmkv != null) {
                            if (mmkv.decodeInt("userage", 0) != 0
                                || mmkv.decodeString("userbirthday", "")!="" || mmkv.decodeString("usersign", "") != "") {
                                userhome_editinfo?.visibility = View.GONE
                                userhome_extrainfo?.visibility = View.VISIBLE
                            } else {
                                userhome_extrainfo?.visibility = View.GONE
                                userhome_editinfo?.visibility = View.VISIBLE
                            }
                        }
                    }
                    // getUserHomeInfo reloads the grid through the userApp observer, which
                    // rebuilds the list and its trailing blank entry.
                    if (updateProfileBean.data.appInfo != "") {
                        userHomeViewModel.getUserHomeInfo()
                    }
                }
            }
        })
        // Any app-info update reloads the app list the same way.
        userHomeViewModel.updateAppInfoCallBack.observe(this, object : Observer<HttpWithData<String>> {
            override fun onChanged(stringHttpWithData: HttpWithData<String>) {
                if (isResume == 1) {
                    userHomeViewModel.getUserHomeInfo()
                }
            }
        })
        // First render from cached values. Avatar, name, profile tags, mode and the activation tip
        // all come from MMKV and stay until replies overwrite them.
        val mmkv = MMKV.defaultMMKV()
        if (mmkv != null) {
            if (userhome_avatar != null) {
                // Loads the cached avatar URL circle-cropped, with the default head image, also
                // circle-cropped, as a thumbnail while loading.
                Glide.with(this)
                    .asBitmap()
                    .load(mmkv.decodeString("useravater", ""))
                    .apply(RequestOptions.circleCropTransform())
                    .thumbnail(ImageUtils.loadCircleTransform(attachActivity, R.mipmap.pic_head_100_nor))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userhome_avatar!!)
            }
            userhome_name?.text = mmkv.decodeString("username", "")
            // The tag row is used once any of age, birthday or sign is stored. Inside it each tag
            // appears only when its own value is present, and sex only for 1 or 2.
            if (mmkv.decodeInt("userage", 0) != 0
                || mmkv.decodeString("userbirthday", "") != "" || mmkv.decodeString("usersign", "") != "") {
                userhome_editinfo?.visibility = View.GONE
                if (mmkv.decodeInt("usersex", 0) == 1) {
                    userhome_sex?.text = "男"
                    userhome_sex?.visibility = View.VISIBLE
                } else if (mmkv.decodeInt("usersex", 0) == 2) {
                    userhome_sex?.text = "女"
                    userhome_sex?.visibility = View.VISIBLE
                } else {
                    userhome_sex?.text = "未知"
                    userhome_sex?.visibility = View.GONE
                }
                if (mmkv.decodeInt("userage", 0) != 0) {
                    userhome_age?.text = mmkv.decodeInt("userage", 0).toString() + "岁"
                    userhome_age?.visibility = View.VISIBLE
                } else {
                    userhome_age?.visibility = View.GONE
                }
                if (mmkv.decodeString("constellation", "") != "") {
                    userhome_constellation?.text = mmkv.decodeString("constellation", "")
                    userhome_constellation?.visibility = View.VISIBLE
                } else {
                    userhome_constellation?.visibility = View.GONE
                }
                if (mmkv.decodeString("usersign", "") != "") {
                    userhome_sign?.text = mmkv.decodeString("usersign", "")
                    userhome_sign?.visibility = View.VISIBLE
                } else {
                    userhome_sign?.visibility = View.GONE
                }
                if (mmkv.decodeInt("usersex", 0) != 1
                        && mmkv.decodeInt("usersex", 0) != 2
                        && mmkv.decodeInt("userage", 0) != 0
                        && mmkv.decodeString("constellation", "") != "") {
                    userhome_sex_divider?.visibility = View.GONE
                    userhome_age_divider?.visibility = View.VISIBLE
                } else {
                    if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                        userhome_sex_divider?.visibility = View.GONE
                    } else {
                        userhome_sex_divider?.visibility = View.VISIBLE
                    }
                    if (mmkv.decodeString("constellation", "") == "") {
                        userhome_age_divider?.visibility = View.GONE
                    } else {
                        userhome_age_divider?.visibility = View.VISIBLE
                    }
                }
                userhome_extrainfo?.visibility = View.VISIBLE
            } else {
                userhome_extrainfo?.visibility = View.GONE
                userhome_editinfo?.visibility = View.VISIBLE
            }
            // The stored mode goes to the field and the adapter. Greying runs on whatever the
            // adapter holds at this moment, and the app-list observer applies it again to each new
            // list.
            mode = mmkv.decodeInt("usermode", 1)
            userHomeAppAdapter?.setMode(mode)
            when (mmkv.decodeInt("usermode", 1)) {
                1 -> {
//                    公开
                    userhome_modeicon?.setImageResource(R.mipmap.icon_eye_visible_24_black)
                    userhome_modetitle?.text = resources.getString(R.string.usermode_public)
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            userHomeAppAdapter!!.data[i].isGray = 0
                        }
                        userHomeAppAdapter!!.notifyDataSetChanged()
                    }
                }
                2 -> {
//                    只展示第一个
                    userhome_modeicon?.setImageResource(R.mipmap.icon_only_24_black)
                    userhome_modetitle?.text = resources.getString(R.string.usermode_single)
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            if (i == 0) {
                                userHomeAppAdapter!!.data[i].isGray = 0
                            } else {
                                userHomeAppAdapter!!.data[i].isGray = 1
                            }
                        }
                        userHomeAppAdapter!!.notifyDataSetChanged()
                    }
                }
                3 -> {
//                    隐藏应用
                    userhome_modeicon?.setImageResource(R.mipmap.icon_hide_24_black)
                    userhome_modetitle?.text = resources.getString(R.string.usermode_hide)
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            if (i == userHomeAppAdapter!!.data.size - 1) {
                                userHomeAppAdapter!!.data[i].isGray = 0
                            } else {
                                userHomeAppAdapter!!.data[i].isGray = 1
                            }
                        }
                        userHomeAppAdapter!!.notifyDataSetChanged()
                    }
                }
                4 -> {
//                    模式2，就是我的独家模式
                    userhome_modeicon?.setImageResource(R.mipmap.icon_mode_two)
                    userhome_modetitle?.text = resources.getString(R.string.usermode_nfc)
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            userHomeAppAdapter!!.data[i].isGray = 0
                        }
                        userHomeAppAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            no_jihuo_tip?.setOnClickListener {
                startActivity(
                    Intent(
                        attachActivity,
                        ActiveNfcGuideActivity::class.java
                    )
                )
            }
            // A status of 1 hides the activation tip. Any other value shows it, including the
            // default 0 when status was never stored.
            if (mmkv.decodeInt("status", 0) == 1) {
                no_jihuo_tip?.visibility = View.GONE
            } else {
                no_jihuo_tip?.visibility = View.VISIBLE
            }
        }
        userHomeAppAdapter?.onItemChildClickListener =
            UserHomeItemChildClickListener(this@UserHomeActivity)
        // Toggles edit mode, using isCanDrag as the current state. On entry it marks entries with
        // a non-empty picture as isEdit 1 and removes the first entry with an empty picture. The
        // loop stops there because removal shifts indices, which relies on the blank entry being
        // last. On exit it clears isEdit, sends a changed order and appends a fresh blank entry.
        userhome_manage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != customItemDragCallback && customItemDragCallback!!.isCanDrag == 0) {
                    isInEdit = 1
                    customItemDragCallback?.isCanDrag = 1
                    userhome_manageicon?.setImageResource(R.mipmap.icon_finished_28)
                    userhome_managetitle?.setTextColor(Color.parseColor("#7148FF"))
                    userhome_managetitle?.text = resources.getString(R.string.userhome_finish)
                    if (userHomeAppAdapter != null) {
                        for (i in userHomeAppAdapter!!.data.indices) {
                            if (userHomeAppAdapter!!.data[i].picture != "") {
                                userHomeAppAdapter!!.data[i].isEdit = 1
                            } else {
                                userHomeAppAdapter?.remove(i)
                                break
                            }
                        }
                        userHomeAppAdapter?.notifyDataSetChanged()
                    }
                } else {
                    isInEdit = 0
                    customItemDragCallback?.isCanDrag = 0
                    userhome_manageicon?.setImageResource(R.mipmap.icon_manage_userhome)
                    userhome_managetitle?.setTextColor(Color.parseColor("#1B1B1B"))
                    userhome_managetitle?.text = resources.getString(R.string.userhome_managetitle)
                    val userHomeApp = UserHomeApp()
                    if (userHomeAppAdapter != null) {
                        val builder = StringBuilder()
                        // Joins the ids with commas and cuts the trailing comma: apps 5, 9 and 2
                        // give "5,9,2," and then "5,9,2". The blank entry was removed on entering
                        // edit mode, so only real apps are listed. An empty list leaves the
                        // builder empty, and nothing is sent.
                        for (postAppIdBean: UserHomeApp? in userHomeAppAdapter!!.data) {
                            builder.append(postAppIdBean!!.appId)
                            builder.append(",")
                            postAppIdBean.isEdit = 0
                        }
                        userHomeAppAdapter?.notifyDataSetChanged()
                        if (isPosiChanged == 1) {
                            if (builder.toString().trim() != "") {
                                val result: String =
                                    builder.substring(0, builder.toString().length - 1)
                                userHomeViewModel.updateAppPosition(result)
                            }
                        }
                        // Puts the blank entry back at the end, where refreshAppOwnStatus and the
                        // mode 3 rule expect it.
                        userHomeAppAdapter?.addData(userHomeApp)
                        userHomeAppAdapter?.notifyDataSetChanged()
                        isPosiChanged = 0
                    }
                }
            }
        })
        userhome_tapsid?.setOnClickListener {
            startActivity(
                Intent(
                    attachActivity,
                    ActiveNfcGuideActivity::class.java
                )
            )
        }
        // Ignored while editing. Otherwise it opens SelectModeDialog with the current mode.
        userhome_mode?.setOnClickListener {
            if (isInEdit == 1) {
                return@setOnClickListener
            }
            XPopup.Builder(attachActivity)
                .hasShadowBg(true)
                .dismissOnTouchOutside(true)
                .enableDrag(false)
                .asCustom(SelectModeDialog(attachActivity, mode))
                .show()
        }
        userhome_editinfo?.setOnClickListener {
            attachActivity.startActivity(
                Intent(
                    attachActivity,
                    EditProfileActivity::class.java
                )
            )
        }
        userhome_avatar?.setOnClickListener {
            attachActivity.startActivity(
                Intent(
                    attachActivity,
                    EditProfileActivity::class.java
                )
            )
        }
        // A status of 0, also the default when never stored, blocks the QR screen with
        // InactiveLockDialog. Any other status opens UserQrCodeActivity with the slide_in_up and
        // anim_hold transition.
        requireView().findViewById<RelativeLayout>(R.id.userhome_qrcode)?.setOnClickListener {
            if (mmkv != null) {
                if (mmkv.decodeInt("status", 0) == 0) {
                    XPopup.Builder(attachActivity)
                        .hasShadowBg(true)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .asCustom(InactiveLockDialog(attachActivity))
                        .show()
                    return@setOnClickListener
                }
            }
            attachActivity.startActivity(
                Intent(
                    attachActivity,
                    UserQrCodeActivity::class.java
                )
            )
            attachActivity.overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.anim_hold
            )
        }
        // Shares the URL cached by the visit-count observer as text. Before that reply arrives, it
        // shares the default "".
        requireView().findViewById<RelativeLayout>(R.id.userhome_share).setOnClickListener {
            if (mmkv != null) {
                ShareAction(attachActivity).setPlatform(SHARE_MEDIA.MORE)
                    .withText(mmkv.decodeString("shareurl", "")).setCallback(
                        null
                    ).share()
            }
        }
        requireView().findViewById<View>(R.id.userhome_more)
            ?.setOnClickListener(OpenDrawerClickListener)
    }

    /**
     * Runs on the main thread for profile edits. Type 0 loads content into the avatar, and 1 sets
     * the name. Type 2 sets the sign, swaps the edit-info prompt for the tag row and recomputes
     * the dividers from MMKV. Type 4 hides the activation tip and the tapsid link. Other types, 3
     * included, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(updateUserProfile: UpdateUserProfile) {
        if (updateUserProfile.type == 0) {
            if (userhome_avatar != null) {
                Glide.with(this)
                    .asBitmap()
                    .load(updateUserProfile.content)
                    .apply(RequestOptions.circleCropTransform())
                    .thumbnail(
                        ImageUtils.loadCircleTransform(
                            attachActivity,
                            R.mipmap.pic_head_100_nor
                        )
                    )
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userhome_avatar!!)
            }
        } else if (updateUserProfile.type == 1) {
            userhome_name?.text = updateUserProfile.content
        } else if (updateUserProfile.type == 2) {
            userhome_sign?.text = updateUserProfile.content
            userhome_sign?.visibility = View.VISIBLE
            userhome_editinfo?.visibility = View.GONE
            val mmkv = MMKV.defaultMMKV()
            if (mmkv != null) {
                if (mmkv.decodeInt("usersex", 0) != 1
                        && mmkv.decodeInt("usersex", 0) != 2
                        && mmkv.decodeInt("userage", 0) != 0
                        && mmkv.decodeString("constellation", "") != "") {
                    userhome_sex_divider?.visibility = View.GONE
                    userhome_age_divider?.visibility = View.VISIBLE
                } else {
                    if (mmkv.decodeString("constellation", "") == "" && mmkv.decodeInt("userage", 0) == 0) {
                        userhome_sex_divider?.visibility = View.GONE
                    } else {
                        userhome_sex_divider?.visibility = View.VISIBLE
                    }
                    if (mmkv.decodeString("constellation", "") == "") {
                        userhome_age_divider?.visibility = View.GONE
                    } else {
                        userhome_age_divider?.visibility = View.VISIBLE
                    }
                }
            }
            userhome_extrainfo?.visibility = View.VISIBLE
        } else if (updateUserProfile.type == 4) {
            no_jihuo_tip?.visibility = View.GONE
            userhome_tapsid?.visibility = View.GONE
        }
    }

    /**
     * Shows the loading dialog and posts the requested mode. The updateUserMode observer closes
     * the dialog and applies the mode from the reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(updateUserMode: UpdateUserMode) {
        showDialog()
        userHomeViewModel.postUpdateMode(updateUserMode.mode)
    }

    /**
     * Declared here but assigned in initView before the adapter is built, because the adapter
     * receives it in its constructor.
     */
    private var onItemManageListener: OnItemManageListener? = null

    /**
     * Implemented in initView to turn a long press on an app cell into entering edit mode.
     */
    interface OnItemManageListener {
        fun onLongCLick()
    }

    /**
     * Tracks one drag at a time. fromPosi holds the position at drag start, and onItemDragEnd
     * compares it with the final position. A drag that returns to its starting cell sets nothing.
     * Once set, isPosiChanged stays 1 until edit mode is left.
     */
    var onItemDragListener: OnItemDragListener = object : OnItemDragListener {
        var fromPosi = 0
        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            MyLog.print("onItemDragStart:$pos")
            fromPosi = pos
        }

        override fun onItemDragMoving(
            source: RecyclerView.ViewHolder,
            from: Int,
            target: RecyclerView.ViewHolder,
            to: Int
        ) {
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            MyLog.print("onItemDragEnd:$pos")
            if (fromPosi != pos) {
                isPosiChanged = 1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = 1
    }

    /**
     * Forces the grid out of edit mode whenever view state is restored, using the same steps as
     * leaving edit mode through the manage button. isEdit is cleared, a pending reorder is sent, a
     * fresh blank entry is appended and isPosiChanged is reset.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        MyLog.print("userhome onViewStateRestored")
        isInEdit = 0
        customItemDragCallback?.isCanDrag = 0
        userhome_manageicon?.setImageResource(R.mipmap.icon_manage_userhome)
        userhome_managetitle?.setTextColor(Color.parseColor("#1B1B1B"))
        userhome_managetitle?.text = resources.getString(R.string.userhome_managetitle)
        val userHomeApp = UserHomeApp()
        if (userHomeAppAdapter != null) {
            val builder = StringBuilder()
            for (postAppIdBean: UserHomeApp? in userHomeAppAdapter!!.data) {
                builder.append(postAppIdBean!!.appId)
                builder.append(",")
                postAppIdBean.isEdit = 0
            }
            userHomeAppAdapter?.notifyDataSetChanged()
            if (isPosiChanged == 1) {
                if (builder.toString().trim() != "") {
                    val result: String = builder.substring(0, builder.toString().length - 1)
                    userHomeViewModel.updateAppPosition(result)
                }
            }
            userHomeAppAdapter?.addData(userHomeApp)
            userHomeAppAdapter?.notifyDataSetChanged()
            isPosiChanged = 0
        }
    }

    /**
     * Back moves the whole task to the background instead of closing this screen, and returning
     * true ends handling of that key. Other keys go to the base handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {       //按键监听的方法
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {      //如果按下的物理返回键
            attachActivity.moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unregisters from EventBus and clears the application-wide ViewModelStore. That calls
     * onCleared on every ViewModel held there, so the next instance of this screen gets a new
     * UserHomeViewModel.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        AppContext.getInstance().viewModelStore.clear()
    }

    /**
     * Fragment layout holding rv_userhome_app, userhome_parent and the QR, share and more buttons.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_userhome
    }
}
