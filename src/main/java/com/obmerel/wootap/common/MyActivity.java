/*
 * Gives each screen the same start-up order, one loading dialog shared by its requests, and
 * keyboard and key helpers. showDialog and hideDialog share a count of pending requests. Each
 * showDialog therefore needs one matching hideDialog, and the dialog closes only when the count
 * returns to zero. Key presses reach visible MyFragment children before the screen handles them.
 */
package com.obmerel.wootap.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseDialog;
import com.hjq.language.MultiLanguages;
import com.obmerel.wootap.action.SwipeAction;
import com.obmerel.wootap.action.ToastAction;
import com.obmerel.wootap.ui.dialog.WaitDialog;

/**
 * Base of the app's screens: sets the layout, then runs initView and, unless initView finished
 * the screen, initData.
 */
public abstract class MyActivity extends AppCompatActivity
        implements ToastAction, SwipeAction, View.OnClickListener {

    private ImmersionBar mImmersionBar;
    private BaseDialog mDialog;
    /** Pending requests that showed the loading dialog. */
    private int mDialogTotal;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        // If initView called finish(), initData is skipped so no loading starts for a closing
        // screen.
        if (!isFinishing()) {
            initData();
        }
    }

    public Context getContext() {
        return this;
    }

    public MyActivity getActivity() {
        return this;
    }

    /**
     * The status bar settings of this screen; callers finish them with init().
     */
    public ImmersionBar getStatusBarConfig() {
        // Built once and kept, so later calls adjust the same settings, starting from dark status
        // bar text.
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        }
        return mImmersionBar;
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Each id must be in the current layout, or findViewById returns null and this throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the loading dialog after 300 ms if a request is still pending then.
     */
    public void showDialog() {
        // Counted at once but shown late. A request ending after 200 ms raises the count to 1 and
        // back to 0 before the check, so the dialog never appears.
        mDialogTotal++;
        getWindow().getDecorView().postDelayed(() -> {
            // The check also stops for a screen that is finishing or destroyed, so no dialog is
            // shown over a screen on its way out.
            if (mDialogTotal <= 0 || isFinishing() || isDestroyed()) {
                return;
            }
            if (mDialog == null) {
                // Made on first need and reused. It cannot be cancelled, so it stays until the
                // count reaches zero or the screen is destroyed.
                mDialog = new WaitDialog.Builder(this)
                        .setCancelable(false)
                        .create();
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }, 300);
    }

    /**
     * Closes the loading dialog when the last pending request ends.
     */
    public void hideDialog() {
        // Kept at zero or above, so an extra hideDialog cannot make the next showDialog's check
        // see zero.
        if (mDialogTotal > 0) {
            mDialogTotal--;
        }
        if (mDialogTotal == 0 && mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }
    }

    public void showSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Visible fragments get the key first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first visible MyFragment that returns true consumes the key; otherwise the default
        // handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment && fragment.isVisible()
                    && ((MyFragment<?>) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Dropped after dismissing, so the destroyed screen holds no dialog. A showDialog check
        // still pending stops at isDestroyed.
        mDialog = null;
        super.onDestroy();
    }
}
