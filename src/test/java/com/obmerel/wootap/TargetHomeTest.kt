package com.obmerel.wootap

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmerel.wootap.bean.TargetHomeInfo
import com.obmerel.wootap.kotlin.activity.LogRegActivity
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.TargetHomeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A logged-in user on the home page, which fetched the token the other screens send. */
internal fun homeWithToken(phone: String, name: String = "用户$phone"): MainActivity {
    TestSupport.loggedIn(phone, name)
    val main = TestSupport.start(MainActivity::class.java).get()
    TestSupport.waitUntil { MMKV.defaultMMKV()!!.decodeString("signtoken", "") != "" }
    return main
}

/** The view showing [text] on the screen or in a popup over it. */
internal fun shownText(activity: Activity, text: String): View? {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    return find(activity.window.decorView)
}

/** Someone's page, opened by id, by encrypted id or by their link. */
@RunWith(RobolectricTestRunner::class)
class TargetHomeTest : ScreenTest() {

    private fun open(intent: Intent): TargetHomeActivity {
        val page = TestSupport.start(TargetHomeActivity::class.java, intent).get()
        TestSupport.waitUntil { page.userhome_name?.text.toString() == "对方" }
        return page
    }

    private fun byId(id: String, encrypted: Int = 0) = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TargetHomeActivity::class.java)
        .putExtra("targetId", id).putExtra("IS_ENCRPTY", encrypted)

    @Suppress("UNCHECKED_CAST")
    private fun entries(page: Activity) =
        page.findViewById<RecyclerView>(R.id.rv_userhome_app)!!.adapter as BaseQuickAdapter<TargetHomeInfo.DataBean, *>

    @Test
    fun scannedPageSavesFriendOpensEntryInvitesAndRemoves() {
        val me = "13600000501"
        homeWithToken(me, "我")
        val target = BackendServer.addUser("13600000502", "对方")
        BackendServer.addApp("13600000502", 26, "13600000502")
        BackendServer.addApp("13600000502", 2, "ta@app.example")
        val page = open(byId(BackendServer.eidOf(target), 1))
        assertEquals(listOf("拨号", "邮箱"), entries(page).data.map { it.name })
        TestSupport.waitUntil { BackendServer.friendsOf(me).contains(target) }
        TestSupport.waitUntil { page.findViewById<View>(R.id.titlebar_manage)!!.visibility == View.VISIBLE }

        // their mail entry opens a mail to them
        page.findViewById<RecyclerView>(R.id.rv_userhome_app)!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val mail = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:ta@app.example"), mail.data)

        // the invite sheet copies an invitation in my name
        page.findViewById<View>(R.id.userhome_inviteperfect)!!.performClick()
        page.window.decorView.findViewById<View>(R.id.invitefriend_link)!!.performClick()
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("嗨，我是我，"))
        assertEquals("链接复制成功", ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.titlebar_manage)!!.performClick()
        shownText(page, "删除朋友")!!.performClick()
        TestSupport.waitUntil { page.isFinishing }
        assertFalse(BackendServer.friendsOf(me).contains(target))
    }

    @Test
    fun aLinkOpenedLoggedOutLeadsToTheLogin() {
        TestSupport.server()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/nfc?uid=" + BackendServer.eidOf(1)))
        val page = TestSupport.start(TargetHomeActivity::class.java, link).get()
        assertTrue(page.isFinishing)
        assertEquals(LogRegActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun idModes() {
        val me = "13600000511"
        homeWithToken(me)
        val target = BackendServer.addUser("13600000512", "对方")
        // a plain id (from my friend list) shows the page without saving a friend
        open(byId("$target"))
        assertFalse(BackendServer.friendsOf(me).contains(target))
        // their link carries the encrypted id
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/nfc?uid=" + BackendServer.eidOf(target)))
        val page = open(link)
        assertEquals("对方", page.findViewById<TextView>(R.id.titlebar_title)!!.text.toString())
    }

    @Test
    fun theirContactCardThatCannotBeWrittenGivesAHint() {
        homeWithToken("13600000521")
        val target = BackendServer.addUser("13600000522", "对方")
        BackendServer.addApp("13600000522", 1, "13600000522")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(Environment.getExternalStorageDirectory(), "vcard.vcf").mkdirs() // the card's file can't be written there
        val page = open(byId("$target"))
        page.findViewById<RecyclerView>(R.id.rv_userhome_app)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "读取失败" }
        assertNull(shadowOf(page).peekNextStartedActivity())
    }
}
