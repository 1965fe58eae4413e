/*
 * Starts CommonWebActivity on a url and drives its more sheet, checking each choice by its effect:
 * the clipboard and a toast, an ACTION_VIEW intent for the url, and a reload count on the
 * WebView's shadow. all flattens the window's view tree, so the WebView and the more button are
 * found by type and by text.
 */
package com.obmerel.wootap

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.activity.web.CommonWebActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The web page loads its url; the more sheet copies the link, opens it outside, reloads. */
@RunWith(RobolectricTestRunner::class)
class WebTest : ScreenTest() {

    /**
     * Depth-first with the root first, over every view below view.
     */
    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun thePageLoadsAndTheMoreSheetCopiesOpensAndReloads() {
        val url = "https://cdn.example/web/UserAgreement.html"
        val app = RuntimeEnvironment.getApplication()
        val screen = TestSupport.start(CommonWebActivity::class.java, Intent(app, CommonWebActivity::class.java).putExtra("url", url)).get()
        val views = all(screen.window.decorView)
        val web = views.filterIsInstance<WebView>().single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The more button is the one TextView showing ···.
        val more = views.filterIsInstance<TextView>().single { it.text == "···" }

        // The sheet is opened again before each choice.
        more.performClick()
        click(screen, R.id.share_copylink)
        assertEquals(url, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())

        more.performClick()
        // The manage_setmark entry opens the url outside the app.
        click(screen, R.id.manage_setmark)
        val outside = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(url, outside.dataString)

        more.performClick()
        // The manage_avoidfri entry reloads the page once.
        click(screen, R.id.manage_avoidfri)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
