package com.obmerel.wootap

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmerel.wootap.bean.WooTapFriend
import com.obmerel.wootap.kotlin.activity.MainActivity
import com.obmerel.wootap.kotlin.activity.TargetHomeActivity
import com.obmerel.wootap.kotlin.activity.WooTapFriendActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My friends tab: pages of 12, load more, pull to refresh, a friend's page, removal. */
@RunWith(RobolectricTestRunner::class)
class FriendsTest : ScreenTest() {

    private lateinit var main: MainActivity
    private lateinit var tab: Fragment

    /** Me with [count] friends (made in order, so the last made shows first), on the friends tab. */
    private fun openTab(phone: String, count: Int, first: Int): List<Int> {
        main = homeWithToken(phone)
        val ids = (0 until count).map { BackendServer.addUser("136000%05d".format(first + it), "碰友$it") }
        ids.forEach { BackendServer.addFriend(phone, it) }
        main.findViewById<View>(R.id.main_bottom_three)!!.performClick()
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentByTag("2")?.view != null }
        tab = main.supportFragmentManager.findFragmentByTag("2")!!
        TestSupport.waitUntil { title() == "碰友（$count）" }
        return ids
    }

    private fun title() = tab.requireView().findViewById<TextView>(R.id.titlebar_title).text.toString()
    private fun srl() = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_wootap_friend)
    private fun list() = tab.requireView().findViewById<RecyclerView>(R.id.rv_wootap_friend)
    @Suppress("UNCHECKED_CAST")
    private fun rows() = (list().adapter as BaseQuickAdapter<WooTapFriend.ListBean, *>).data.map { it.username }

    private fun scrollToEnd() {
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        TestSupport.idleFor(100)
    }

    /**
     * A finger drags the list down and lets go. Robolectric runs the spinner's animation but never
     * tells the spinner view that it ended (only drawing does), so the test does: that starts the refresh.
     */
    private fun pullDown() {
        val srl = srl()
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = srl.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 20f)
        for (y in 1..12) touch(MotionEvent.ACTION_MOVE, 20f + y * 50)
        touch(MotionEvent.ACTION_UP, 620f)
        assertTrue(srl.isRefreshing)
        TestSupport.idleFor(500)
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
            .invoke((0 until srl.childCount).map { srl.getChildAt(it) }.first { it !is RecyclerView })
    }

    @Test
    fun pagesRefreshesOpensAndRemovesAFriend() {
        val phone = "13600000101"
        val ids = openTab(phone, 13, 201)
        assertEquals((12 downTo 1).map { "碰友$it" }, rows())
        scrollToEnd()
        TestSupport.waitUntil { rows().size == 13 }
        assertEquals("碰友0", rows().last())

        // a new friend appears on top after a pull to refresh, which starts again at page 1
        BackendServer.addFriend(phone, BackendServer.addUser("13600000300", "新碰友"))
        list().scrollToPosition(0)
        TestSupport.idleFor(100)
        pullDown()
        TestSupport.waitUntil { title() == "碰友（14）" && !srl().isRefreshing }
        assertEquals(listOf("新碰友") + (12 downTo 2).map { "碰友$it" }, rows())

        // tap the second row: that friend's page; removing them there drops them from my list
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val page = TestSupport.next(main) as TargetHomeActivity
        TestSupport.waitUntil { page.userhome_name?.text.toString() == "碰友12" }
        page.findViewById<View>(R.id.titlebar_manage)!!.performClick()
        shownText(page, "删除朋友")!!.performClick()
        TestSupport.waitUntil { page.isFinishing }
        assertFalse(BackendServer.friendsOf(phone).contains(ids[12]))
        assertEquals("碰友（13）", title())
        assertFalse(rows().contains("碰友12"))
    }

    @Test
    fun lastPageEndsLoadingMore() {
        openTab("13600000102", 12, 401)
        scrollToEnd()
        TestSupport.idleFor(500)
        assertEquals(1, (tab as WooTapFriendActivity).page)
        assertEquals(12, rows().size)
    }

    @Test
    fun noFriendsShowsTheEmptyView() {
        openTab("13600000103", 0, 0)
        assertEquals(0, rows().size)
        assertNotNull(shownText(main, "还没有碰友哦，碰一碰认识新朋友吧"))
    }
}
