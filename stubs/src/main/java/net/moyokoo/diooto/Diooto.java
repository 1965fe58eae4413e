// Stand-in for Diooto (net.moyokoo.diooto.Diooto): shows the given images full screen, one page each,
// starting at the given position; a tap closes it.
package net.moyokoo.diooto;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Diooto {
    private final Context context;
    private String[] urls = new String[0];
    private int position;
    private OnLoadPhotoBeforeShowBigImageListener loader;

    public Diooto(Context context) {
        this.context = context;
    }

    public Diooto urls(String[] urls) {
        this.urls = urls;
        return this;
    }

    /** headerSize: the cells before the first image in the caller's list. */
    public Diooto position(int position, int headerSize) {
        this.position = position - headerSize;
        return this;
    }

    /** The views an opening animation would start from; this stand-in opens without one. */
    public Diooto views(View... views) {
        return this;
    }

    /** Only DiootoConfig.PHOTO is called for, and images are what this shows. */
    public Diooto type(int type) {
        return this;
    }

    public Diooto loadPhotoBeforeShowBigImage(OnLoadPhotoBeforeShowBigImageListener loader) {
        this.loader = loader;
        return this;
    }

    public void start() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                DiootoImageView v = new DiootoImageView(context);
                v.setOnClickListener(x -> dialog.dismiss());
                if (loader != null) loader.loadView(v, pos);
                else v.displayImage(urls[pos]);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object o) {
                container.removeView((View) o);
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    public interface OnLoadPhotoBeforeShowBigImageListener {
        void loadView(DiootoImageView view, int position);
    }
}
