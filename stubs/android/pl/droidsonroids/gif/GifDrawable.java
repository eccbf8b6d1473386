// Stand-in for android-gif-drawable's GifDrawable: the real library decodes GIFs with native code
// built for phones, which cannot load on the JVM; this one shows the GIF's first frame, decoded
// by BitmapFactory, and only remembers speed, loop count and running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private float speed = 1f;
    private int loopCount;
    private boolean running;

    /** The first frame of the GIF resource; an undecodable resource gives an empty drawable. */
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** Throws IllegalArgumentException unless the factor is above 0. */
    public void setSpeed(float factor) {
        if (!(factor > 0f))
            throw new IllegalArgumentException("speed factor must be above 0: " + factor);
        speed = factor;
    }

    public float getSpeed() {
        return speed;
    }

    /** 0 loops forever. */
    public void setLoopCount(int loopCount) {
        // There is no range check here, while the library throws IllegalArgumentException outside
        // 0..65535.
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
