/*
 * Bottom popup where the user enters a link for one app and saves it. onCreate shows the icon,
 * name, tip and either the existing content or the hint, and restyles the save button as the text
 * turns blank or non-blank. Saving disables the button and calls addUserApp, which shows a delayed
 * wait dialog and posts the link; on code 2000 it publishes a RefreshAppOwnStatus through the
 * shared UserHomeViewModel, calls SaveCallBack, dismisses and posts ResumeToMain on EventBus.
 * showDialog and hideDialog share the mDialogTotal counter.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.obmerel.wootap.R;
import com.obmerel.wootap.bean.HttpNoData;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.event.RefreshAppOwnStatus;
import com.obmerel.wootap.event.ResumeToMain;
import com.obmerel.wootap.http.BaseObserver;
import com.obmerel.wootap.http.RetrofitClient;
import com.obmerel.wootap.viewmodel.UserHomeViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class BottomAddAppInputDialog extends BottomPopupView {
    private Context mContext;
    private int appId = 0;
    private String icon = "";
    private String name = "";
    private String hint = "";
    private String content = "";
    private String tip = "";
    private TextView addappinput_save;
    private UserHomeViewModel userHomeViewModel;
    private BaseDialog mDialog;
    /**
     * Count of showDialog calls not yet matched by hideDialog; the wait dialog is shown only while
     * it is above zero.
     */
    private int mDialogTotal;
    private SaveCallBack saveCallBack;

    public BottomAddAppInputDialog(Context mContext, int appId, String icon, String name, String hint, String content, String tip, SaveCallBack saveCallBack) {
        super(mContext);
        this.mContext = mContext;
        this.appId = appId;
        this.icon = icon;
        this.name = name;
        this.hint = hint;
        this.content = content;
        this.tip = tip;
        this.saveCallBack = saveCallBack;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The same application-scoped ViewModel that BottomAddAppDialog observes, so both popups
        // share one LiveData.
        userHomeViewModel = new ViewModelProvider(AppContext.getInstance().getViewModelStore(), new ViewModelProvider.NewInstanceFactory()).get(UserHomeViewModel.class);

        View vCancel = findViewById(R.id.addapp_cancel);
        ImageView addappinput_icon = findViewById(R.id.addappinput_icon);
        Glide.with(mContext).load(icon).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(addappinput_icon);
        TextView addappinput_title = findViewById(R.id.addappinput_title);
        addappinput_title.setText(name);
        EditText addappinput_url = findViewById(R.id.addappinput_url);
        addappinput_save = findViewById(R.id.addappinput_save);

        // The styling is set directly here because the TextWatcher is attached below, so this
        // setText does not trigger it.
        if (!content.equals("")) {
            addappinput_url.setText(content);
            addappinput_url.setSelection(content.length());
            addappinput_save.setBackgroundResource(R.drawable.bg_login_avaiable);
            addappinput_save.setTextColor(Color.parseColor("#FAFAFC"));
        } else {
            addappinput_url.setHint(hint);
            addappinput_save.setBackgroundResource(R.drawable.bg_login_btn);
            addappinput_save.setTextColor(Color.parseColor("#525865"));
        }
        TextView addappinput_tip = findViewById(R.id.addappinput_tip);
        addappinput_tip.setText(tip);

        addappinput_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the look follows the text; the click handler checks the trimmed text again,
                // so whitespace alone never sends a request.
                if (charSequence.toString().trim().length() > 0) {
                    addappinput_save.setBackgroundResource(R.drawable.bg_login_avaiable);
                    addappinput_save.setTextColor(Color.parseColor("#FAFAFC"));
                } else {
                    addappinput_save.setBackgroundResource(R.drawable.bg_login_btn);
                    addappinput_save.setTextColor(Color.parseColor("#525865"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        vCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addappinput_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addappinput_url.getText().toString().trim().length() > 0) {
                    // The button stays disabled until the request finishes, so repeated taps
                    // cannot send duplicates; the untrimmed text is what gets sent.
                    addappinput_save.setEnabled(false);
                    addUserApp(appId, addappinput_url.getText().toString());
                }

            }
        });

    }


    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Waits 300 ms before showing: if the request returns first, hideDialog has already brought
     * the counter to 0 and nothing appears. mContext must be a FragmentActivity for the finishing
     * check.
     */
    public void showDialog() {
        mDialogTotal++;
        postDelayed(() -> {
            if (mDialogTotal <= 0 || ((FragmentActivity) mContext).isFinishing()) {
                return;
            }

            // Created on first use and reused afterwards.
            if (mDialog == null) {
                mDialog = new WaitDialog.Builder(mContext)
                        .setCancelable(false)
                        .create();
            }

            if (!mDialog.isShowing()) {
                mDialog.show();
            }

        }, 300);

    }

    /**
     * 隐藏进度条对话框
     */
    public void hideDialog() {
        // The counter never goes below zero, and the dialog closes only when every showDialog call
        // has been matched, so two overlapping requests need two hideDialog calls.
        if (mDialogTotal > 0) {
            mDialogTotal--;
        }
        if (mDialogTotal != 0) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()
                && !((FragmentActivity) mContext).isFinishing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 添加用户链接
     */
    public void addUserApp(int appId, String content) {
        showDialog();
        RetrofitClient.api().postAddUserApp(appId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData result) {
                        if (result.getCode() == 2000) {
                            hideDialog();
                            //在这里也发布修改好的appId
                            RefreshAppOwnStatus refreshAppOwnStatus = new RefreshAppOwnStatus();
                            refreshAppOwnStatus.setAppId(appId);
                            refreshAppOwnStatus.setPicture(icon);
                            refreshAppOwnStatus.setName(name);
                            // content here is the parameter, the text just saved, not the field
                            // that prefilled the input.
                            refreshAppOwnStatus.setContent(content);

                            // postValue delivers later on the main thread, so BottomAddAppDialog's
                            // observer runs after saveCallBack below.
                            userHomeViewModel.getRefreshAppOwnStatusMutableLiveData().postValue(refreshAppOwnStatus);

                            ToastUtils.show("添加链接成功");
                            if (saveCallBack != null) {
                                saveCallBack.save(appId);
                            }
                            dismiss();

                            EventBus.getDefault().post(new ResumeToMain());
                        } else {
                            hideDialog();
                            ToastUtils.show(result.getMsg());
                        }
                        // Re-enabled after both success and a server-side failure; onError does
                        // the same.
                        addappinput_save.setEnabled(true);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        addappinput_save.setEnabled(true);
                        hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_addapp_input;
    }

    /**
     * Called with the appId only after the server accepts the save.
     */
    public interface SaveCallBack {
        void save(int appid);
    }
}
