// Stand-in for android-gif-drawable's GifImageView: an ImageView that shows a GIF resource as a
// GifDrawable of its first frame (the real library's native decoder cannot load on the JVM).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the resource as a GifDrawable, so getDrawable() returns one. */
    @Override
    public void setImageResource(int resId) {
        // Wraps non-GIF resources too, unlike the library.
        setImageDrawable(new GifDrawable(getResources(), resId));
    }
}
