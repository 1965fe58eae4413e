/*
 * A centered XPopup dialog with a title, a subtitle and one text field, which reports either a
 * cancel or the typed text through CallBack. The constructor only stores its arguments. onCreate,
 * which the popup runs when it builds its view, pushes them into the views of
 * dialog_confirm_withedit and wires the two buttons. isEmptyCanSave decides whether a blank field
 * may be confirmed.
 */
package com.obmerel.wootap.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.obmerel.wootap.R;
import com.obmerel.wootap.utils.StringUtils;

public class ConfirmWithEditDialog extends CenterPopupView {
    private Context mContext;
    private String title = "";
    private String subTitle = "";
    /**
     * Must not be null, because onCreate calls content.equals; an empty string means the field
     * starts empty and shows only the hint.
     */
    private String content= "";
    private String hint= "";
    private String cancelTxt= "";
    private String confirmTxt= "";
    /**
     * Passed to StringUtils.lengthResult to build the only InputFilter the field gets.
     */
    private int maxLen = 50;
    private CallBack callBack;
    /**
     * 1 lets confirm close the dialog even when the field is blank; any other value requires at
     * least one non-whitespace character.
     */
    private int isEmptyCanSave= 0;

    public ConfirmWithEditDialog(Context context, String title,String subTitle,String content,String hint,String cancelTxt,String confirmTxt,int maxLen,CallBack callBack,int isEmptyCanSave) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.subTitle = subTitle;
        this.content = content;
        this.hint = hint;
        this.cancelTxt = cancelTxt;
        this.confirmTxt = confirmTxt;
        this.maxLen = maxLen;
        this.callBack = callBack;
        this.isEmptyCanSave = isEmptyCanSave;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_confirm_withedit;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        EditText et_input = findViewById(R.id.et_input);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_confirm = findViewById(R.id.tv_confirm);

        tv_title.setText(title);
        tv_content.setText(subTitle);
        // A non-empty content prefills the field and puts the cursor after its last character,
        // e.g. "abc" gives selection 3. The hint is set in both branches but is visible only while
        // the field is empty.
        if(!content.equals("")){
            et_input.setHint(hint);
            et_input.setText(content);
            et_input.setSelection(content.length());
        }else{
            et_input.setHint(hint);
        }
        // setFilters replaces any filters declared in the layout, so this length filter is the
        // only one active.
        InputFilter[] filters = {StringUtils.lengthResult(maxLen)};
        et_input.setFilters(filters);

        tv_cancel.setText(cancelTxt);
        tv_confirm.setText(confirmTxt);

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another popup does not stack on this one.
                dismiss();
                if(callBack != null){
                    callBack.cancel();
                }
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: input "  " with isEmptyCanSave 0 trims to "", so a toast is shown and the
                // dialog stays open. With isEmptyCanSave 1 the dialog closes and confirm receives
                // "  " untrimmed.
                if(isEmptyCanSave == 1){
                    dismiss();
                    if(callBack != null){
                        callBack.confirm(et_input.getText().toString());
                    }
                }else{
                    if(!et_input.getText().toString().trim().equals("")){
                        dismiss();
                        if(callBack != null){
                            callBack.confirm(et_input.getText().toString());
                        }
                    }else{
                        ToastUtils.show("不能为空哦");
                    }
                }
            }
        });
    }

    /**
     * cancel follows the cancel button; confirm gets the field text exactly as typed, including
     * surrounding spaces.
     */
    public interface CallBack{
        void cancel();
        void confirm(String content);
    }
}
