/*
 * Robolectric test of the feedback screen. Submitting empty text shows a hint first. Then text, a
 * phone number and four pictures chosen at once are filled in, and the picture viewer is opened
 * from two cells. Finally the submission is compared with what the fake backend received, pictures
 * byte for byte.
 */
package com.obmerel.wootap

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.NfcSupport.signedIn
import com.obmerel.wootap.NfcSupport.text
import com.obmerel.wootap.kotlin.activity.FeedBackActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Feedback text, phone and photos reach users/saveUserFeedback; no text gives the hint. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall screen: every picture cell laid out
class FeedBackTest : ScreenTest() {

    /**
     * Writes a 40x30 PNG to a new temp file; each call gives a distinct file.
     */
    private fun photo(): File = File.createTempFile("photo", ".png").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun textPhoneAndPhotosAreSent() {
        val id = signedIn("13500000041")
        // Granted before any cell is tapped, since tapping leads to picking pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val screen = TestSupport.start(FeedBackActivity::class.java).get()
        click(screen, R.id.titlebar_manage_title)
        // Submitting without text shows this hint, and the screen stays open for the fill-in
        // below.
        assertEquals("请先输入您的意见或建议", ShadowToast.getTextOfLatestToast())

        screen.findViewById<EditText>(R.id.advice_text)!!.setText("希望加上夜间模式")
        screen.findViewById<EditText>(R.id.user_phone)!!.setText("13500000041")
        val photos = List(4) { photo() }
        val cells = screen.findViewById<RecyclerView>(R.id.rv_advice)!!
        // Taps the picture inside the cell at that adapter position. The cell must be laid out,
        // which the tall screen qualifier ensures.
        fun tapCell(position: Int) = cells.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_fabupic).performClick()
        tapCell(0)
        // The four files go back as one multi-item ClipData, as a multiple-selection picker
        // returns them.
        val chosen = ClipData.newRawUri(null, Uri.fromFile(photos[0])).apply { photos.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, Intent().apply { clipData = chosen })
        // The counter reads chosen/maximum, so all four slots are filled.
        assertEquals("4/4", text(screen, R.id.advice_picnum))
        // with four there is no add cell: the last cell, like any other, opens all four pictures at itself
        fun pager(v: View): ViewPager? = v as? ViewPager ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { pager(g.getChildAt(it)) } }
        for (position in listOf(3, 0)) {
            // Idles between taps so the previous viewer's dismissal settles first.
            TestSupport.idleFor(50)
            tapCell(position)
            val viewer = ShadowDialog.getLatestDialog()
            val shown = pager(viewer.window!!.decorView)!!
            // The pager holds all four pictures and starts at the tapped cell, e.g. item 3 for the
            // last cell.
            assertEquals(4 to position, shown.adapter!!.count to shown.currentItem)
            viewer.dismiss()
        }

        click(screen, R.id.titlebar_manage_title)
        TestSupport.waitUntil { screen.isFinishing }
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast())
        // Takes the last feedback from this user, so entries left by other tests do not match.
        val sent = BackendServer.feedback().last { it.userId == id }
        assertEquals("希望加上夜间模式" to "13500000041", sent.content to sent.cellphone)
        // The bytes are compared as lists, because arrays compare by identity.
        assertEquals(photos.map { it.readBytes().toList() }, sent.pictures.map { it.toList() })
    }
}
