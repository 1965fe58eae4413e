/*
 * Binds UserHomeApp rows in two states chosen per item by isEdit: edit rows jiggle and show a
 * delete button, others show a tap cover and may be grayed. Each bind replaces the attach-state
 * listener kept in the parent's tag, so the jiggle follows the row onto and off the window. Cover
 * touches drive a shrink and grow animation, long presses go to the OnItemManageListener, and
 * mode, which setMode can also change, decides graying.
 */
package com.obmerel.wootap.adapter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.UserHomeApp
import com.obmerel.wootap.kotlin.activity.UserHomeActivity
import com.obmerel.wootap.utils.MyLog

class UserHomeAppAdapter(layoutResId: Int, data: List<UserHomeApp>?, onItemManageListener: UserHomeActivity.OnItemManageListener?, private var mode: Int) : BaseItemDraggableAdapter<UserHomeApp, BaseViewHolder>(layoutResId, data) {


    private var onItemManageListener: UserHomeActivity.OnItemManageListener? = null

    /**
     * Created with the looper of the thread that constructs the adapter; the touch handler posts
     * its animations to it.
     */
    var mHandler: Handler = Handler()

    init {
        this.onItemManageListener = onItemManageListener
    }

    override fun convert(helper: BaseViewHolder, item: UserHomeApp) {
        val iv: ImageView = helper.getView(R.id.userapp_logo)
        val cl: ConstraintLayout = helper.getView(R.id.userapp_parent)
        val cover: View = helper.getView(R.id.userapp_cover)
        val covergray: View = helper.getView(R.id.userapp_covergray)
        // An empty picture marks the add-link slot: a bundled add icon and a fixed label replace
        // the item's own picture and name.
        if (item.picture == "") {
            Glide.with(mContext).load(R.mipmap.icon_add_120).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
            helper.setText(R.id.userapp_name, "添加链接")
        } else {
            Glide.with(mContext).load(item.picture).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
            helper.setText(R.id.userapp_name, item.name)
        }
        val delete: ImageView = helper.getView(R.id.userapp_delete)
        if (item.isEdit == 1) {
            //移除之前的监听器
            if (cl.tag != null) {
                // Each bind stores its listener in the tag, so the previous one is removed here;
                // otherwise every rebind would stack another.
                cl.removeOnAttachStateChangeListener(cl.tag as View.OnAttachStateChangeListener)
            }

            val tempListener = object : View.OnAttachStateChangeListener {//添加顶层界面加载到屏幕与从屏幕移除的监听器
                override fun onViewAttachedToWindow(p0: View?) {
                    // Swings between -4 and 4 degrees about the view's center, 100 ms per sweep,
                    // reversing forever until cleared.
                    val animation = RotateAnimation(
                            -4.0f, 4.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    animation.interpolator = LinearInterpolator()
                    animation.duration = 100
                    animation.repeatCount = Animation.INFINITE
                    animation.repeatMode = Animation.REVERSE
                    cl.startAnimation(animation)
                }

                override fun onViewDetachedFromWindow(p0: View?) {
                    cl.clearAnimation()
                }
            }

            // The listener fires on later attach events only, so the jiggle starts when cl is next
            // attached to a window.
            cl.addOnAttachStateChangeListener(tempListener)
            cl.tag = tempListener

            delete.visibility = View.VISIBLE
            cover.visibility = View.GONE
            covergray.visibility = View.GONE

        } else {
            delete.visibility = View.GONE
            cover.visibility = View.VISIBLE

            //移除之前的监听器
            if (cl.tag != null) {
                cl.removeOnAttachStateChangeListener(cl.tag as View.OnAttachStateChangeListener)
            }

            val tempListener = object : View.OnAttachStateChangeListener {//添加顶层界面加载到屏幕与从屏幕移除的监听器
                override fun onViewAttachedToWindow(p0: View?) {
                    cl.clearAnimation()
                }

                override fun onViewDetachedFromWindow(p0: View?) {
                }
            }

            cl.addOnAttachStateChangeListener(tempListener)
            cl.tag = tempListener

            // In mode 2 only adapter position 1 stays ungrayed, whatever the item's isGray value;
            // for example, position 0 or 3 is grayed.
            if (mode == 2) {
                if (helper.adapterPosition == 1) {
                    covergray.visibility = View.GONE
                } else {
                    covergray.visibility = View.VISIBLE
                }
            } else {
                if (item.isGray == 1) {
                    if (item.picture != "") {
                        covergray.visibility = View.VISIBLE
                    } else {
                        covergray.visibility = View.GONE
                    }
                } else {
                    covergray.visibility = View.GONE
                }
            }
        }

        helper.addOnClickListener(R.id.userapp_delete)
        helper.addOnClickListener(R.id.userapp_cover)
        // Returning true consumes the long press; with no listener it is still consumed and
        // nothing else happens.
        cover.setOnLongClickListener(object: View.OnLongClickListener{
            override fun onLongClick(p0: View?): Boolean {
                onItemManageListener?.onLongCLick()
                return true
            }
        })
        //参数的设置大小以及持续时间
        val holderStartX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.85f)
        val holderStartY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.85f)
        val animA = ObjectAnimator.ofPropertyValuesHolder(cl, holderStartX, holderStartY)
        animA.duration = 300
        animA.interpolator = LinearInterpolator()
        val holderEndX = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1.0f)
        val holderEndY = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1.0f)
        val animB = ObjectAnimator.ofPropertyValuesHolder(cl, holderEndX, holderEndY)
        animB.duration = 300
        animB.interpolator = LinearInterpolator()
        cover.setOnTouchListener(object: View.OnTouchListener {
            // Returning false leaves the event unconsumed, so the cover's click and long-click
            // handling still run.
            override fun onTouch(p0: View?, event: MotionEvent): Boolean {
                MyLog.print("userapp_cover setOnTouchListener:" + event.action)
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        // end() jumps the other animator to its final value first: on press animB
                        // ends at full size and animA shrinks; on release animA ends at 85% and
                        // animB grows back. Press and release are posted, but cancel runs at once.
                        mHandler.post { animA.end();animB.start() }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        mHandler.post { animB.end();animA.start() }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        animA.end()
                        animB.start()
                    }
                }
                return false
            }
        })
    }

    /**
     * Only rows bound after this call use the new mode; rows already shown keep their gray state
     * until rebound.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

}
