// Stands in for XPopup's BasePopupView, holding only what the app calls: show() lays the popup
// full-size over the activity's window (dimmed if asked), with the content of getImplLayoutId()
// placed by the subclass; onCreate runs once, then onShow; dismiss() removes it and calls onDismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View content;
    private boolean created, shown;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() { // a tap on the dimmed area around the content
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The content: the layout of getImplLayoutId(), or views built in code by the built-in popups. */
    protected View createContent() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    /** Sets where the content sits (the bottom, centre and drawer kinds). */
    protected abstract void placeContent(LayoutParams lp);

    /** 0 keeps the layout's own size. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** 0: no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return popupInfo.popupAnimation == PopupAnimation.NoAnimation ? null : new PopupAnimator();
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (shown) return this;
        Activity activity = activityOf(getContext());
        if (activity == null) throw new IllegalStateException("a popup needs an Activity context");
        if (content == null) {
            content = createContent();
            LayoutParams lp = content.getLayoutParams() instanceof LayoutParams ? (LayoutParams) content.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            placeContent(lp);
            if (getPopupWidth() > 0) lp.width = getPopupWidth();
            if (getPopupHeight() > 0) lp.height = getPopupHeight();
            if (getMaxWidth() > 0 && (lp.width == LayoutParams.MATCH_PARENT || lp.width > getMaxWidth())) lp.width = getMaxWidth();
            if (getMaxHeight() > 0 && (lp.height == LayoutParams.MATCH_PARENT || lp.height > getMaxHeight())) lp.height = getMaxHeight();
            content.setClickable(true); // taps on the content are not taps outside
            addView(content, lp);
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shown = true;
        requestFocus();
        if (!created) {
            created = true;
            onCreate();
        }
        PopupAnimator animator = getPopupAnimator();
        if (animator != null) animator.animateShow(content);
        onShow();
        return this;
    }

    public void dismiss() {
        if (!shown) return;
        shown = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    /** Closes the popup, then runs after. */
    public void dismissWith(Runnable after) {
        dismiss();
        if (after != null) after.run();
    }

    public void delayDismiss(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delay);
    }

    public void delayDismissWith(long delay, final Runnable after) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWith(after);
            }
        }, delay);
    }

    public boolean isShow() {
        return shown;
    }

    /** While shown, the popup takes the back key (closing itself if allowed). */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (shown && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
