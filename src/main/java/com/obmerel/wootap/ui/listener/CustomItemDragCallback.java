/*
 * ItemTouchHelper callback for a draggable list of UserHomeApp items that allows reordering only
 * while isCanDrag is 1. When enabled, a move is refused if either holder sits on an item whose
 * picture is the empty string, or if the two view types differ. Positions at or past the end of
 * the list skip the picture check. The allIndex counter is only stored here, changed through
 * addItem, removeItem and removeAll, and read by callers.
 */
package com.obmerel.wootap.ui.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.obmerel.wootap.bean.UserHomeApp;

import java.util.ArrayList;
import java.util.List;

public class CustomItemDragCallback extends ItemDragAndSwipeCallback {
    private int allIndex;
    /**
     * Drag switch. A value of 1 enables moves and the parent class's movement flags, and any other
     * value disables both. It starts disabled.
     */
    private int isCanDrag = 0;
    /**
     * Replaced by the constructor and by setImageItems. The caller's list is held by reference,
     * not copied, so later changes the caller makes to it are seen by onMove.
     */
    private List<UserHomeApp> imageItems = new ArrayList<>();

    public CustomItemDragCallback(BaseItemDraggableAdapter adapter,int thelasindex, List<UserHomeApp> list) {
        super(adapter);
        allIndex=thelasindex;
        imageItems=list;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (isCanDrag==1){
            if (source.getAdapterPosition() < imageItems.size()) {
                // An item with an empty picture can neither be dragged nor have another item
                // dropped onto it.
                if (imageItems.get(source.getAdapterPosition()).getPicture().equals("")) {
                    return false;
                }
            }
            if (target.getAdapterPosition() < imageItems.size()) {
                if (imageItems.get(target.getAdapterPosition()).getPicture().equals("")) {
                    return false;
                }
            }
            // Keeps moves within a single view type.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isCanDrag==1){
            return super.getMovementFlags(recyclerView, viewHolder);
        }else {
            // Each flag group is built with zero directions, so the combined result is 0 and
            // ItemTouchHelper starts neither a drag nor a swipe.
            return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, 0) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, 0) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, 0);
        }
    }

    /**
     * addItem and removeItem shift the counter by size in either direction, and nothing in this
     * class limits its range. removeAll sets it back to 0.
     */
    public void addItem(int size){
        allIndex=allIndex+size;
    }
    public void removeItem(int size){
        allIndex=allIndex-size;
    }
    public int getAllIndex(){
        return allIndex;
    }
    public void removeAll(){
        allIndex=0;
    }
    public List<UserHomeApp> getImageItems(){
        return imageItems;
    }
    public void setImageItems(List<UserHomeApp> list){
        imageItems=list;
    }
    public int getIsCanDrag() {
        return isCanDrag;
    }

    public void setIsCanDrag(int isCanDrag) {
        this.isCanDrag = isCanDrag;
    }
}
