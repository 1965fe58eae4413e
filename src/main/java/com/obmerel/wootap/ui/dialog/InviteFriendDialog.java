/*
 * A bottom-sheet popup with four ways to pass on an invitation. Two rows share a web card built
 * from url, title, subtitle and the logo drawable, one shares smsContent as plain text, and one
 * copies linkContent to the clipboard. Every share goes through Umeng's ShareAction with the
 * single shareListener, which logs the start and reports the result, an error or a cancel as a
 * toast.
 */
package com.obmerel.wootap.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obmerel.wootap.R;
import com.obmerel.wootap.utils.MyLog;
import com.obmerel.wootap.utils.app.AppManageUtils;

public class InviteFriendDialog extends BottomPopupView {
    /**
     * Held as an Activity because ShareAction is constructed from one, and the clipboard service
     * is looked up through it.
     */
    private Activity mContext;
    private String title = "";
    private String subtitle = "";
    private String smsContent = "";
    private String linkContent = "";
    private String url = "";
    /**
     * Drawable resource id, turned into the card's thumbnail by UMImage.
     */
    private int logo;

    public InviteFriendDialog(Activity context, String title, String subtitle, String smsContent, String linkContent,String url,int logo) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.subtitle = subtitle;
        this.smsContent = smsContent;
        this.linkContent = linkContent;
        this.url = url;
        this.logo = logo;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_invitefriend;
    }

    /**
     * One listener is shared by the three ShareAction calls. onError appends t.getMessage(), so a
     * throwable without a message shows the text "null" after the prefix.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            MyLog.print("开始分享:" + platform.name());
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show("分享失败 " + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show("分享已取消");
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout wx_Layout = findViewById(R.id.invitefriend_wx);
        LinearLayout zone_Layout = findViewById(R.id.invitefriend_zone);
        LinearLayout sms_Layout = findViewById(R.id.invitefriend_sms);
        LinearLayout link_Layout = findViewById(R.id.invitefriend_link);
        TextView cancel = findViewById(R.id.invitefriend_cancel);

        wx_Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet closes only when the package is installed. Otherwise it stays open
                // with a toast and nothing is shared.
                if(AppManageUtils.isApkInstalled(mContext, "com.tencent.mm")){
                    dismiss();
                    UMWeb web = new UMWeb(url);
                    web.setThumb(new UMImage(mContext, logo));
                    web.setTitle(title);
                    web.setDescription(subtitle);
                    new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
                }else{
                    ToastUtils.show("未安装软件");
                }
            }
        });

        zone_Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same installed-package check as the row above, then shares the same web
                // card with the platform set to SHARE_MEDIA.QQ.
                if(AppManageUtils.isApkInstalled(mContext, "com.tencent.mm")){
                    dismiss();
                    UMWeb web = new UMWeb(url);
                    web.setThumb(new UMImage(mContext, logo));
                    web.setTitle(title);
                    web.setDescription(subtitle);
                    new ShareAction(mContext).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener).share();
                }else{
                    ToastUtils.show("未安装软件");
                }
            }
        });

        sms_Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No install check here; the share carries only smsContent, with no card, title or
                // thumbnail.
                dismiss();
                new ShareAction(mContext).setPlatform(SHARE_MEDIA.SMS).withText(smsContent).setCallback(shareListener).share();
            }
        });

        link_Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Copies linkContent as plain text under the label given to newPlainText; the
                // toast confirms the copy after setPrimaryClip returns.
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("分享链接", linkContent);
                cmb.setPrimaryClip(mClipData);
                ToastUtils.show("链接复制成功");
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without touching shareListener or the clipboard.
                dismiss();
            }
        });
    }
}
