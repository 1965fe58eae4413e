/*
 * Bottom sheet that lets the user pick one of four user modes. It marks the current mode with a
 * check image, and a tap on a row moves the mark, posts an UpdateUserMode event on the default
 * EventBus with that row's mode code, then closes the sheet. The mode passed to the constructor
 * only sets the first mark, and the choice reaches the rest of the app only through the event, so
 * anything that must react has to be a subscriber. Rows and codes do not line up in order: the
 * second row posts 4, the third posts 2 and the fourth posts 3.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.obmerel.wootap.R;
import com.obmerel.wootap.event.UpdateUserMode;

import org.greenrobot.eventbus.EventBus;

public class SelectModeDialog extends BottomPopupView {
    private Context mContext;
    /**
     * Mode code marked as selected when the sheet opens. Any value outside 1 to 4 matches no
     * branch in onCreate, so each indicator keeps the visibility set in the layout.
     */
    private int mode=0;
    public SelectModeDialog(@NonNull Context context, int themode) {
        super(context);
        mContext=context;
        mode=themode;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_selectmode;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RelativeLayout cancel= findViewById(R.id.selectmode_cancel);
        RelativeLayout one= findViewById(R.id.usermode_one);
        RelativeLayout two= findViewById(R.id.usermode_two);
        RelativeLayout three= findViewById(R.id.usermode_three);
        RelativeLayout four= findViewById(R.id.usermode_four);


        ImageView one_select= findViewById(R.id.usermode_select_one);
        ImageView two_select= findViewById(R.id.usermode_select_two);
        ImageView three_select= findViewById(R.id.usermode_select_three);
        ImageView four_select= findViewById(R.id.usermode_select_four);

        // Shows only the indicator of the row that posts this code, so a code of 4 marks the
        // second row and 2 marks the third. These branches must stay in step with the codes set in
        // the click listeners below, or the sheet would reopen with the wrong row marked.
        if (mode==1){
            two_select.setVisibility(View.GONE);
            three_select.setVisibility(View.GONE);
            four_select.setVisibility(View.GONE);
            one_select.setVisibility(View.VISIBLE);
        }else if (mode==4){
            one_select.setVisibility(View.GONE);
            three_select.setVisibility(View.GONE);
            four_select.setVisibility(View.GONE);
            two_select.setVisibility(View.VISIBLE);
        }else if (mode==2){
            two_select.setVisibility(View.GONE);
            one_select.setVisibility(View.GONE);
            four_select.setVisibility(View.GONE);
            three_select.setVisibility(View.VISIBLE);
        }else if (mode==3){
            two_select.setVisibility(View.GONE);
            one_select.setVisibility(View.GONE);
            three_select.setVisibility(View.GONE);
            four_select.setVisibility(View.VISIBLE);
        }

        // Cancel only closes the sheet and posts no event, so subscribers keep the previous mode.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                two_select.setVisibility(View.GONE);
                three_select.setVisibility(View.GONE);
                four_select.setVisibility(View.GONE);
                one_select.setVisibility(View.VISIBLE);
                // Each tap builds a new event and posts it before dismissing, so the mode is sent
                // even though the sheet then closes.
                UpdateUserMode updateUserMode=new UpdateUserMode();
                updateUserMode.setMode(1);
                EventBus.getDefault().post(updateUserMode);
                dismiss();
            }
        });
        two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                one_select.setVisibility(View.GONE);
                three_select.setVisibility(View.GONE);
                four_select.setVisibility(View.GONE);
                two_select.setVisibility(View.VISIBLE);
                UpdateUserMode updateUserMode=new UpdateUserMode();
                // The second row reports code 4, which matches the mode==4 branch that marks this
                // row on open.
                updateUserMode.setMode(4);
                EventBus.getDefault().post(updateUserMode);
                dismiss();
            }
        });
        three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                two_select.setVisibility(View.GONE);
                one_select.setVisibility(View.GONE);
                four_select.setVisibility(View.GONE);
                three_select.setVisibility(View.VISIBLE);
                UpdateUserMode updateUserMode=new UpdateUserMode();
                // The third row reports code 2, which matches the mode==2 branch.
                updateUserMode.setMode(2);
                EventBus.getDefault().post(updateUserMode);
                dismiss();
            }
        });
        four.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                two_select.setVisibility(View.GONE);
                three_select.setVisibility(View.GONE);
                one_select.setVisibility(View.GONE);
                four_select.setVisibility(View.VISIBLE);
                UpdateUserMode updateUserMode=new UpdateUserMode();
                // The fourth row reports code 3, which matches the mode==3 branch.
                updateUserMode.setMode(3);
                EventBus.getDefault().post(updateUserMode);
                dismiss();
            }
        });

    }
}
