/*
 * Base class for the app's custom-drawn views. Subclasses lay out their drawings on a 1080-pixel
 * reference and scale each coordinate through cs. Stroke widths that must stay visible go through
 * csm1 instead. The scale is fixed once, at construction, from the shorter side of the display.
 */
package cz.elnotra.wifitimetracker.drawable;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public abstract class AbstractDisplayView extends View {

    protected Paint paint;

    // Scaling factor for display
    float displaySize;

    public AbstractDisplayView(Context context) {
        super(context);
        init(context);
    }

    public AbstractDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(final Context context) {
        paint = new Paint();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point pointSize = new Point();
        display.getSize(pointSize);

        // On a 720 x 1280 display this gives 720 / 1080 = 0.667, so cs(30) draws 20 pixels.
        displaySize = Math.min(pointSize.x, pointSize.y);
        displaySize /= 1080f;

    }

    protected float cs(float origValue) {
        return origValue * displaySize;
    }

    /**
     * Scales the same way but never returns less than one pixel: csm1(2) at scale 0.4 gives 0.8,
     * which is raised to 1.
     */
    protected float csm1(float origValue) {
        final float val = origValue * displaySize;
        if (val < 1f) {
            return 1f;
        }
        return val;
    }
}
