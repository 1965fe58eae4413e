/*
 * Bottom sheet of actions for a page shown in an AgentWeb view: copy a link, open the current page
 * in an external browser, reload, or cancel. Each action dismisses the sheet first and then does
 * its work. The copied link is the URL given to the constructor, while the browser and reload
 * actions use whatever the AgentWeb's WebView has loaded when tapped, so the two can differ after
 * in-page navigation. With a null AgentWeb, the browser and reload rows do nothing but close the
 * sheet.
 */
package com.obmerel.wootap.ui.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hjq.toast.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.obmerel.wootap.R;

public class WebSharePopup extends BottomPopupView {
    private Context mContext;
    private Activity mActivity;
    private String url;
    private String title;
    private AgentWeb mAgentWeb;
    /**
     * The context provides the clipboard service. The activity is used only to launch the browser
     * intent and may be null.
     */
    public WebSharePopup(@NonNull  Context context, Activity activity, String theurl, String thetitle, AgentWeb agentWeb) {
        super(context);
        mContext=context;
        mActivity=activity;
        url=theurl;
        title=thetitle;
        mAgentWeb=agentWeb;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.sheetdialog_webshare;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout copyLinkLayout= findViewById(R.id.share_copylink);
        LinearLayout share_session= findViewById(R.id.share_secret);
        LinearLayout browserLayout= findViewById(R.id.manage_setmark);
        LinearLayout reloadLayout= findViewById(R.id.manage_avoidfri);
        TextView cancel= findViewById(R.id.userhome_mancancel);


        copyLinkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // ClipboardManager.setText puts the string on the system clipboard as plain text
                // and replaces what was there before.
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context. CLIPBOARD_SERVICE );
                cmb.setText(url);
                ToastUtils.show("复制成功!");
            }
        });

        browserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mAgentWeb!=null){
                    // Reads the live URL from the WebView instead of the url field, so the page
                    // the user has navigated to is the one that opens.
                    openBrowser(mAgentWeb.getWebCreator().getWebView().getUrl());
                }
            }
        });
        reloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mAgentWeb!=null){
                    // Reloads through AgentWeb's URL loader, which acts on the page currently in
                    // the WebView, not on the url field.
                    mAgentWeb.getUrlLoader().reload();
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

    /**
     * 打开浏览器
     *
     * @param targetUrl 外部浏览器打开的地址
     */
    private void openBrowser(final String targetUrl) {
        try {
            if (TextUtils.isEmpty(targetUrl) || targetUrl.startsWith("file://")) {
                Toast.makeText(getContext(), targetUrl + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(targetUrl);
            intent.setData(content_url);
            // With no Activity nothing opens. When the launch fails, such as with no app handling
            // the VIEW intent, the same message as for an unusable link is shown.
            if (mActivity != null)
                mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), targetUrl + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }
}
