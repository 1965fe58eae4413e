/*
 * Rebuilds the rows of user apps whenever a new AllApp list arrives. Each row shows the app icon
 * and a name field, which is filled with the row's content when it is the user's own, or otherwise
 * shows a hint. Each field gets a focus listener that records its position and a text watcher that
 * compares edits against the same list. The activity's userTinyAppList holds the same AllApp
 * objects, so marks set by the watchers can later be found by scanning it.
 */
package com.obmerel.wootap.kotlin.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.AllApp

class UserTinyAppObserver(val activity: EditProfileActivity): Observer<List<AllApp>> {
    override fun onChanged(list: List<AllApp>) {
        //等数据获取后再刷新布局
        if (activity.isResume == 1){
            activity.hideDialog()
            // A list that comes again replaces the rows of the one before.
            activity.userTinyAppList.clear()
            activity.userTinyAppList.addAll(list)
            activity.findViewById<LinearLayout>(R.id.rv_addapp_tiny).removeAllViews()
            for (position in 0 until list.size){
                val tinyItem=View.inflate(activity, R.layout.item_addapp_tiny,null)
                val addappTinyIcon=tinyItem.findViewById<ImageView>(R.id.addapp_tiny_icon)

                Glide.with(activity)
                    .load(list[position].picture)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(addappTinyIcon)

                val addappTinyName=tinyItem.findViewById<EditText>(R.id.addapp_tiny_name)
                if (list[position].isOwn==1){
                    addappTinyName.setText(list[position].content)
                }else{
                    addappTinyName.hint=list[position].hint

                }
                addappTinyName.clearFocus()
                addappTinyName.onFocusChangeListener=UserTinyAppFocusListener(this,position)
                addappTinyName.addTextChangedListener(UserTinyAppTextWatcher(this,addappTinyName,list,position))

                // 添加到rv_addapp_tiny中
                val rvAddappTiny=activity.findViewById<LinearLayout>(R.id.rv_addapp_tiny)
                rvAddappTiny.addView(tinyItem)
            }
        }

    }
}
