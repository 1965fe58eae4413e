/*
 * Shows another user's profile page. It works out the target id from the launching intent, asks
 * UserHomeViewModel for that user's details and linked accounts, and renders them as a header
 * above a two-column grid of entries. initView runs first. Only when a user id is stored in MMKV
 * does it build the view model, register observers for the profile, save and delete results, and
 * wire up the header and grid; otherwise it sends the user to LogRegActivity. initData then starts
 * the profile request, and its result reaches the targetAppList observer, which fills the header
 * views and hands the entries to the adapter. Tapping an entry dispatches on its name to launch an
 * app, copy a value, dial a number or export a vCard, while the title bar offers deleting the
 * friend or returning to MainActivity.
 */
package com.obmerel.wootap.kotlin.activity

import a_vcard.android.syncml.pim.vcard.ContactStruct
import a_vcard.android.syncml.pim.vcard.VCardException

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.tencent.mmkv.MMKV
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.UMShareAPI
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.adapter.TargetHomeAppAdapter
import com.obmerel.wootap.bean.TargetHomeInfo
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.RefreshFriendList
import com.obmerel.wootap.helper.ActivityStackManager
import com.obmerel.wootap.ui.dialog.InviteFriendDialog
import com.obmerel.wootap.utils.CustomVCardComposer
import com.obmerel.wootap.utils.StringUtils
import com.obmerel.wootap.utils.app.AppManageUtils
import com.obmerel.wootap.utils.image.ImageUtils
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URL

import org.greenrobot.eventbus.EventBus

/**
 * Every lookup of the target id in this class uses the same order. A uid query parameter on a VIEW
 * intent's data wins; otherwise the targetId extra is used. initData and the manage menu also
 * force the IS_ENCRPTY flag to 1 when the uid path is taken.
 */
class TargetHomeActivity : MyActivity() {

    /**
     * The header widgets stay null until initView inflates item_targethome_header and looks them
     * up. That is why every later use goes through ?. or an explicit null check instead of
     * assuming they exist.
     */
    private var userhome_avatar: ImageView? = null
    private var userhome_sign: TextView? = null
    private var userhome_tapsid: TextView? = null
    /**
     * Left public and read back by the contact export thread to name the vCard. Its text is
     * whatever the last profile result wrote into it, and it stays empty until a result arrives.
     */
    var userhome_name: TextView? = null
    private var group_userhomehidden: androidx.constraintlayout.widget.Group? = null
    private var userhome_editinfo: LinearLayout? = null
    private var userhome_seenum: TextView? = null
    private var userhome_frinum: TextView? = null
    private var userhome_extrainfo: LinearLayout? = null
    private var userhome_sex: TextView? = null
    private var userhome_age: TextView? = null
    private var userhome_constellation: TextView? = null
    private var userhome_sex_divider: View? = null
    private var userhome_age_divider: View? = null
    /**
     * Created in initView with the header attached. After that, the profile observer either feeds
     * it entries or swaps in an empty view.
     */
    private var targetHomeAppAdapter: TargetHomeAppAdapter? = null
    /**
     * Copied from each profile result's avatar. It stays "" until the first result arrives, and
     * the contact export skips downloading a photo while it is "".
     */
    var targetAvatarUrl = ""

