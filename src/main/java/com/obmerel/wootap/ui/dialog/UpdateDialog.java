/*
 * Centered dialog that announces an app update with its version and release notes. Its button
 * checks that downloads are allowed, requests storage write permission through RxPermissions, and
 * only then closes and passes the URL and version to AppInnerDownLoderNew.downLoadApk. When
 * isForce is 1 the close icon is hidden, which leaves the update button as the only control.
 */
package com.obmerel.wootap.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.obmerel.wootap.R;
import com.obmerel.wootap.utils.DownLoadUtils.AppInnerDownLoderNew;

import io.reactivex.functions.Consumer;

public class UpdateDialog extends CenterPopupView {

    private Activity mContext;
    private String content, url, version;
    /**
     * 1 marks a forced update. Any other value, the default 2 included, keeps the close icon
     * visible.
     */
    private int isForce=2;
    public UpdateDialog(@NonNull Activity context,String theversion,String thecontent,String themurl,int theisForce) {
        super(context);
        mContext=context;
        version=theversion;
        content=thecontent;
        url=themurl;
        isForce=theisForce;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected int getPopupWidth() {
        return super.getPopupWidth();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView version_text= findViewById(R.id.update_versionnum);
        TextView content_text= findViewById(R.id.update_content);
        TextView ok_btn= findViewById(R.id.update_btn);
        ImageView cancel= findViewById(R.id.update_cancel);

        // The version gets a label and a "V" prefix, so "2.1" is shown ending in V2.1.
        version_text.setText("最新版本：V"+version);
        content_text.setText(content);
        if (isForce==1){
            cancel.setVisibility(View.GONE);
        }else {
            cancel.setVisibility(View.VISIBLE);
        }

        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the download state check fails, the settings prompt is shown and no
                // permission is requested. The dialog stays open, so the user can tap again after
                // changing the setting.
                if (!AppInnerDownLoderNew.canDownloadState(mContext)){
                    AppInnerDownLoderNew.showDownloadSetting(mContext);
                }else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            // The dialog is dismissed only after permission is granted. If
                            // permission is denied it stays open, and a toast directs the user to
                            // the app's settings page.
                            if (aBoolean) {
                                dismiss();
                                AppInnerDownLoderNew.downLoadApk(mContext, url, version);
                            } else {
                                ToastUtils.show("请前往应用设置页开启手机存储权限");
                            }
                        }
                    });
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
