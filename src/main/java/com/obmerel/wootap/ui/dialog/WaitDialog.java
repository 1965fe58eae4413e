/*
 * Builds a BaseDialog whose only content is a platform ProgressBar padded by 24dp on every side.
 * The outer class only holds Builder and cannot be created. The builder keeps the context and the
 * cancelable flag until create(). The back key follows setCancelable, which defaults to true,
 * while a touch outside never dismisses the dialog.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import com.hjq.base.BaseDialog;

/**
 * The loading dialog: a spinning progress indicator.
 */
public final class WaitDialog {

    private WaitDialog() {
    }

    public static final class Builder {
        private final Context mContext;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(mContext);
            ProgressBar progressBar = new ProgressBar(mContext);
            // 24dp in pixels, e.g. 72 at density 3.
            int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
            progressBar.setPadding(padding, padding, padding, padding);
            dialog.setContentView(progressBar);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
