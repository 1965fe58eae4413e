/*
 * Converts between dp and px, keeps a button clear of the soft keyboard, and reports the decor
 * view's size. The three keyboard helpers share one pattern. Each one registers a global-layout
 * listener on root's ViewTreeObserver. On every layout pass, the listener compares the decor view
 * height with the window's visible frame to decide whether the keyboard is up. If it is up, the
 * listener scrolls root until the button's bottom clears the frame. The listener removes itself
 * once the button is already above the frame. Its captured treeObserver and listener variables are
 * shared with the code that registers it.
 */
package com.obmerel.swem.kotlin.utils.screen

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

class ScreenUtil {
    companion object {
        /**
         * 将 dp 转换为 px，用于在代码中设置视图尺寸。
         */
        fun dpToPx(mAc: Context, dp: Int): Int {
            // The value is rounded to the nearest pixel, so 3 dp at density 1.5 gives 4.5, which
            // becomes 5.
            return (dp * mAc.resources.displayMetrics.density).roundToInt()
        }

        /**
         * 将像素单位转换为设备独立像素
         */
        fun px2dp(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds non-negative input half-up, so 45 px at density
            // 2.0 gives 22.5 + 0.5 = 23. Negative results are truncated toward zero instead.
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * 按钮虚拟超出键盘显示
         */
        fun buttonBeyondKeyboardLayout(mAc: Activity, root: View, button: View) {
            // Both variables are captured and reassigned by the listener object below, so they
            // live as long as it stays registered.
            var treeObserver: ViewTreeObserver? = null
            var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
            listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val screenRect = Rect()
                    mAc.window.decorView.getWindowVisibleDisplayFrame(screenRect)
                    // The keyboard counts as shown when more than a third of the decor height lies
                    // below the visible frame. For example, a height of 2400 with a frame bottom
                    // of 1400 hides 1000 px, which is more than 800.
                    if (mAc.window.decorView.height - screenRect.bottom > mAc.window.decorView.height / 3) {
                        val loc = IntArray(2)
                        button!!.getLocationInWindow(loc)
                        // This is the button's bottom edge in window coordinates, the same space
                        // as screenRect.
                        val editLocBt = loc[1] + button!!.height

                        // The button is already fully above the keyboard, so there is no need to
                        // scroll. After removal, later layout passes no longer scroll root or
                        // reset it to 0.
                        if (screenRect.bottom > editLocBt) {
                            if (listener != null) {
                                // Asked again here: an observer taken before root was attached
                                // has since been merged into the window's and is no longer alive.
                                // A ViewTreeObserver that is no longer alive throws on removal, so
                                // removal is only tried on a live one.
                                treeObserver = root.viewTreeObserver
                                if (treeObserver!!.isAlive) {
                                    treeObserver!!.removeOnGlobalLayoutListener(this)
                                }

                            }
                            // Nulling the reference makes the guard above skip removal if this
                            // object is invoked again.
                            listener = null
                            return
                        }

                        // The overlap plus a 20 dp margin. At density 2, a bottom of 1500 against
                        // a frame bottom of 1400 gives 100 + 40 = 140 px. scrollTo sets an
                        // absolute offset, so repeating it with the same numbers does not add up.
                        val scrollHeight = editLocBt - screenRect.bottom + dpToPx(mAc, 20)
                        root!!.scrollTo(0, scrollHeight)

                    } else {
                        // The keyboard is treated as hidden here. The listener stays registered
                        // and clears any scroll.
                        root!!.scrollTo(0, 0)
                    }
                }
            }
            // The observer is kept for the listener, which takes root's current one again before
            // removing itself.
            treeObserver = root!!.viewTreeObserver
            treeObserver?.addOnGlobalLayoutListener(listener)
        }

