/*
 * A side drawer menu on XPopup's DrawerPopupView. onCreate binds the rows of dialog_drawlayout,
 * shows the app version and gives each row its action. Most navigation rows close the drawer with
 * dismissWith and start their activity only after the dismiss completes. The language row opens an
 * OptionsPickerView built by initLanguageOptionsPicker. A pick there stores the locale through
 * MultiLanguages, clears the application ViewModelStore and restarts MainActivity. Log out
 * finishes the tracked activities, wipes the default MMKV store except the "userphone" key, and
 * opens the login screen.
 */
package com.obmerel.wootap.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.DrawerPopupView;
import com.tencent.mmkv.MMKV;
import com.obmerel.swem.kotlin.global.AppConfig;
import com.obmerel.wootap.R;
import com.obmerel.wootap.activity.web.CommonWebActivity;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.helper.ActivityStackManager;
import com.obmerel.wootap.kotlin.activity.EditProfileActivity;
import com.obmerel.wootap.kotlin.activity.FeedBackActivity;
import com.obmerel.wootap.kotlin.activity.LogRegActivity;
import com.obmerel.wootap.kotlin.activity.MainActivity;
import com.obmerel.wootap.kotlin.activity.NfcActiveActivity;
import com.obmerel.wootap.kotlin.activity.WooTapFriendActivity;

import java.util.ArrayList;
import java.util.Locale;

public class DrawlayouDialog extends DrawerPopupView {
    private Context mContext;
    private OptionsPickerView languageOptions;
    /**
     * Labels for the single picker wheel; their order is the index contract used by
     * onOptionsSelect and by the pos passed to initLanguageOptionsPicker.
     */
    private ArrayList<String> languageItems = new ArrayList<>();

    public DrawlayouDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        RelativeLayout closeLayout = findViewById(R.id.home_drawlayout_close);
        LinearLayout profileLayout = findViewById(R.id.home_drawlayout_selfcenter);
        LinearLayout friendLayout = findViewById(R.id.home_drawlayout_woofriend);
        LinearLayout active_nfcLayout = findViewById(R.id.home_drawlayout_active_nfc);
        LinearLayout buyNfcLayout = findViewById(R.id.home_drawlayout_buy_nfc);
        LinearLayout courseLayout = findViewById(R.id.home_drawlayout_course);

        LinearLayout languageLayout = findViewById(R.id.drawlayout_language);
        LinearLayout logOutLayout = findViewById(R.id.drawlayout_logout);
        LinearLayout feedbackLayout = findViewById(R.id.drawlayout_feedback);
        TextView versionName = findViewById(R.id.drawlayout_version);
        // Shows the version name that AppConfig reports, not a value from this layout.
        versionName.setText(AppConfig.INSTANCE.getVersionName());


        //选择语言
        languageItems.add("简体中文");
        // Index 1 maps to Locale.TRADITIONAL_CHINESE and index 2 to Locale.ENGLISH in
        // onOptionsSelect, so reordering these lines changes which language each label sets.
        languageItems.add("繁體中文");
        languageItems.add("English");

        // Sets where the picker starts: 0, 1 or 2 for the three listed Locale constants. Any
        // locale that equals none of them starts on 0.
        Locale currentLanguage = MultiLanguages.getAppLanguage();
        if(Locale.CHINESE.equals(currentLanguage)){
            initLanguageOptionsPicker(0);
        }else if (Locale.TRADITIONAL_CHINESE.equals(currentLanguage)){
            initLanguageOptionsPicker(1);
        }else if (Locale.ENGLISH.equals(currentLanguage)){
            initLanguageOptionsPicker(2);
        }else{
            initLanguageOptionsPicker(0);
        }
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissWith runs the Runnable after the drawer has closed, so the new activity
                // appears without the drawer animating over it.
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, EditProfileActivity.class));
                    }
                });
            }
        });
        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, WooTapFriendActivity.class));
                    }
                });
            }
        });
        active_nfcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, NfcActiveActivity.class));
                    }
                });
            }
        });
        buyNfcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", "https://store.example/"));
                    }
                });
            }
        });
        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", "https://vendor.example/site/activate-course"));
                    }
                });
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // languageOptions is set in onCreate by whichever branch runs. The picker is shown
                // first and then the drawer is dismissed, leaving the picker as the visible popup.
                if(languageOptions != null){
                    languageOptions.show();
                    dismiss();
                }
            }
        });

        logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log out runs without dismissing the drawer first. The stored phone is read
                // before clearAll and written back afterwards, so it survives and every other MMKV
                // key is removed; if the key was missing it is re-stored as "".
                ActivityStackManager.getInstance().finishAllActivities();
                MMKV mmkv = MMKV.defaultMMKV();
                String mob = mmkv.decodeString("userphone", "");
                mmkv.clearAll();
                mmkv.encode("userphone", mob);
                mContext.startActivity(new Intent(mContext, LogRegActivity.class));
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
                    }
                });
            }
        });
    }

    /**
     * Each call builds a fresh picker and replaces languageOptions; pos is the wheel index
     * selected when it opens.
     */
    private void initLanguageOptionsPicker(int pos) {//条件选择器初始化
        languageOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {//条件选择器
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {//条件的选中后回调
                // Index 0, 1 and 2 select the Locale handed to MultiLanguages.setAppLanguage. Any
                // other index sets nothing, but the steps below still run.
                if(options1 == 0){
                    boolean res = MultiLanguages.setAppLanguage(mContext, Locale.CHINA);
                    if(res){
                        ToastUtils.show("设置成功");
                    }else{
                        ToastUtils.show("设置成功");
                    }
                }else if(options1 == 1){
                    boolean res = MultiLanguages.setAppLanguage(mContext, Locale.TRADITIONAL_CHINESE);
                    if(res){
                        ToastUtils.show("设置成功");
                    }else{
                        ToastUtils.show("设置成功");
                    }
                }else if(options1 == 2){
                    boolean res = MultiLanguages.setAppLanguage(mContext, Locale.ENGLISH);
                    if(res){
                        ToastUtils.show("设置成功");
                    }else{
                        ToastUtils.show("设置成功");
                    }
                }

                // Rebuilding with options1 makes the picker open on the language just chosen.
                // Clearing the application ViewModelStore drops its held ViewModels, so screens
                // created after the restart build new ones under the new locale.
                initLanguageOptionsPicker(options1);
                AppContext.getInstance().getViewModelStore().clear();

                // mContext must be an Activity or this cast throws ClassCastException.
                // MainActivity is started with a fade transition and the current activity is
                // finished, so the UI is recreated in the new language.
                Activity activity = (Activity) mContext;
                activity.startActivity(new Intent(mContext, MainActivity.class));
                activity.overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_out);
                activity.finish();
            }
        })
                .setTitleText("设置语言")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(pos)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.parseColor("#FFF5F5F5"))
                .setTitleColor(Color.parseColor("#FF030303"))
                .setCancelColor(Color.parseColor("#FF1283FE"))
                .setSubmitColor(Color.parseColor("#FF1283FE"))
                .isRestoreItem(true)
                .setOutSideColor(0x50000000)
                .build();

        //添加数据源
        languageOptions.setPicker(languageItems);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_drawlayout;
    }
}
