/*
 * Custom view that draws a filled colored disc with two thin white rings over it, all scaled from
 * the 1080 reference. The color comes from the ColorElement styleable when the view is inflated
 * from XML, or from setColor in code. setColor only stores the value, so the new color shows on
 * the next draw.
 */
package cz.elnotra.wifitimetracker.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import cz.elnotra.wifitimetracker.R;

public class ColorCircle extends AbstractDisplayView {

    int color = Color.GREEN;

    public ColorCircle(Context context) {
        super(context);
        paint = new Paint();
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        // Index 0 is the first attribute of the styleable. If it is absent the color becomes
        // black, not the green the other constructors keep. Recycling in finally releases the
        // array even if reading fails.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorElement, 0, 0);
        try {
            color = ta.getColor(0, Color.BLACK);
        } finally {
            ta.recycle();
        }
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final float y = cs(70f);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The disc is centered at (75, 70) with a radius of 70 reference units. The white rings
        // that follow are a smaller circle centered at (55, 70) with radius 50 and an outer circle
        // of radius 75 around the disc.
        canvas.drawCircle(cs(75f), y, cs(70f), paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(cs(2f));
        canvas.drawCircle(cs(55f), y, cs(50f), paint);
        canvas.drawCircle(cs(75f), y, cs(75f), paint);
    }


    @Override
    public String toString() {
        return "ColorCircle{" +
                "color=" + color +
                '}';
    }
}
