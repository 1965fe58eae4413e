// Stands in for hjq's base dialog (com.hjq.base.BaseDialog): an AppCompatDialog that the app's
// dialog builders (WaitDialog) return.
package com.hjq.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class BaseDialog extends AppCompatDialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
