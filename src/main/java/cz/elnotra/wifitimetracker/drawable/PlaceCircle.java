/*
 * Custom view that marks a place with a colored disc. When selected, it adds a black outline and a
 * black center dot. Changing the selection redraws at once, while setColor only stores the color
 * for the next draw.
 */
package cz.elnotra.wifitimetracker.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class PlaceCircle extends AbstractDisplayView {

    private int color = Color.BLACK;
    private boolean selected;

    public PlaceCircle(Context context) {
        super(context);
        paint = new Paint();
    }

    public PlaceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public PlaceCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    /**
     * invalidate schedules onDraw with the new flag, and refreshDrawableState asks the view to
     * update its drawable state.
     */
    public void setPlaceSelected(final boolean selected) {
        this.selected = selected;
        invalidate();
        refreshDrawableState();
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final float y = cs(30f);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cs(25f), y, cs(20f), paint);

        // The outline ring has radius 22, just outside the radius-20 disc, and uses csm1 so it is
        // at least one pixel wide. The second stroke is a radius-5 circle with a 10-unit stroke,
        // which fills in to a solid dot about 20 units across.
        if (selected) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);

            paint.setStrokeWidth(csm1(5f));
            canvas.drawCircle(cs(25f), y, cs(22f), paint);

            paint.setStrokeWidth(csm1(10f));
            canvas.drawCircle(cs(25f), y, cs(5f), paint);
        }
    }
}
