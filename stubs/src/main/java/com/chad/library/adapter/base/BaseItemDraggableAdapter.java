// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseItemDraggableAdapter, holding only what the
// app calls: a toggle view in each row starts an ItemTouchHelper drag, and moving really reorders
// the data, reported to the OnItemDragListener.
package com.chad.library.adapter.base;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * Drag starts only from a toggle view, and the holder is found through the adapter's RecyclerView;
 * the library's swipe handling has nothing to match it here.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    protected int mToggleViewId;
    protected ItemTouchHelper mItemTouchHelper;
    protected boolean itemDragEnabled;
    protected boolean mDragOnLongPress = true;
    protected View.OnTouchListener mOnToggleViewTouchListener;
    protected View.OnLongClickListener mOnToggleViewLongClickListener;
    protected OnItemDragListener mOnItemDragListener;
    private int holderTagKey = -1;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        super.onBindViewHolder(holder, position);
        // A toggle id of 0 leaves every row undraggable here, whereas the library then uses the
        // whole row as the drag handle.
        if (holder.getItemViewType() != 0 || mItemTouchHelper == null || !itemDragEnabled || mToggleViewId == 0) return;
        View toggle = holder.getView(mToggleViewId);
        if (toggle == null) return;
        // Listeners that read the holder from the toggle view find it under the app's id
        // R.id.BaseQuickAdapter_viewholder_support.
        if (holderTagKey == -1) {
            // If the app defines no id with that name, this gives 0 and no tag is set; the library
            // defines that id in its own resources.
            holderTagKey = toggle.getResources().getIdentifier("BaseQuickAdapter_viewholder_support", "id", toggle.getContext().getPackageName());
        }
        if (holderTagKey != 0) toggle.setTag(holderTagKey, holder);
        if (mDragOnLongPress) toggle.setOnLongClickListener(mOnToggleViewLongClickListener);
        else toggle.setOnTouchListener(mOnToggleViewTouchListener);
    }

    public void enableDragItem(@NonNull ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        itemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
        mToggleViewId = toggleViewId;
        setToggleDragOnLongPress(dragOnLongPress);
    }

    /** A long press (true) or a touch (false) on the toggle view starts the drag. */
    public void setToggleDragOnLongPress(boolean longPress) {
        mDragOnLongPress = longPress;
        if (longPress) {
            mOnToggleViewTouchListener = null;
            mOnToggleViewLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startDrag(v);
                    return true;
                }
            };
        } else {
            mOnToggleViewLongClickListener = null;
            mOnToggleViewTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() != MotionEvent.ACTION_DOWN || mDragOnLongPress) return false;
                    startDrag(v);
                    return true;
                }
            };
        }
    }

    private void startDrag(View toggle) {
        if (mItemTouchHelper == null || !itemDragEnabled || mRecyclerView == null) return;
        // The library reads the holder from the toggle's tag, but this stub takes it from
        // mRecyclerView, so a drag does nothing until a RecyclerView is attached or passed to
        // setOnLoadMoreListener.
        RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(toggle);
        if (holder != null) mItemTouchHelper.startDrag(holder);
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        mOnItemDragListener = onItemDragListener;
    }

    /** Data position of the holder (its adapter position minus the header). */
    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() - getHeaderLayoutCount();
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemDragListener != null && itemDragEnabled) {
            mOnItemDragListener.onItemDragStart(viewHolder, getViewHolderPosition(viewHolder));
        }
    }

    /** Moves the dragged item to the target's place in the data and in the list. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) return;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(mData, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(mData, i, i - 1);
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        if (mOnItemDragListener != null && itemDragEnabled) {
            mOnItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemDragListener != null && itemDragEnabled) {
            mOnItemDragListener.onItemDragEnd(viewHolder, getViewHolderPosition(viewHolder));
        }
    }
}
