/*
 * Handles taps on the delete and cover views inside items of the user home list, where each item
 * is a UserHomeApp. A delete tap opens a confirmation popup whose ConfirmDeleteListener does the
 * removal, while a cover tap on an entry with an empty picture opens BottomAddAppDialog instead.
 * For other cover taps with isEdit equal to 0, app.name is matched exactly against a fixed chain
 * of names. Each branch turns app.content into an action: a chat URI, a clipboard copy plus app
 * launch, a dial or mailto intent, a permission request, or a CommonWebActivity page. Context,
 * startActivity and toasts all come from the UserHomeActivity passed in.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.obmerel.wootap.R
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.bean.UserHomeApp
import com.obmerel.wootap.ui.dialog.BottomAddAppDialog
import com.obmerel.wootap.utils.app.AppManageUtils

/**
 * Keeps the owning activity for the listener's lifetime. getContext feeds the delete popup, while
 * getAttachActivity supplies the context for the other popups, package checks, clipboard access
 * and intents.
 */
class UserHomeItemChildClickListener(private val activity: UserHomeActivity) : BaseQuickAdapter.OnItemChildClickListener {
	override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
		// The position comes from the adapter callback and indexes the adapter's current data, so
		// the item read here is the one whose child view was tapped.
		val app = adapter.getItem(position) as UserHomeApp
		if (app == null) {
			return
		}
		// Removal only happens after the user confirms; ConfirmDeleteListener gets the fragment
		// and the tapped entry to carry it out.
		if (view.id == R.id.userapp_delete) { //移除前先确认
			// The title is empty and the message embeds app.name. Only the confirm callback acts,
			// so nothing changes if the user cancels.
			XPopup.Builder(activity.getContext())
					.asConfirm("", "移除“" + app.name + "”的联系方式？", ConfirmDeleteListener(activity, app))
					.setConfirmText("移除").setCancelText("取消")
					.show()
		} else if (view.id == R.id.userapp_cover) {
			// An empty picture marks the add slot rather than a saved contact, so the tap skips
			// the name dispatch. The dialog cannot be closed by touching outside or dragging,
			// which leaves its own controls as the only way out.
			if (app.picture == "") { //显示添加应用的对话框
				XPopup.Builder(activity.getAttachActivity()).hasShadowBg(true).dismissOnTouchOutside(false).enableDrag(false)
						.asCustom(BottomAddAppDialog(activity.getAttachActivity())).show()
			} else if (app.isEdit == 0) {
				// Names are compared with ==, so matching is exact and case-sensitive. For
				// example, "qq" or "Twitter " misses every branch and ends in the final fallback,
				// which opens app.content as a URL.
				if (app.name == "QQ") {
					// Without the package, only the toast is shown and no intent is sent.
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.tencent.mobileqq")) {
						activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + app.content + "&version=1")))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "微信") {
					try {
						// The ID is copied and the toast is shown before the launch. So if the
						// launch throws ActivityNotFoundException, the ID is already on the
						// clipboard when the not-installed toast appears.
						val cm: ClipboardManager = activity.getAttachActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
						cm.setPrimaryClip(ClipData.newPlainText("微信号", app.content))
						activity.toast("微信号已复制")
						val intent = Intent(Intent.ACTION_MAIN)
						// An explicit component names the target's launcher activity, and
						// FLAG_ACTIVITY_NEW_TASK starts it in its own task, as a launch from the
						// home screen would.
						val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
						intent.addCategory(Intent.CATEGORY_LAUNCHER)
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						intent.component = cmp
						activity.startActivity(intent)
					} catch (e: ActivityNotFoundException) {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "支付宝") {
					// This branch has no install check and no try. The content is copied first,
					// and what happens when the package is missing is left to
					// doStartApplicationWithPackageName.
					val cm: ClipboardManager = activity.getAttachActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
					cm.setPrimaryClip(ClipData.newPlainText("吱口令", app.content))
					AppManageUtils.doStartApplicationWithPackageName(activity.getAttachActivity(), "com.eg.android.AlipayGphone")
				} else if (app.name == "拨号") {
					val intent = Intent()
					// ACTION_DIAL only opens the dialer with the number filled in, so no call
					// permission is needed; content 123456 gives tel:123456.
					intent.action = Intent.ACTION_DIAL
					intent.data = Uri.parse("tel:" + app.content)
					activity.startActivity(intent)
				} else if (app.name == "邮箱") {
					// SENDTO with a mailto URI is offered only to apps that handle mailto links; with
					// none the launch fails and gives the not-installed toast.
					try {
						val intent = Intent(Intent.ACTION_SENDTO)
						intent.data = Uri.parse("mailto:" + app.content)
						activity.startActivity(intent)
					} catch (e: ActivityNotFoundException) {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "通讯录") {
					// requestEachCombined emits one result for both permissions, so
					// PermissionConsumer saves and opens the card once for this entry.
					RxPermissions(activity.getAttachActivity()).requestEachCombined(
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(PermissionConsumer(activity, app))
				} else if (app.name == "微博") {
					// From here through the paypal branch, each name follows one pattern. The
					// package check only decides between the not-installed toast and opening
					// app.content in CommonWebActivity under the "url" extra; the installed app
					// itself is never launched.
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.sina.weibo")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "抖音") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.ss.android.ugc.aweme")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "小红书") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.xingin.xhs")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "哔哩哔哩") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "tv.danmaku.bili")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "instagram") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.instagram.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "网易云音乐") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.netease.cloudmusic")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "TikTok") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.ss.android.ugc.trill")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "Snapchat") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.snapchat.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "Twitter") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.twitter.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "messenger") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.facebook.orca")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "whatsapp") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.whatsapp")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "line") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "jp.naver.line.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "zenly") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "app.zenly.locator")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "twitch") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "tv.twitch.android.app")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "linkedIn") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.linkedin.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "spotify") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.spotify.music")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "Venmo") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.google.i18n.phonenumbers.data")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "cashAPP") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "proxima.easymoney.android")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "telegram") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "org.telegram.messenger")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else if (app.name == "paypal") {
					if (AppManageUtils.checkApkExist(activity.getAttachActivity(), "com.paypal.android.p2pmobile")) {
						activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
					} else {
						ToastUtils.show("未安装此应用，安装后支持跳转到该应用")
					}
				} else {
					// Any name not matched above, including case variants of listed names, opens
					// app.content in CommonWebActivity without an install check.
					activity.startActivity(Intent(activity.getAttachActivity(), CommonWebActivity::class.java).putExtra("url", app.content))
				}
			}
		}
	}

}
