/*
 * Stand-in for android-gif-drawable's GifImageView (the served AAR's decoder is native and does not load on the host
 * JVM): an ImageView that layouts name for GIFs; callers set a GifDrawable on it, which animates itself.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
