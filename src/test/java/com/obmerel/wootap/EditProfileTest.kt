/*
 * Robolectric tests of the profile editor. openEditor logs in with a home page that has its token,
 * opens the editor from the drawer and waits for the app rows; pick answers whichever list dialog
 * was shown last. The tests change fields and press save, then compare what the fake backend
 * stored, the MMKV keys and the home page. One test checks that only changed fields are sent and
 * that save stays inactive with no change. Another opens the editor straight after registering and
 * follows it on to the guide.
 */
package com.obmerel.wootap

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import backend.BackendServer
import androidx.lifecycle.ViewModelProvider
import com.obmerel.wootap.common.AppContext
import com.obmerel.wootap.viewmodel.UserHomeViewModel
import com.obmerel.wootap.kotlin.activity.EditProfileActivity
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.StudyToUseActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Edit my profile from the drawer; the server, the store and the home page get the result. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest : ScreenTest() {

    /**
     * Read on each use. The app writes into this same default MMKV instance.
     */
    private val kv get() = MMKV.defaultMMKV()!!

    /** Logs in, lets the home page fetch its token, opens the editor from the drawer and waits for the app rows. */
    private fun openEditor(phone: String, cached: () -> Unit = {}): Pair<MainActivity, EditProfileActivity> {
        // The server name 旧名字 set here is what onlyChangedFieldsAreSent types back to make the
        // name unchanged.
        val main = homeWithToken(phone, "旧名字")
        // Runs after the home page has loaded, so its MMKV writes replace what the app stored
        // before the editor reads them.
        cached()
        main.findViewById<View>(R.id.drawlayout_itemone)!!.performClick()
        val editor = TestSupport.next(main) as EditProfileActivity
        // The app rows arrive asynchronously, and getChildAt(0) in the first test needs at least
        // one of them.
        TestSupport.waitUntil { editor.findViewById<LinearLayout>(R.id.rv_addapp_tiny)!!.childCount > 0 }
        return main to editor
    }

    private fun pick(index: Int) {
        // Clicks the item at index, then confirms. It acts on the last shown dialog, so call it
        // right after opening one.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.listView.performItemClick(null, index, index.toLong())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun editsEveryFieldAndSaves() {
        val phone = "13600000001"
        val (main, editor) = openEditor(phone)
        // avatar: the picker asks the system for an image, answered with a file of ours
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        editor.findViewById<View>(R.id.editprofile_avatar)!!.performClick()
        val image = File(editor.cacheDir, "me.png")
        // A real 40x30 PNG, so the picked file decodes as an image.
        FileOutputStream(image).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val ask = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
        // Answers the GET_CONTENT request with the file's Uri, as a gallery app would.
        shadowOf(editor).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        editor.findViewById<EditText>(R.id.editprofile_name)!!.setText("新名字")
        editor.findViewById<View>(R.id.editprofile_sexparent)!!.performClick()
        // Sex list index 1 is stored as gender 2 below.
        pick(1)
        editor.findViewById<View>(R.id.editprofile_birthparent)!!.performClick()
        val birth = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(birth).view as DatePicker).updateDate(1995, 6, 23)
        birth.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        editor.findViewById<EditText>(R.id.editprofile_sign)!!.setText("你好")
        // The counter reads typed/limit: 你好 is 2 of 20.
        assertEquals("2/20", editor.findViewById<TextView>(R.id.editprofile_sign_num)!!.text.toString())
        editor.findViewById<View>(R.id.editprofile_validparent)!!.performClick()
        // Validity index 2 gives duration 2 and the label 仅1次有效. The choice is written to MMKV,
        // hence the wait.
        pick(2)
        TestSupport.waitUntil { kv.decodeInt("duration", 0) == 2 }
        assertEquals("仅1次有效", editor.findViewById<TextView>(R.id.editprofile_validtime)!!.text.toString())
        // Toggles public off, so isPublic and ispublic become 0.
        editor.findViewById<View>(R.id.editprofile_togglepublic)!!.performClick()
        val row = editor.findViewById<LinearLayout>(R.id.rv_addapp_tiny)!!.getChildAt(0)
        // The first app row is the one stored under 通讯录.
        row.findViewById<EditText>(R.id.addapp_tiny_name).setText("13600009999")

        editor.findViewById<View>(R.id.titlebar_manage_title)!!.performClick()
        // Waits for both the finish and the avatar URL, which arrives after the upload and lands
        // in useravater.
        TestSupport.waitUntil { editor.isFinishing && kv.decodeString("useravater", "") != "" }

        val stored = BackendServer.profileOf(phone)
        assertEquals("新名字", stored["username"])
        assertEquals(2, stored["gender"])
        assertEquals("1995-07-23", stored["birthday"])
        assertEquals("你好", stored["content"])
        assertEquals(0, stored["isPublic"])
        assertEquals(2, stored["duration"])
        assertEquals(kv.decodeString("useravater", ""), stored["avatar"])
        assertEquals("13600009999", BackendServer.appsOf(phone)["通讯录"])
        assertEquals("新名字", kv.decodeString("username", ""))
        assertEquals(2, kv.decodeInt("usersex", 0))
        assertEquals("1995-07-23", kv.decodeString("userbirthday", ""))
        // Compares with the age the backend stored rather than a fixed number, since an age from a
        // birthday depends on the current date.
        assertEquals(stored["age"], kv.decodeInt("userage", 0))
        assertEquals("狮子座", kv.decodeString("constellation", ""))
        assertEquals("你好", kv.decodeString("usersign", ""))
        assertEquals(0, kv.decodeInt("ispublic", 1))
        // the home page shows the new name and sign
        assertEquals("新名字", main.findViewById<TextView>(R.id.userhome_name)!!.text.toString())
        assertEquals("你好", main.findViewById<TextView>(R.id.userhome_sign)!!.text.toString())
    }

    @Test
    fun onlyChangedFieldsAreSent() {
        val phone = "13600000002"
        // the stored profile differs from the server's, so a field sent unchanged would show there
        val (_, editor) = openEditor(phone) {
            // These differ from the server values checked below (gender 0, empty birthday and
            // content), so sending them would change the backend.
            kv.encode("usersex", 1)
            kv.encode("userbirthday", "1990-05-01")
            kv.encode("usersign", "旧签名")
        }
        val name = editor.findViewById<EditText>(R.id.editprofile_name)!!
        val save = editor.findViewById<TextView>(R.id.titlebar_manage_title)!!
        name.setText("临时")
        // Purple means save is active, because the name now differs from the original.
        assertEquals(Color.parseColor("#7148FF"), save.currentTextColor)
        name.setText("旧名字")
        // Typing the original back greys save again. A change is judged against the starting
        // value, not by whether any edit happened.
        assertEquals(Color.parseColor("#A1A1A1"), save.currentTextColor)
        save.performClick()
        // A press with nothing changed does not close the editor.
        assertFalse(editor.isFinishing)

        name.setText("新名字")
        save.performClick()
        TestSupport.waitUntil { editor.isFinishing }
        val stored = BackendServer.profileOf(phone)
        // Only the name reached the server; the other fields keep the server's values, not the
        // cached ones the editor showed.
        assertEquals(listOf("新名字", 0, "", "", 1), listOf("username", "gender", "birthday", "content", "isPublic").map { stored[it] })
        // The cached fields that were not sent stay as they were.
        assertEquals(1, kv.decodeInt("usersex", 0))
        assertEquals("旧签名", kv.decodeString("usersign", ""))
    }

    @Test
    fun afterRegisteringSaveNeedsAChangeAndDoneOpensTheGuide() {
        // Only the user is stored here and no home page runs, so the editor is started directly
        // with isFromLogReg 1.
        TestSupport.loggedIn("13600000003")
        val editor = TestSupport.start(EditProfileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditProfileActivity::class.java).putExtra("isFromLogReg", 1)).get()
        val rows = editor.findViewById<LinearLayout>(R.id.rv_addapp_tiny)!!
        TestSupport.waitUntil { rows.childCount > 0 }
        // the app list may come again (this entry asks for it twice when a token is stored): still one row an app
        val model = ViewModelProvider(AppContext.getInstance().viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(UserHomeViewModel::class.java)
        // The ViewModel lives in the application-wide store, so this is the same instance the
        // editor observes.
        val first = model.userHomeAllAppList.value
        model.getUserHomeAllApp()
        // A second fetch replaces the list value.
        TestSupport.waitUntil { model.userHomeAllAppList.value !== first }
        // The row count still equals the list size, so the rows were not appended a second time.
        assertEquals(first!!.size, rows.childCount)
        editor.findViewById<View>(R.id.editprofile_save)!!.performClick()
        // The lower save button refuses until the profile has been uploaded.
        assertEquals("请先上传个人资料", ShadowToast.getTextOfLatestToast())
        // The title-bar button leads on to the guide, passes isFromLogReg along and finishes the
        // editor.
        editor.findViewById<View>(R.id.titlebar_manage_title)!!.performClick()
        TestSupport.waitUntil { shadowOf(editor).peekNextStartedActivity() != null }
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(StudyToUseActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("isFromLogReg", 0))
        assertTrue(editor.isFinishing)
    }
}
