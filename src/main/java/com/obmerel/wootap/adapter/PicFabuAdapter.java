/*
 * Binds picture-path strings to grid cells, where an empty string stands for the add slot: it
 * shows an add icon and hides the delete control, while any other string is loaded by Glide with
 * the delete control shown.
 */
package com.obmerel.wootap.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmerel.wootap.R;

import java.util.List;

public class PicFabuAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {


    public PicFabuAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);

    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Both views report taps through the adapter's child click listener, so the host can tell
        // the image from the delete control by view id.
        helper.addOnClickListener(R.id.iv_fabupic).addOnClickListener(R.id.iv_delete);
        ImageView imageView = helper.getView(R.id.iv_fabupic);
        // Items must be non-null, since equals is called on them.
        if (!item.equals("")) {
            Glide.with(mContext).load(item).into(imageView);
        }else {
            imageView.setImageResource(R.mipmap.icon_add_80);
        }
        RelativeLayout relativeLayout = helper.getView(R.id.iv_delete);
        if (!item.equals("")) {
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            relativeLayout.setVisibility(View.GONE);
        }

    }
}
