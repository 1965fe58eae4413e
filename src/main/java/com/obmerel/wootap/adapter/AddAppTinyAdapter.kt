/*
 * Binds each AllApp row to an icon and an editable name, and writes edits straight back into the
 * bound item. Each bind drops the row's previous TextWatcher, fills the field, then attaches a
 * fresh watcher, so the initial setText never marks the item changed. A focus listener records
 * which adapter position is being edited, and callers read it through getFocusPosi.
 */
package com.obmerel.wootap.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.AllApp

class AddAppTinyAdapter(layoutResId: Int, data: List<AllApp>?) : BaseItemDraggableAdapter<AllApp, BaseViewHolder>(layoutResId, data) {
    /**
     * Starts at 0, so before any field gains focus the first row is reported.
     */
    private var currFocusPosi = 0

    override fun convert(helper: BaseViewHolder, item: AllApp) {
        val iv: ImageView = helper.getView(R.id.addapp_tiny_icon)
        Glide.with(mContext).load(item.picture).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
        val et: EditText = helper.getView(R.id.addapp_tiny_name)
        // A recycled EditText still carries the watcher of its last bind; it goes first, so that
        // neither the text set below nor later edits reach the item that row showed before.
        (et.tag as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        if (item.isOwn == 1) {
            et.hint = "ddddd"
            et.setText(item.content)
        } else {
            et.setText("")
            et.hint = item.hint
        }
        et.clearFocus()
        et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    currFocusPosi = helper.adapterPosition
                }
            }
        }
        val watcher = object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Content is overwritten on each differing change, so isChanged reflects only the
            // latest edit: with content "ab", typing "abc" sets content to "abc" and isChanged to
            // 1, while a change event that leaves the text equal to content sets it to 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() != item.content) {
                    item.isChanged = 1
                    item.content = s.toString()
                } else {
                    item.isChanged = 0
                }
            }
        }
        et.tag = watcher
        et.addTextChangedListener(watcher)
    }

    fun getFocusPosi(): Int {
        return currFocusPosi
    }
}
