/*
 * Countdown button for verification codes: a java.util.Timer ticks once a second and only sends a
 * message, and the Handler updates the text and counts time down by 1000 ms until it goes
 * negative, then re-enables the button and posts CodeTimeFinish. Clicks first pass a network check
 * inside the button before reaching the caller's listener. onDestroy and onCreate carry the
 * remaining time across activity recreation through the static AppContext.map.
 */
package com.obmerel.wootap.ui.button;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.toast.ToastUtils;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.event.CodeTimeFinish;
import com.obmerel.wootap.helper.ActivityStackManager;
import com.obmerel.wootap.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 倒计时按钮
 */
public class TimeButton extends AppCompatTextView implements View.OnClickListener {

    /**
     * Countdown length in milliseconds; initTimer copies it into time, so setLenght only affects
     * the next start.
     */
    private long lenght = 60 * 1000;

    private String textafter = "s";
    private String textbefore = "获取验证码";
    private final String TIME = "time";
    private final String CTIME = "ctime";
    private OnClickListener mOnclickListener;
    private Timer timer;
    private TimerTask timerTask;
    private long time;
    public int iFlag;//2表示首次加载进来还未开始倒计时
    Map<String, Long> map = new HashMap<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that built the view. With the
     * default 60000 ms the first tick shows 60s and leaves 59000; the tick that shows 0s drops
     * time to -1000, so the retry text replaces it within the same message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            TimeButton.this.setText(time / 1000 + textafter);
            time -= 1000;
            if (time < 0) {

                //发布倒计时完成事件
                EventBus.getDefault().post(new CodeTimeFinish());

                //将按钮再次设置成可用，并且显示 重新获取
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText("重新获取");
                clearTimer();
            }
        }

        ;
    };

    /**
     * Both constructors register the button as its own click listener and set iFlag to 2, which
     * blocks startCalTime until setiFlag changes it.
     */
    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iFlag = 2;
        setOnClickListener(this);
    }

    public TimeButton(Context context) {
        super(context);
        iFlag = 2;
        setOnClickListener(this);
    }

    private void initTimer() {
        // A countdown still running is stopped first, so only one Timer ever ticks.
        clearTimer();
        time = lenght;
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only sends message 1 and leaves every
        // view change to the handler.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Calling this again does nothing more because of the null checks. A cancelled Timer cannot be
     * scheduled again, so initTimer always creates a new one. Ticks it already sent and the
     * handler has not shown yet are dropped too.
     */
    public void clearTimer() {
        handler.removeMessages(1);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only the button itself is handed to the View; any other listener is kept in
        // mOnclickListener and reached through onClick, so it gets no click while offline.
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else
            this.mOnclickListener = l;
    }

    public void setiFlag(int iFlag) {
        this.iFlag = iFlag;
    }

    @Override
    public void onClick(View v) {
        if (NetUtil.isNetworkAvailable(ActivityStackManager.getInstance().getTopActivity())) {
            if (mOnclickListener != null)
                mOnclickListener.onClick(v);
        } else {
            ToastUtils.show("网络已断开~");
        }
    }


    public void startTimer() {
        initTimer();
        this.setText(time / 1000 + textafter);
        this.setEnabled(false);
        // Delay 0 makes the first tick come at once, showing the same full seconds set just above,
        // then one tick per second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Restarts from lenght without disabling the button, and does nothing while iFlag is still 2.
     */
    public void startCalTime() {
        if (NetUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (iFlag == 2) return;
            initTimer();
            this.setText(time / 1000 + textafter);
            timer.schedule(timerTask, 0, 1000);
        } else {
            ToastUtils.show("网络已断开~");
        }
    }

    /***
     * 和activity的onDestroy()方法同步
     */
    public void onDestroy() {
        if (AppContext.map == null) {
            AppContext.map = new HashMap<>();
        }
        // The remaining milliseconds and the moment of saving are stored together because onCreate
        // needs both.
        AppContext.map.put(TIME, time);
        AppContext.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    /***
     * 和activity的onCreate()方法同步
     */
    public void onCreate(Bundle savedInstanceState) {
        if (AppContext.map == null) {
            return;
        }
        if (AppContext.map.size() <= 0) {
            return;
        }

        // Elapsed time minus remaining time: 45000 ms saved and recreated 10000 ms later gives
        // 10000 - 45000 = -35000, so the countdown resumes at 35s; a positive value means it would
        // already have ended.
        long time = System.currentTimeMillis() - AppContext.map.get(CTIME) - AppContext.map.get(TIME);
        AppContext.map.clear();
        if (time > 0) {
            return;
        } else {
            // initTimer resets time to lenght, so the restored value must be assigned after it.
            initTimer();
            this.time = Math.abs(time);
            timer.schedule(timerTask, 0, 1000);
            this.setText(this.time / 1000 + textafter);
        }
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textafter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textbefore = textBefore;
        this.setText(textbefore);
        return this;
    }

    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }
}
