/*
 * Bottom popup that loads every app from the server into a four-column grid and lets the user add
 * a link for one not yet owned. Tapping such an item opens BottomAddAppInputDialog; after a
 * successful save the item is marked owned through that dialog's SaveCallBack and again through
 * the RefreshAppOwnStatus LiveData in the application-scoped UserHomeViewModel, which also carries
 * the saved content. fullAppList and tinyAppList both hold the fetched list, and the load-more
 * view's click swaps the adapter to fullAppList.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;
import com.obmerel.wootap.R;
import com.obmerel.wootap.adapter.AddAppAdapter;
import com.obmerel.wootap.bean.AllApp;
import com.obmerel.wootap.bean.HttpWithData;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.event.RefreshAppOwnStatus;
import com.obmerel.wootap.http.BaseObserver;
import com.obmerel.wootap.http.RetrofitClient;
import com.obmerel.wootap.ui.recycleview.SpacesItemDecoration;
import com.obmerel.wootap.viewmodel.UserHomeViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BottomAddAppDialog extends BottomPopupView {

    private Context mContext;
    private int[] appIcons = new int[]{
            R.mipmap.icon_apps_addresslist_75,   //通讯录
            R.mipmap.icon_apps_email_75,  /// 邮箱
            R.mipmap.icon_apps_wechat_75,  ///微信
            R.mipmap.icon_apps_qq_75,  //qq
            R.mipmap.icon_apps_weibo_75,  //微博
            R.mipmap.icon_apps_dou_75,  //抖音
            R.mipmap.icon_apps_redbook_75,  //小红书
            R.mipmap.icon_apps_blibli_75,  //bilibli
            R.mipmap.icon_apps_qqmusic_75,  //qq音乐
            R.mipmap.icon_apps_wangyimusic_75,  //网易云音乐
            R.mipmap.icon_apps_alipay_75,  //支付宝
            R.mipmap.icon_apps_tiktok_75,  //tik tok
            R.mipmap.icon_apps_snapchat_75,  //snapchat
            R.mipmap.icon_apps_twitter_75,  //twitter
            R.mipmap.icon_apps_messenger_75,  //Messenger
            R.mipmap.icon_apps_whatsapp_75,  //whatsapp
            R.mipmap.icon_apps_line_75,  //line
            R.mipmap.icon_apps_zenly_75,  //zenly
            R.mipmap.icon_apps_twitch_75,  //twitch
            R.mipmap.icon_apps_linkedin_75,  //linkedIn
            R.mipmap.icon_apps_spotify_75,   //spotify
            R.mipmap.icon_apps_vimeo_75,    //venmo
            R.mipmap.icon_apps_cashapp_75,    //cashAPP
            R.mipmap.icon_apps_telegram_75,   //telegram
            R.mipmap.icon_paypal_50,   //paypal
            R.mipmap.icon_apps_phonenumber_75,//电话号码
            R.mipmap.icon_apps_instagram_75,//Instagram
            R.mipmap.icon_apps_paypal_75,
    };
    private String[] appNames = new String[]{
            "通讯录",
            "email",
            "微信",
            "QQ",
            "微博",
            "抖音",
            "小红书",
            "bilibli",
            "QQ音乐",
            "网易云音乐",
            "支付宝",
            "Tik Tok",
            "Snapchat",
            "Twitter",
            "Messenger",
            "Whatsapp",
            "line",
            "zenly",
            "twitch",
            "linkedIn",
            "spotify",
            "Venmo",
            "cashAPP",
            "telegram",
            "paypal",
    };
    private View vBottom;
    /**
     * Both lists are filled with the same server result in getUserHomeInfo; the adapter shows
     * tinyAppList first.
     */
    private List<AllApp> tinyAppList = new ArrayList<>();
    private List<AllApp> fullAppList = new ArrayList<>();
    private UserHomeViewModel userHomeViewModel;
    private AddAppAdapter addAppAdapter;

    public BottomAddAppDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rv_addapp = findViewById(R.id.rv_addapp);

        // The adapter starts with no data; getUserHomeInfo supplies it when the request returns.
        addAppAdapter = new AddAppAdapter(R.layout.item_addapp, null);
        // The ViewModel is the application-wide one that the input dialog posts to. mContext must
        // be a FragmentActivity: the observer below is tied to that activity's lifecycle rather
        // than to this dialog.
        userHomeViewModel = new ViewModelProvider(AppContext.getInstance().getViewModelStore(), new ViewModelProvider.NewInstanceFactory()).get(UserHomeViewModel.class);
        userHomeViewModel.getRefreshAppOwnStatusMutableLiveData().observe((FragmentActivity) mContext, new Observer<RefreshAppOwnStatus>() {
            @Override
            public void onChanged(RefreshAppOwnStatus refreshAppOwnStatus) {
               //在这里接收前一个弹出框修改好的appId
                if (addAppAdapter == null) return;
                // Matches by appId and stops at the first hit; the item takes the posted content
                // as well as the owned flag.
                for (int i = 0; i < addAppAdapter.getData().size(); i++) {
                    if (addAppAdapter.getData().get(i).getAppId() == refreshAppOwnStatus.getAppId()) {
                        addAppAdapter.getData().get(i).setIsOwn(1);
                        addAppAdapter.getData().get(i).setContent(refreshAppOwnStatus.getContent());
                        addAppAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });

        /**
         * Grid布局 每列四个
         */
        rv_addapp.setLayoutManager(new GridLayoutManager(mContext, 4));
        rv_addapp.setHasFixedSize(true);
        rv_addapp.addItemDecoration(new SpacesItemDecoration(21));
        rv_addapp.setAdapter(addAppAdapter);

        addAppAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        addAppAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AllApp data = (AllApp) adapter.getItem(position);
                // Owned items (isOwn other than 0) ignore taps, and a null item is skipped.
                if (data != null && data.getIsOwn() == 0) {
                    // The input popup cannot be closed by touching outside or by dragging, so it
                    // is closed through its own cancel button or a successful save.
                    new XPopup.Builder(mContext)
                            .hasShadowBg(true)
                            .dismissOnTouchOutside(false)
                            .enableDrag(false)
                            .asCustom(new BottomAddAppInputDialog(mContext, data.getAppId(),
                                    data.getPicture(), data.getName(), data.getHint(), data.getContent(),
                                    data.getRemark(), new BottomAddAppInputDialog.SaveCallBack() {
                                        // The input dialog calls this once the server has saved
                                        // the link, so a failed save leaves the item open to
                                        // another try.
                                        @Override
                                        public void save(int appid) {
                                            // Sets only the owned flag; the content arrives
                                            // through the LiveData observer above, which postValue
                                            // runs later on the main thread.
                                            for (int i = 0; i < addAppAdapter.getData().size(); i++) {
                                                if (addAppAdapter.getData().get(i).getAppId() == appid) {
                                                    addAppAdapter.getData().get(i).setIsOwn(1);
                                                    addAppAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }

                                        }
                                    }))
                            .show();
                }
            }
        });

        View vCancel = findViewById(R.id.addapp_cancel);
        // The load-more layout is inflated with no parent; only its inner loadmore_parent gets a
        // click listener.
        vBottom = View.inflate(mContext, R.layout.bottomlayout_addapp_loadmore, null);
        LinearLayout vBottomParent = vBottom.findViewById(R.id.loadmore_parent);
        vCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        vBottomParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Footers are removed and the data is replaced with fullAppList before the grid is
                // refreshed.
                addAppAdapter.removeAllFooterView();
                addAppAdapter.setNewData(fullAppList);
                addAppAdapter.notifyDataSetChanged();
            }
        });
        // The fetch runs last, once the adapter is attached, so onSuccess has an adapter to fill.
        getUserHomeInfo();
    }


    /**
     * 获取全部应用
     */
    public void getUserHomeInfo() {
        // Requested on the io scheduler and delivered on the main thread, where the adapter may be
        // touched.
        RetrofitClient.api().getAllAppInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<List<AllApp>>>() {
                    @Override
                    protected void onSuccess(HttpWithData<List<AllApp>> result) {
                        // Code 2000 is treated as success; any other code shows the server's
                        // message and leaves the grid as it was.
                        if (result.getCode() == 2000) {
                            fullAppList.clear();
                            fullAppList.addAll(result.getData());
                            tinyAppList.clear();
                            tinyAppList.addAll(result.getData());
                            // The grid shows tinyAppList, while fullAppList is kept for the
                            // load-more click.
                            addAppAdapter.setNewData(tinyAppList);

                        } else {
                            ToastUtils.show(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // A failed request only shows a toast; nothing retries it.
                        ToastUtils.show(msg);
                    }
                });
    }


    @Override
    protected int getImplLayoutId() {
        // This layout must contain rv_addapp and addapp_cancel, which onCreate looks up.
        return R.layout.dialog_bottom_addapp;
    }

}
