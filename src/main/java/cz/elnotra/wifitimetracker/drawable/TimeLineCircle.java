/*
 * Draws one row of a vertical timeline in gray on an 80-unit reference height. A gap row is a
 * plain line through the whole row; any other row is a colored node with connectors above and
 * below. setFirstLast leaves out the connector above the first node and below the last one. It
 * also clears gap, so for a gap row setGap must be called after it.
 */
package cz.elnotra.wifitimetracker.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TimeLineCircle extends AbstractDisplayView {

    private boolean first;
    private boolean last;
    private boolean gap;

    /**
     * Stays 0, which is fully transparent, until setColor is called; until then the node shows
     * only its gray ring.
     */
    private int color;

    public TimeLineCircle(Context context) {
        super(context);
    }

    public TimeLineCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFirstLast(final boolean first, final boolean last) {
        this.first = first;
        this.last = last;
        this.gap = false;
    }

    public void setGap() {
        gap = true;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(csm1(2f));

        final float y = cs(40f);
        if (gap) {
            // Runs from above the top edge to the 80-unit bottom, covering the full height of the
            // row.
            canvas.drawLine(cs(25f), cs(-20f), cs(25f), cs(80f), paint);
        } else {
            if (!first) {
                // The connector stops 25 units from the node center, just outside the radius-23
                // ring; the lower connector mirrors it below.
                canvas.drawLine(cs(25f), 0f, cs(25f), y - cs(25f), paint);
            }
            if (!last) {
                canvas.drawLine(cs(25f), y + cs(25f), cs(25f), cs(80f), paint);
            }
            canvas.drawCircle(cs(25f), y, cs(23f), paint);

            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cs(25f), y, cs(20f), paint);
        }
    }
}
