/*
 * Binds UserHomeApp entries to grid cells and limits item dragging to a single position. An entry
 * with an empty picture is shown as an add-link cell with the add icon, while others show their
 * own picture and name. An isEdit of 1 reveals the delete button, whose taps go to the adapter's
 * child click listener. setToggleDragOnLongPress replaces the base listeners that start drags.
 */
package com.obmerel.wootap.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmerel.wootap.R;
import com.obmerel.wootap.bean.UserHomeApp;

import java.util.List;

public class UserHomeJavaAppAdapter extends BaseItemDraggableAdapter<UserHomeApp, BaseViewHolder> {

    public UserHomeJavaAppAdapter(int layoutResId, @Nullable List<UserHomeApp> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserHomeApp item) {
        ImageView userapp_logo = helper.getView(R.id.userapp_logo);
        // getPicture must not return null, since equals is called on it.
        if (item.getPicture().equals("")) {
            // skipMemoryCache(false) keeps the memory cache in use, and DiskCacheStrategy.ALL
            // caches both the source and the transformed image.
            Glide.with(mContext).load(R.mipmap.icon_add_75).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(userapp_logo);
            helper.setText(R.id.userapp_name, "添加链接");
        } else {
            Glide.with(mContext).load(item.getPicture()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(userapp_logo);
            helper.setText(R.id.userapp_name, item.getName());
        }


        ImageView imageView = helper.getView(R.id.userapp_delete);
        // Any other isEdit value, including 0, hides the delete button.
        if (item.getIsEdit() == 1) {
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.GONE);
        }

        helper.addOnClickListener(R.id.userapp_delete);

    }

    /**
     * 这里重写实现 只允许位置为8的Item 拖拽
     */
    @Override
    public void setToggleDragOnLongPress(boolean toggleDragOnLongPress) {
        // Stored first because the touch listener rereads mDragOnLongPress on each event.
        mDragOnLongPress = toggleDragOnLongPress;
        if (mDragOnLongPress) {
            mOnToggleViewTouchListener = null;
            mOnToggleViewLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemTouchHelper != null && itemDragEnabled) {
                        // The holder comes from the view's tag; for example, a long press at
                        // position 3 does nothing, while at 8 it starts a drag.
                        if (getViewHolderPosition((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support)) == 8) {
                            mItemTouchHelper.startDrag((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support));

                        }
                    }
                    // Returns true even when no drag starts, so a long press on any item is
                    // consumed.
                    return true;
                }
            };

        } else {
            mOnToggleViewLongClickListener =null;
            mOnToggleViewTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a down event can start a drag, and it is consumed whenever it arrives;
                    // every other event falls through with false.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && !mDragOnLongPress) {
                        if (mItemTouchHelper != null && itemDragEnabled) {
                            if (getViewHolderPosition((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support)) == 8) {
                                mItemTouchHelper.startDrag((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support));
                            }
                        }
                        return true;
                    }
                    return false;
                }
            };
        }

    }
}
