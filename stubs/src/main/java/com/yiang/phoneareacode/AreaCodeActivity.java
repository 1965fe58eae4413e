// Stand-in for PhoneAreaCode's area code list screen: a title and a list of common areas; a tap
// returns that area to the caller (result 4368, extra "AreaCodeModel").
package com.yiang.phoneareacode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeActivity extends Activity {
    static final String TITLE = "title", HEADER_COLOR = "headerColor", TITLE_BG = "titleBg", TITLE_COLOR = "titleColor";
    private static final String[] AREAS = {
            "中国大陆|86", "中国香港|852", "中国澳门|853", "中国台湾|886", "美国/加拿大|1", "英国|44",
            "日本|81", "韩国|82", "新加坡|65", "澳大利亚|61", "新西兰|64", "马来西亚|60", "泰国|66",
            "越南|84", "菲律宾|63", "印度尼西亚|62", "印度|91", "德国|49", "法国|33", "意大利|39",
            "西班牙|34", "俄罗斯|7"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(in.hasExtra(TITLE) ? in.getStringExtra(TITLE) : "选择地区");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        title.setTextColor(color(in.getStringExtra(TITLE_COLOR), Color.BLACK));
        title.setBackgroundColor(color(in.getStringExtra(TITLE_BG), Color.WHITE));
        root.addView(title);

        TextView header = new TextView(this);
        header.setText("常用地区");
        header.setTextColor(Color.WHITE);
        header.setPadding(pad, pad / 2, pad, pad / 2);
        header.setBackgroundColor(color(in.getStringExtra(HEADER_COLOR), Color.GRAY));
        root.addView(header);

        final List<AreaCodeModel> models = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String a : AREAS) {
            String[] p = a.split("\\|");
            models.add(new AreaCodeModel(p[0], p[1]));
            labels.add(p[0] + "  +" + p[1]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, pos, id) -> {
            setResult(SelectPhoneCode.RESULT_CODE, new Intent().putExtra(SelectPhoneCode.EXTRA_MODEL, models.get(pos)));
            finish();
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private static int color(String value, int fallback) {
        return value == null ? fallback : Color.parseColor(value);
    }
}
