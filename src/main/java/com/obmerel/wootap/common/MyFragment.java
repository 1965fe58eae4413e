/*
 * Gives each fragment the same start-up order as the screens. It routes the loading dialog and
 * status bar through the hosting MyActivity, which it holds only between onAttach and onDetach.
 */
package com.obmerel.wootap.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.obmerel.wootap.action.ToastAction;

/**
 * Base of the app's fragments: inflates the layout, then runs initView and initData.
 */
public abstract class MyFragment<A extends MyActivity> extends Fragment implements ToastAction {

    private A mActivity;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked because A is erased. A host of another class is not caught here,
        // only where a caller uses it as A.
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Runs each time the view is created, so both run again whenever the fragment's view is
        // rebuilt, for example after returning from the back stack.
        initData();
    }

    public A getAttachActivity() {
        return mActivity;
    }

    /**
     * The status bar settings of the hosting screen.
     */
    public ImmersionBar getStatusBarConfig() {
        // Only valid while attached, since it reads the host.
        return mActivity.getStatusBarConfig();
    }

    public void showDialog() {
        // A detached fragment skips the call. The host's count stays matched only if showDialog
        // and hideDialog both happen while attached.
        if (mActivity != null) {
            mActivity.showDialog();
        }
    }

    public void hideDialog() {
        if (mActivity != null) {
            mActivity.hideDialog();
        }
    }

    /**
     * Key events the hosting screen hands on; true when consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
