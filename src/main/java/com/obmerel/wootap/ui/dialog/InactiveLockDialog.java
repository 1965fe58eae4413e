/*
 * A centered popup from dialog_inactive_lock with two action rows and a close icon. Each action
 * row dismisses the dialog and then starts its guide activity from the stored Context; the close
 * icon only dismisses.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obmerel.wootap.R;
import com.obmerel.wootap.kotlin.activity.ActiveNfcGuideActivity;
import com.obmerel.wootap.kotlin.activity.BuyGuideActivity;

public class InactiveLockDialog extends CenterPopupView {
    /**
     * Used to start activities without FLAG_ACTIVITY_NEW_TASK, so it is expected to be an Activity
     * context.
     */
    private Context mContext;

    public InactiveLockDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_inactive_lock;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView activeNfc = findViewById(R.id.active_nfc);
        LinearLayout buyGuide = findViewById(R.id.buy_guide);
        ImageView lockCancel = findViewById(R.id.lock_cancel);

        activeNfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is called and startActivity follows at once, without waiting for the
                // dismiss animation as dismissWith would.
                dismiss();
                mContext.startActivity(new Intent(mContext, ActiveNfcGuideActivity.class));
            }
        });

        buyGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mContext.startActivity(new Intent(mContext, BuyGuideActivity.class));

            }
        });

        lockCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }
}
