// Stand-in for PhoneAreaCode's com.yiang.phoneareacode.SelectPhoneCode: opens AreaCodeActivity, which
// returns result code 4368 with the chosen AreaCodeModel under "AreaCodeModel".
package com.yiang.phoneareacode;

import android.app.Activity;
import android.content.Intent;

public class SelectPhoneCode {
    public static final int RESULT_CODE = 4368;
    public static final String EXTRA_MODEL = "AreaCodeModel";
    private final Activity activity;
    private final Intent intent;

    private SelectPhoneCode(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, AreaCodeActivity.class);
    }

    public static SelectPhoneCode with(Activity activity) {
        return new SelectPhoneCode(activity);
    }

    public SelectPhoneCode setTitle(String title) {
        intent.putExtra(AreaCodeActivity.TITLE, title);
        return this;
    }

    public SelectPhoneCode setStickHeaderColor(String color) {
        intent.putExtra(AreaCodeActivity.HEADER_COLOR, color);
        return this;
    }

    public SelectPhoneCode setTitleBgColor(String color) {
        intent.putExtra(AreaCodeActivity.TITLE_BG, color);
        return this;
    }

    public SelectPhoneCode setTitleTextColor(String color) {
        intent.putExtra(AreaCodeActivity.TITLE_COLOR, color);
        return this;
    }

    public void select() {
        activity.startActivityForResult(intent, RESULT_CODE);
    }
}
