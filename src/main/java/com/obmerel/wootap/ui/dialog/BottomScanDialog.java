/*
 * Bottom popup for a scan prompt whose views are public so the caller can change its text and
 * icon; the cancel button dismisses it.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obmerel.wootap.R;

public class BottomScanDialog extends BottomPopupView {
    public BottomScanDialog(Context mContext) {
        super(mContext);

    }

    /**
     * These fields stay null until onCreate finds them, so callers must wait until the popup has
     * been created.
     */
    public TextView bottomscan_ready;
    public ImageView bottomscan_icon;
    public TextView bottomscan_subtip;
    public TextView cancel_btn;


    @Override
    protected void onCreate() {
        super.onCreate();
        bottomscan_ready = findViewById(R.id.bottomscan_ready);
        bottomscan_icon = findViewById(R.id.bottomscan_icon);
        bottomscan_subtip = findViewById(R.id.bottomscan_subtip);
        cancel_btn = findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_bottomscan;
    }
}