    /**
     * MyActivity inflates this layout. Ids such as userhome_parent, titlebar_manage and
     * rv_userhome_app must exist in it for the findViewById calls below.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_targethome
    }

    /**
     * Shows the loading dialog, which the profile observer hides when a result arrives. isEncrpty
     * starts from the IS_ENCRPTY extra and is forced to 1 when a VIEW link carries a uid. For
     * example, a link with ?uid=abc requests ("abc", 1) even if the extra was 0.
     */
    override fun initData() {
        showDialog()
        var userId = ""
        var isEncrpty = 0
        if (intent != null) {
            isEncrpty = intent.getIntExtra("IS_ENCRPTY", 0)
            // Each fallback here uses ?: "", so a missing targetId extra turns into an empty id
            // instead of throwing.
            userId = if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                val data = intent.data
                if (data != null) {
                    if (data.getQueryParameter("uid") != null) {
                        isEncrpty = 1
                        data.getQueryParameter("uid")!!
                    } else {
                        intent.getStringExtra("targetId") ?: ""
                    }
                } else intent.getStringExtra("targetId") ?: ""
            } else intent.getStringExtra("targetId") ?: ""
        }
        // An id that is missing altogether is asked for as "", which the server answers as no
        // such user.
        userHomeViewModel.getTargetAllAppInfo(userId, isEncrpty)
    }

    /**
     * Assigned only in initView's logged-in branch. Otherwise initView finishes the screen and
     * MyActivity skips initData, so initData and the delete action only run after that branch.
     */
    private lateinit var userHomeViewModel: UserHomeViewModel

    /**
     * A stored userid other than 0 counts as logged in. A missing default MMKV instance and an id
     * of 0 both lead to LogRegActivity and finish this screen.
     */
    override fun initView() {
        val mmkv = MMKV.defaultMMKV()
        if (mmkv != null) {
            if (mmkv.decodeInt("userid", 0) != 0) {
                // Pushes the root layout below the status bar through the status bar config that
                // MyActivity provides.
                getStatusBarConfig().titleBarMarginTop(findViewById(R.id.userhome_parent)).init()
                // ViewModelProviders scopes the model to this activity, so the observers
                // registered below attach to the instance that initData and the click handlers
                // later call.
                userHomeViewModel =
                    ViewModelProviders.of(this).get(UserHomeViewModel::class.java)
                // Only the IS_ENCRPTY extra decides this branch. A VIEW link with a uid but no
                // extra keeps the manage button visible and does not call saveFriend.
                if (intent.getIntExtra("IS_ENCRPTY", 0) == 1) {
                    val titlebar_manage = findViewById<RelativeLayout>(R.id.titlebar_manage)
                    // The manage button stays hidden until saveFriendCallBack reports back, which
                    // keeps the delete menu unreachable while the save is outstanding.
                    titlebar_manage.visibility = View.GONE
                    if (intent != null) {
                        val userId: String
                        userId = if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                            val data = intent.data
                            if (data != null) {
                                if (data.getQueryParameter("uid") != null) {
                                    data.getQueryParameter("uid")!!
                                } else {
                                    intent.getStringExtra("targetId")!!
                                }
                            } else intent.getStringExtra("targetId")!!
                        } else intent.getStringExtra("targetId")!!
                        // Its outcome arrives asynchronously through saveFriendCallBack,
                        // registered further down. The button reappears only then.
                        userHomeViewModel.saveFriend(userId)
                    }
                } else {
                    val titlebar_manage = findViewById<RelativeLayout>(R.id.titlebar_manage)
                    titlebar_manage.visibility = View.VISIBLE
                }

                // Fires for every profile result and runs on the main thread, so it can touch
                // views directly. The loading dialog is hidden first, whatever the result holds.
                userHomeViewModel.targetAppList.observe(this, Observer {
                    hideDialog()
                    if (it.friendInfo != null) {
                        // Kept so that the contact export thread can download the same image later
                        // without another request.
                        targetAvatarUrl = it.friendInfo.avatar
                        if (userhome_avatar != null)
                            // Loads the avatar as a circle-cropped bitmap, with the default head
                            // image, also circle-cropped, as a thumbnail until the download
                            // finishes. DiskCacheStrategy.ALL keeps both the source and the
                            // transformed copies on disk.
                            Glide.with(this).asBitmap().load(it.friendInfo.avatar)
                                .apply(RequestOptions.circleCropTransform())
                                .thumbnail(
                                    ImageUtils.loadCircleTransform(
                                        this, R.mipmap.pic_head_100_nor
                                    )
                                )
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(userhome_avatar!!)

                        // Any status other than 1, including a missing one, shows the inactive
                        // badge. Status 1 hides the badge entirely.
                        if (it.friendInfo.status == null || it.friendInfo.status != 1) {
                            userhome_tapsid?.setBackgroundResource(R.drawable.bg_user_inactive)
                            userhome_tapsid?.text = "未激活"
                            userhome_tapsid?.visibility = View.VISIBLE
                        } else {
                            userhome_tapsid?.visibility = View.GONE
                        }
                        // The username is written both to the header and to the title bar, so both
                        // always show the same name.
                        userhome_name?.text = it.friendInfo.username
                        val title = findViewById<TextView>(R.id.titlebar_title)
                        title?.text = it.friendInfo.username
                        // The visit count and friend count are shown as plain numbers without
                        // formatting.
                        userhome_seenum?.text = it.friendInfo.visited!!.toString()
                        userhome_frinum?.text = it.friendCount.toString()

                        // This group is always hidden on this screen, whatever the profile
                        // contains.
                        group_userhomehidden?.visibility = View.GONE
                        // An age of exactly 0 together with an empty birthday and an empty
                        // signature counts as an unfilled profile. The details row is then hidden
                        // and the invite-to-complete block is shown instead. A missing (null) age
                        // never takes this branch.
                        if ((it.friendInfo.age != null && it.friendInfo.age == 0) && it.friendInfo.birthday == ""
                            && it.friendInfo.content == ""
                        ) {
                            userhome_extrainfo?.visibility = View.GONE
                            userhome_editinfo?.visibility = View.VISIBLE
                        } else {
                            userhome_editinfo?.visibility = View.GONE
                            // Gender 1 and 2 get their labels. Any other value sets a placeholder
                            // text but hides the label, so nothing shows for it.
                            when {
                                it.friendInfo.gender == 1 -> {
                                    userhome_sex?.text = "男"
                                    userhome_sex?.visibility = View.VISIBLE
                                }
                                it.friendInfo.gender == 2 -> {
                                    userhome_sex?.text = "女"
                                    userhome_sex?.visibility = View.VISIBLE
                                }
                                else -> {
                                    userhome_sex?.text = "未知"
                                    userhome_sex?.visibility = View.GONE
                                }
                            }
                            // Only a missing age or an age of exactly 0 hides the label. Any other
                            // value is shown with 岁 appended, for example 25 becomes "25岁".
                            if (it.friendInfo.age == null || it.friendInfo.age == 0) {
                                userhome_age?.visibility = View.GONE
                            } else {
                                userhome_age?.text = "${it.friendInfo.age}岁"
                                userhome_age?.visibility = View.VISIBLE
                            }
                            // A constellation of "" hides its label, and the same rule applies to
                            // the signature below.
                            if (it.friendInfo.constellationStr != "") {
                                userhome_constellation?.text = it.friendInfo.constellationStr
                                userhome_constellation?.visibility = View.VISIBLE
                            } else {
                                userhome_constellation?.visibility = View.GONE
                            }
                            if (it.friendInfo.content != "") {
                                userhome_sign?.text = it.friendInfo.content
                                userhome_sign?.visibility = View.VISIBLE
                            } else {
                                userhome_sign?.visibility = View.GONE
                            }

                            // Traced examples of the divider rules: gender 1, age 25 and a
                            // constellation show both dividers; gender 2, age 0 and no
                            // constellation hide both; gender 0, age 25 and no constellation keep
                            // the sex divider and hide the age divider. The else branch, reached
                            // with an unknown gender, an age that is not 0 and a constellation,
                            // hides the sex divider and shows the age divider.
                            if (it.friendInfo.gender == 1 || it.friendInfo.gender == 2 || (it.friendInfo.age != null && it.friendInfo.age == 0) || it.friendInfo.constellationStr == "") {
                                if (it.friendInfo.constellationStr == "" && (it.friendInfo.age != null && it.friendInfo.age == 0)) {
                                    userhome_sex_divider?.visibility = View.GONE
                                } else {
                                    userhome_sex_divider?.visibility = View.VISIBLE
                                }
                                if (it.friendInfo.constellationStr == "") {
                                    userhome_age_divider?.visibility = View.GONE
                                } else {
                                    userhome_age_divider?.visibility = View.VISIBLE
                                }
                            } else {
                                // No gender shown, only age and constellation
                                userhome_sex_divider?.visibility = View.GONE
                                userhome_age_divider?.visibility = View.VISIBLE
                            }
                            // The details row is shown last, after every label and divider inside
                            // it has been set.
                            userhome_extrainfo?.visibility = View.VISIBLE
                        }

                        // A friend of type 4 gets its own empty layout, and the result's entries
                        // are never passed to the adapter, even if some are present.
                        if (it.friendInfo.type != null && it.friendInfo.type == 4) {
                            val emptyView = View.inflate(activity, R.layout.empty_target_applist, null)
                            targetHomeAppAdapter?.setEmptyView(emptyView)
                        } else {
                            // An empty entry list shows the generic empty layout. Because
                            // setHeaderAndEmpty was enabled, the header stays visible above it.
                            if (it.data.isNotEmpty())
                                targetHomeAppAdapter?.setNewData(it.data)
                            else {
                                val emptyView = View.inflate(activity, R.layout.empty_userhome_app, null)
                                targetHomeAppAdapter?.setEmptyView(emptyView)
                            }
                        }
                    } else {
                        // With no friend info the header is left as it was, and only the grid is
                        // updated by the same empty-or-data rule.
                        if (it.data.isNotEmpty())
                            targetHomeAppAdapter?.setNewData(it.data)
                        else {
                            val emptyView = View.inflate(activity, R.layout.empty_userhome_app, null)
                            targetHomeAppAdapter?.setEmptyView(emptyView)
                        }
                    }
                })

                // The value the callback carries is not inspected. Any delete result hides the
                // dialog, possibly posts a refresh and always closes this screen.
                userHomeViewModel.deleteFriendCallBack.observe(this, Observer {
                    hideDialog()
                    val userId: String
                    // The id is rebuilt from the intent in the same order as the request; a null
                    // intent yields "".
                    userId = if (intent != null) {
                        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                            val data = intent.data
                            if (data != null) {
                                if (data.getQueryParameter("uid") != null) {
                                    data.getQueryParameter("uid")!!
                                } else {
                                    intent.getStringExtra("targetId")!!
                                }
                            } else intent.getStringExtra("targetId")!!
                        } else intent.getStringExtra("targetId")!!
                    } else ""
                    // A RefreshFriendList is posted only when the IS_ENCRPTY extra is 0 and
                    // StringUtils.isNumeric accepts the id. The event carries the id parsed to an
                    // Int, for example "1024" becomes 1024. Any other id simply closes the screen
                    // without an event.
                    if (intent.getIntExtra("IS_ENCRPTY", 0) == 0 && userId != null && StringUtils.isNumeric(
                            userId
                        )
                    ) {
                        val refreshFriendList = RefreshFriendList()
                        refreshFriendList.targetId = Integer.parseInt(userId)
                        EventBus.getDefault().post(refreshFriendList)
                    }
                    finish()
                })
                // Any save result makes the manage button reachable again; the value itself is
                // ignored.
                userHomeViewModel.saveFriendCallBack.observe(this, Observer {
                    val titlebar_manage = findViewById<RelativeLayout>(R.id.titlebar_manage)
                    titlebar_manage.visibility = View.VISIBLE
                })
                // Inflated with no parent because the adapter, not the activity layout, owns the
                // header view.
                val headerView = View.inflate(activity, R.layout.item_targethome_header, null)

                userhome_avatar = headerView.findViewById(R.id.userhome_avatar)
                userhome_name = headerView.findViewById(R.id.userhome_name)
                userhome_sign = headerView.findViewById(R.id.userhome_sign)
                group_userhomehidden = headerView.findViewById(R.id.group_userhomehidden)
                userhome_tapsid = headerView.findViewById(R.id.userhome_tapsid)
                userhome_editinfo = headerView.findViewById(R.id.userhome_editinfo)
                userhome_seenum = headerView.findViewById(R.id.userhome_seenum)
                userhome_frinum = headerView.findViewById(R.id.userhome_frinum)
                userhome_extrainfo = headerView.findViewById(R.id.userhome_extrainfo)
                userhome_sex = headerView.findViewById(R.id.userhome_sex)
                userhome_age = headerView.findViewById(R.id.userhome_age)
                userhome_constellation = headerView.findViewById(R.id.userhome_constellation)
                userhome_sex_divider = headerView.findViewById(R.id.userhome_sex_divider)
                userhome_age_divider = headerView.findViewById(R.id.userhome_age_divider)

                // Two columns are used for the entries. The header added below is a separate
                // adapter item placed above them.
                findViewById<RecyclerView>(R.id.rv_userhome_app).layoutManager =
                    GridLayoutManager(this, 2)
                // Tells the RecyclerView that its own size does not depend on how many entries the
                // adapter holds.
                findViewById<RecyclerView>(R.id.rv_userhome_app).setHasFixedSize(true)
                // Starts with no entries. Rows arrive only through setNewData in the profile
                // observer.
                targetHomeAppAdapter = TargetHomeAppAdapter(R.layout.item_userhome_app, null)
                targetHomeAppAdapter!!.addHeaderView(headerView)
                // Without this, showing the empty view would hide the header, and with it the
                // profile details.
                targetHomeAppAdapter?.setHeaderAndEmpty(true)
                findViewById<RecyclerView>(R.id.rv_userhome_app).adapter = targetHomeAppAdapter
                // Dispatches on the entry's display name, where bean.content holds the account,
                // code, number or link for that name. Only exact matches take a special branch.
                // Any other name falls through to opening bean.content in CommonWebActivity.
                targetHomeAppAdapter?.setOnItemClickListener { baseQuickAdapter, _, i ->
                    val bean = baseQuickAdapter.getItem(i) as TargetHomeInfo.DataBean
                    // Checks that the package is installed first, then opens a chat deep link with
                    // bean.content as the uin parameter.
                    if (bean.name == "QQ") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.tencent.mobileqq"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=${bean.content}&version=1")
                                )
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "微信") {
                        // The value is copied and the toast shown before the launch is attempted.
                        // That way the account stays on the clipboard even when the launch throws
                        // and the not-installed toast follows.
                        try {
                            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cmb.primaryClip = ClipData.newPlainText("微信号", bean.content)
                            toast("微信号已复制")
                            val intent = Intent(Intent.ACTION_MAIN)
                            val cmp = ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI"
                            )
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            // NEW_TASK starts the other app in its own task rather than stacking
                            // it on top of this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.component = cmp
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "支付宝") {
                        // The code is copied first, then the launch is left to AppManageUtils. No
                        // install check or toast happens in this branch.
                        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.primaryClip = ClipData.newPlainText("吱口令", bean.content)
                        AppManageUtils.doStartApplicationWithPackageName(
                            this,
                            "com.eg.android.AlipayGphone"
                        )
                    } else if (bean.name == "拨号") {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still confirms the call and no call permission is needed.
                        val intent = Intent()
                        intent.action = Intent.ACTION_DIAL
                        intent.data = Uri.parse("tel:${bean.content}")
                        startActivity(intent)
                    } else if (bean.name == "邮箱") {
                        // SENDTO with a mailto: URI restricts the chooser to email apps; with none
                        // the launch fails and gives the not-installed toast.
                        try {
                            val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:${bean.content}"))
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "通讯录") {
                        // requestEachCombined reports both permissions as one answer. A refusal,
                        // with or without the rationale flag, shows the same toast.
                        val rxPermissions = RxPermissions(this)
                        // Storage permissions are requested because the card is written as a file
                        // to external storage before it is opened.
                        rxPermissions
                            .requestEachCombined(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .subscribe { permission ->
                                if (permission.granted) {
                                    // Without mounted external storage no thread is started and
                                    // only the failure toast appears.
                                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                        // Writes the contact as a vCard file and opens it
                                        val th = Thread(Runnable {
                                            try {
                                                // This work runs off the main thread because the
                                                // avatar is fetched over the network, which Android
                                                // forbids on the main thread. A failure there ends in
                                                // the toast below, on that thread.
                                                val mSDPath = File(
                                                    Environment.getExternalStorageDirectory(),
                                                    "vcard.vcf"
                                                )
                                                // The file name is fixed, so each export overwrites
                                                // the previous vcard.vcf in the external storage
                                                // root rather than adding a new file.
                                                val vcardComposer = CustomVCardComposer()
                                                val contact = ContactStruct()

                                                // The name field is filled only when the header
                                                // shows a non-empty name. Otherwise the card carries
                                                // the phone number and photo alone.
                                                if (userhome_name != null) {
                                                    if (userhome_name!!.text.toString().isNotEmpty()) {
                                                        contact.name = userhome_name!!.text.toString()
                                                    }
                                                }
                                                // The avatar is read in 4096-byte chunks until read
                                                // returns -1, and the whole stream is buffered into
                                                // photoBytes. The stream is closed once read, or
                                                // when reading fails.
                                                if (targetAvatarUrl != "") {
                                                    // Uses the default URL connection. If the connection
                                                    // or the read fails, an IOException skips everything
                                                    // below, so no file is written or opened.
                                                    URL(targetAvatarUrl)
                                                        .openConnection()
                                                        .getInputStream().use { input ->

                                                        val buf = ByteArray(4096)
                                                        val baos = ByteArrayOutputStream()
                                                        var len: Int
                                                        while (input.read(buf).also { len = it } != -1) {
                                                            baos.write(buf, 0, len)
                                                        }
                                                        contact.photoBytes = baos.toByteArray()
                                                    }
                                                }
                                                // The tapped entry's value becomes the only phone
                                                // number on the card, marked as primary.
                                                contact.addPhone(2, bean.content, "", true)
                                                // A VCardException from composing is caught below
                                                // and ends in the same failure toast as the I/O
                                                // errors.
                                                val vCardString = vcardComposer.createVCard(contact, 2)
                                                // The file is opened only for the finished card, and
                                                // closed even if the write fails.
                                                val writer = OutputStreamWriter(FileOutputStream(mSDPath), "UTF-8")
                                                writer.use { it.write(vCardString) }
                                                // Checked after writing so that the viewer is
                                                // launched only when the file is really on disk.
                                                if (mSDPath.exists()) {
                                                    val vcardIntent = Intent(Intent.ACTION_VIEW)
                                                    vcardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK )
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        vcardIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                        val uri: Uri = FileProvider.getUriForFile(
                                                            activity, "${activity.packageName}.fileprovider",
                                                            mSDPath
                                                        )
                                                        vcardIntent.setDataAndType(uri, "text/x-vcard")
                                                    } else {
                                                        // Below N a plain file URI is still accepted, so no
                                                        // provider or grant is involved.
                                                        val uri: Uri = Uri.fromFile(mSDPath)
                                                        vcardIntent.setDataAndType(uri, "text/x-vcard")
                                                    }
                                                    // Launched from the worker thread. The NEW_TASK flag
                                                    // set above lets the viewer start in its own task.
                                                    startActivity(vcardIntent)
                                                } else {
                                                    toast("读取失败，文件不存在！")
                                                }
                                            } catch (e: UnsupportedEncodingException) {
                                                e.printStackTrace()
                                                toast("读取失败")
                                            } catch (e: FileNotFoundException) {
                                                e.printStackTrace()
                                                toast("读取失败")
                                            } catch (e: VCardException) {
                                                e.printStackTrace()
                                                toast("读取失败")
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                                toast("读取失败")
                                            }
                                        })
                                        // The thread is not kept or cancelled, so it can keep
                                        // running after this screen closes.
                                        th.start()
                                    } else {
                                        // Reached only after permission was granted but storage is
                                        // not mounted.
                                        toast("写入失败，SD卡不存在！")
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show(
                                        "请先授权读取通讯录联系人权限"
                                    )
                                } else {
                                    ToastUtils.show(
                                        "请先授权读取通讯录联系人权限"
                                    )
                                }
                            }
                    } else if (bean.name == "微博") {
                        // From here on, each named branch follows one pattern: check that the
                        // listed package is installed, then open bean.content in CommonWebActivity
                        // rather than in the app itself. If the package is missing, the
                        // not-installed toast appears and nothing opens.
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.sina.weibo"
                            )
                        ) {
                            startActivity(
                                Intent(this, CommonWebActivity::class.java)
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "抖音") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.ss.android.ugc.aweme"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "小红书") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.xingin.xhs"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "哔哩哔哩") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "tv.danmaku.bili"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "instagram") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.instagram.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "网易云音乐") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.netease.cloudmusic"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "TikTok") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.ss.android.ugc.trill"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "Snapchat") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.snapchat.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "Twitter") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.twitter.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "messenger") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.facebook.orca"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "whatsapp") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.whatsapp"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "line") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "jp.naver.line.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "zenly") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "app.zenly.locator"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "twitch") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "tv.twitch.android.app"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "linkedIn") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.linkedin.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "spotify") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.spotify.music"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "Venmo") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.google.i18n.phonenumbers.data"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "cashAPP") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "proxima.easymoney.android"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "telegram") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "org.telegram.messenger"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else if (bean.name == "paypal") {
                        if (AppManageUtils.checkApkExist(
                                this,
                                "com.paypal.android.p2pmobile"
                            )
                        ) {
                            startActivity(
                                Intent(
                                    this,
                                    CommonWebActivity::class.java
                                )
                                    .putExtra("url", bean.content)
                            )
                        } else {
                            ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
                        }
                    } else {
                        // The fallback for unmatched names opens the value as a web page with no
                        // install check.
                        startActivity(
                            Intent(
                                this,
                                CommonWebActivity::class.java
                            )
                                .putExtra("url", bean.content)
                        )
                    }
                }
                // Registers this activity's onClick for the back-home, manage and invite controls.
                setOnClickListener(R.id.titlebar_submit, R.id.titlebar_manage, R.id.userhome_inviteperfect)
            } else {
                // Logged-out users are sent to sign in and this screen is closed, so none of the
                // setup above runs for them.
                startActivity(Intent(this, LogRegActivity::class.java))
                finish()
            }
        } else {
            // A null default MMKV instance is treated the same as being logged out.
            startActivity(Intent(this, LogRegActivity::class.java))
            finish()
        }
    }

    /**
     * Passes the click to MyActivity first, then handles the three registered ids.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.titlebar_submit) {
            // If a MainActivity is already on the stack, finishing this screen uncovers it.
            // Otherwise one is started and this screen stays beneath it.
            if (ActivityStackManager.getInstance()
                    .getSingleActivity(MainActivity::class.java) != null
            ) {
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        } else if (view.id == R.id.titlebar_manage) {
            // Only position 0 acts. The delete result arrives at deleteFriendCallBack, which
            // closes the screen, while any other choice leaves the screen as it is.
            XPopup.Builder(context)
                .asBottomList(
                    "请选择操作", arrayOf("删除朋友", "取消")
                ) { position, text ->
                    if (position == 0) {
                        showDialog()
                        var userId = ""
                        // The flag follows the same rule as in initData: the extra first, then
                        // forced to 1 when a VIEW link supplies the uid.
                        var isEncrpty = 0
                        if (intent != null) {
                            isEncrpty = intent.getIntExtra("IS_ENCRPTY", 0)
                            userId =
                                if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                                    val data = intent.data
                                    if (data != null) {
                                        if (data.getQueryParameter("uid") != null) {
                                            isEncrpty = 1
                                            data.getQueryParameter("uid")!!
                                        } else {
                                            intent.getStringExtra("targetId")!!
                                        }
                                    } else intent.getStringExtra("targetId")!!
                                } else intent.getStringExtra("targetId")!!
                        }
                        // The loading dialog shown above is hidden by the deleteFriendCallBack
                        // observer when the result comes back.
                        userHomeViewModel.deleteWooTapFriend(userId, isEncrpty)
                    }
                }.show()
        } else if (view.id == R.id.userhome_inviteperfect) {
            // Both share texts build in the current user's stored username, or "" if none is
            // stored. The dialog closes when touched outside and cannot be dragged.
            XPopup.Builder(this)
                .hasShadowBg(true)
                .dismissOnTouchOutside(true)
                .enableDrag(false)
                .asCustom(
                    InviteFriendDialog(
                        this,
                        "邀请完善你的社交联系方式",
                        "碰一碰，快速分享你的社交联系方式",
                        "嗨，我是" + (MMKV.defaultMMKV()!!.decodeString("username", "")) + "，邀请完善你的社交联系方式，点击：app.example/appdownload 下载互碰APP，碰一碰，快速分享你的社交联系方式",
                        "嗨，我是" + (MMKV.defaultMMKV()!!.decodeString("username", "")) + "，邀请完善你的社交联系方式，点击：app.example/appdownload 下载互碰APP，碰一碰，快速分享你的社交联系方式",
                        "http://app.example/appdownload",
                        R.mipmap.app_logo
                    )
                ).show()
        }
    }

    /**
     * Every activity result is forwarded to the share library as well, so any share flow it
     * started gets its callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does not call super. With no MainActivity on the stack, back starts one and leaves this
     * screen underneath instead of closing it.
     */
    override fun onBackPressed() {
        if (ActivityStackManager.getInstance().getSingleActivity(MainActivity::class.java) != null) {
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }
}
