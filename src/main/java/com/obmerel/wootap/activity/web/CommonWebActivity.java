/*
 * Hosts a single web page fragment filling the screen: onCreate inflates the layout, styles the
 * status and navigation bars white with dark icons, then adds an AgentWebFragment built from the
 * launching intent's url extra. Key presses go to that fragment first. On some Android versions
 * the night-mode flags are stripped from the configuration, so the screen stays in day mode.
 */
package com.obmerel.wootap.activity.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.obmerel.wootap.R;
import com.obmerel.wootap.ui.WebView.AgentWebFragment;

public class CommonWebActivity extends AppCompatActivity {

    public static final String TYPE_KEY = "type_key";

    private FrameLayout mFrameLayout;
    protected ImmersionBar mImmersionBar;

    private FragmentManager mFragmentManager;

    private AgentWebFragment mAgentWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_web);

        mFrameLayout = findViewById(R.id.web_container_framelayout);

        // The container must be found before this, because titleBarMarginTop pushes it below the
        // status bar; the chained settings take effect at init.
        mImmersionBar = ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(android.R.color.white);
        //解决状态栏与Framlayout重叠
        mImmersionBar.titleBarMarginTop(mFrameLayout);
        mImmersionBar.init();

        //关于Fragment在 activity的走向
        mFragmentManager = getSupportFragmentManager();
        // The manager is fetched first because openFragment begins its transaction on it.
        openFragment();
    }

    private void openFragment() {
        Bundle bundle = new Bundle();
        // Passes the intent's url extra on under url_key; a missing extra is stored as null.
        bundle.putString("url_key",getIntent().getStringExtra("url"));
        mAgentWebFragment = AgentWebFragment.getInstance(bundle);
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Added into the container view with the class name as tag; commit schedules the
        // transaction rather than running it immediately.
        mFragmentTransaction.add(R.id.web_container_framelayout,mAgentWebFragment,AgentWebFragment.class.getName());
        mFragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The fragment decides first: a true from onFragmentKeyDown consumes the key, otherwise,
        // or while no fragment exists yet, the activity's default handling runs.
        if (mAgentWebFragment != null) {
            if (mAgentWebFragment.onFragmentKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {  //这里重写了applyOverrideConfiguration方法
        // Applies only on API 21 through 24, that is from LOLLIPOP up to but not including N_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Clearing the mask sets the night bits to zero, UI_MODE_NIGHT_UNDEFINED, so a value
            // such as UI_MODE_NIGHT_YES is dropped before super applies the configuration.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;  //清除夜间模式标志位
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