        /**
         * 键盘弹出时按高度差额外滚动根视图
         */
        fun buttonBeyondKeyboardLayoutByRec(mAc: Activity, root: View, button: View) {
            var treeObserver: ViewTreeObserver? = null
            var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
            listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val screenRect = Rect()
                    mAc.window.decorView.getWindowVisibleDisplayFrame(screenRect)
                    if (mAc.window.decorView.height - screenRect.bottom > mAc.window.decorView.height / 3) {
                        val loc = IntArray(2)
                        button!!.getLocationInWindow(loc)
                        val editLocBt = loc[1] + button!!.height
                        if (screenRect.bottom > editLocBt) {
                            if (listener != null) {
                                treeObserver = root.viewTreeObserver
                                if (treeObserver!!.isAlive) {
                                    treeObserver!!.removeOnGlobalLayoutListener(this)
                                }
                            }
                            listener = null
                            return
                        }

                        val scrollHeight = editLocBt - screenRect.bottom + dpToPx(mAc, 20)
                        // scrollBy is relative, so each pass that still finds the button covered
                        // adds the overlap plus 100 dp in total. At density 2, a 100 px overlap
                        // adds 100 + 40 + 160 = 300 px.
                        root!!.scrollBy(0, scrollHeight + dpToPx(mAc, 80))
                    } else {
                        root!!.scrollTo(0, 0)
                    }
                }
            }
            treeObserver = root!!.viewTreeObserver
            treeObserver?.addOnGlobalLayoutListener(listener)
        }


        /**
         * 同 buttonBeyondKeyboardLayout，键盘弹出时隐藏 hideView，收起后按 hideTime 决定是否显示
         */
        fun buttonBeyondKeyboardLayoutAdd(
            mAc: Activity,
            root: View,
            button: View,
            hideView: View,
            hideTime: Int
        ) {
            var treeObserver: ViewTreeObserver? = null
            var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
            listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val screenRect = Rect()
                    mAc.window.decorView.getWindowVisibleDisplayFrame(screenRect)
                    if (mAc.window.decorView.height - screenRect.bottom > mAc.window.decorView.height / 3) {
                        val loc = IntArray(2)
                        button!!.getLocationInWindow(loc)
                        val editLocBt = loc[1] + button!!.height
                        if (screenRect.bottom > editLocBt) {
                            if (listener != null) {
                                treeObserver = root.viewTreeObserver
                                if (treeObserver!!.isAlive) {
                                    treeObserver!!.removeOnGlobalLayoutListener(this)
                                }
                            }
                            listener = null
                            // Once removed, the listener no longer runs, so hideView stays gone
                            // unless other code changes it.
                            hideView.visibility = View.GONE
                            return
                        }
                        val scrollHeight = editLocBt - screenRect.bottom + dpToPx(mAc, 20)
                        root!!.scrollTo(0, scrollHeight)
                        hideView.visibility = View.GONE
                    } else {
                        root!!.scrollTo(0, 0)
                        // With the keyboard hidden, a hideTime of 1 keeps hideView gone, and any
                        // other value shows it.
                        if (hideTime == 1) {
                            hideView.visibility = View.GONE
                        } else {
                            hideView.visibility = View.VISIBLE
                        }
                    }
                }
            }
            treeObserver = root!!.viewTreeObserver
            treeObserver?.addOnGlobalLayoutListener(listener)
        }

        /**
         * 获得屏幕宽度
         */

        fun getScreenWidth(mAc: Activity): Int {
            val screenRect = Rect()
            mAc!!.window.decorView.getWindowVisibleDisplayFrame(screenRect)
            // The decor view's width is 0 until it has been laid out.
            return mAc!!.window.decorView.width
        }

        /**
         * 获得屏幕高度
         */

        fun getScreenHeight(mAc: Activity): Int {
            val screenRect = Rect()
            mAc!!.window.decorView.getWindowVisibleDisplayFrame(screenRect)
            // This is the full decor height, which is not reduced by the keyboard or by the
            // visible frame computed above.
            return mAc!!.window.decorView.height
        }
    }

}
