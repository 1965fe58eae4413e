/*
 * A fragment that shows the user's friends as a paged list with pull-to-refresh and load-more, and
 * opens a friend's home screen when a row is tapped. initView registers with EventBus, then wires
 * the view-model observer, the adapter and the refresh listener. initData shows a dialog and
 * requests the current page, so it relies on initView having set userHomeViewModel first. The
 * shared `page` field tells the observer whether a response replaces the list or is appended to
 * it.
 */
package com.obmerel.wootap.kotlin.activity

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.adapter.WooTapFriendAdapter
import com.obmerel.wootap.bean.WooTapFriend
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.common.MyFragment
import com.obmerel.wootap.event.RefreshFriendList
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import kotlinx.android.synthetic.main.activity_wootap_friend.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的碰友
 */
 class WooTapFriendActivity : MyFragment<MyActivity>() {
    private lateinit var userHomeViewModel: UserHomeViewModel
    private var  wooTapFriendAdapter: WooTapFriendAdapter?=null
    /**
     * Current page number. It is shared by the observer, load-more and refresh, and starts at 1.
     */
    var  page=1
    /**
     * Friend total from the last response, decremented locally when a friend is removed through an
     * event.
     */
    var  currFriNum=0
    override fun getLayoutId(): Int {
        return R.layout.activity_wootap_friend
    }


    override fun initView() {
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        statusBarConfig.titleBarMarginTop(titlebar_parent).init()
        titlebar_back.visibility=View.GONE
        titlebar_title.text="碰友"

        userHomeViewModel = ViewModelProviders.of(this).get(UserHomeViewModel::class.java)
        // Every response arrives here, whether it came from initData, refresh or load-more.
        userHomeViewModel.getWooTapFriendsList().observe(this, Observer<WooTapFriend> { friend ->
            hideDialog()
            if (srl_wootap_friend.isRefreshing) {
                srl_wootap_friend.isRefreshing = false
            }
            currFriNum=friend.total
            titlebar_title.text="碰友（"+currFriNum+"）"
            // Page 1 replaces the list, for example after a pull-to-refresh resets `page`; page 3
            // appends to what is already shown.
            if (page==1) {
                if (friend.list.isNotEmpty()) {
                    wooTapFriendAdapter?.setNewData(friend.list)
                } else {
                    // Clearing the data lets the empty layout show instead of stale rows.
                    wooTapFriendAdapter?.setNewData(null)
                    wooTapFriendAdapter?.setEmptyView(View.inflate(activity, R.layout.empty_wootapfriend, null))
                }
            } else {
                wooTapFriendAdapter?.addData(friend.list)
            }
            // While more pages exist, the load-more listener is set again and marked complete so
            // the next scroll can trigger it; otherwise loading is ended.
            if (friend.hasNextPage) {
                wooTapFriendAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                    override fun onLoadMoreRequested() {
                        // The page is incremented before the request so the response takes the
                        // append branch in the observer.
                        ++page
                        userHomeViewModel.getWooTapFriends(page)
                    }
                }, rv_wootap_friend)
                wooTapFriendAdapter?.loadMoreComplete()
            } else {
                wooTapFriendAdapter?.loadMoreEnd()
            }
        })

        wooTapFriendAdapter = WooTapFriendAdapter(R.layout.item_wootap_friend, null)
        rv_wootap_friend.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rv_wootap_friend.setHasFixedSize(true)
        rv_wootap_friend.setAdapter(wooTapFriendAdapter)
        wooTapFriendAdapter?.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        wooTapFriendAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val item = adapter.getItem(i) as WooTapFriend.ListBean
                if (item!=null) {
                    startActivity(Intent(attachActivity, TargetHomeActivity::class.java).putExtra("targetId",item.userId.toString()))
                }
            }
        })

        srl_wootap_friend.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 1 makes the next response replace the whole list.
                page=1
                userHomeViewModel.getWooTapFriends(page)
            }
        })



    }

    override fun initData() {
        showDialog()
        userHomeViewModel.getWooTapFriends(page)
    }

     @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refreshFriendList: RefreshFriendList) {
         // A linear search by userId removes only the first matching friend. The break stops the
         // loop right after removal, so shifted indices are never read. For example, with 10
         // friends and a match at index 2, the row is removed and the title shows 9.
         if (wooTapFriendAdapter?.data!=null){
             for (i in 0 until wooTapFriendAdapter!!.data.size) {
                 val userId = (wooTapFriendAdapter!!.data.get(i) as WooTapFriend.ListBean).userId
                 val targetId=refreshFriendList.targetId
                 if (userId==targetId){
                     wooTapFriendAdapter?.remove(i)
                     wooTapFriendAdapter?.notifyDataSetChanged()
                     currFriNum-=1
                     titlebar_title.text="碰友（"+currFriNum+"）"
                     break
                 }
             }
         }
     }

    override fun onDestroy() {
        super.onDestroy()
        // This unregisters the subscriber that initView registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
