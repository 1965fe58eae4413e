// Stand-in for the image view Diooto hands to its loader callback (displayImage of a URL or path).
package net.moyokoo.diooto;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DiootoImageView extends ImageView {
    public DiootoImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void displayImage(String url) {
        Glide.with(this).load(url).into(this);
    }
}
