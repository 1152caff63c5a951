/*
 * Custom view that shows a signal strength as a translucent gray wedge opening upward, which grows
 * with larger strength values. setStrength recomputes the rectangle the wedge is drawn in. A
 * strength of 0 draws nothing.
 */
package cz.elnotra.wifitimetracker.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class WifiStrength extends AbstractDisplayView {

    private static final String TAG = "cz.elnotra.wifitimetracker.drawable.WifiStrength";

    private RectF rect;
    private int strength = 0;
    private int color = Color.argb(150, 150, 150, 150);

    public WifiStrength(Context context) {
        super(context);
        init(context);
    }

    public WifiStrength(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WifiStrength(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setStrength(final int strength) {
        this.strength = strength;
        recalculateArc();
    }

    @Override
    protected void init(final Context context) {
        super.init(context);
        paint.setStrokeWidth(csm1(3f));
        rect = new RectF(cs(-30f), 0, cs(200f - 30f), cs(200f));
    }

    private void recalculateArc() {
        if (strength == 0) {
            rect = new RectF(0, 0, 0, 0);
        } else {
            // For strength -60, s = 180, giving bounds from cs(-10) to cs(150) across and cs(140)
            // high, since the height is capped at 140. For strength -100, s = 100, giving a
            // zero-width rectangle at cs(70).
            float s = strength * 2 + 300;
            rect = new RectF(cs(200 - s - 30f), 0, cs(s - 30f), cs(Math.min(s, 140f)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strength == 0) {
            return;
        }

        paint.setColor(color);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Angles run clockwise from three o'clock, so 225 to 315 degrees is the upper quarter;
        // useCenter true closes the arc into a pie slice.
        canvas.drawArc(rect, 225f, 90f, true, paint);
    }
}
