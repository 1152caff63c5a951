/*
 * Small view helpers: one picks black or white text for a background color, and the others build a
 * filled rounded-rectangle drawable.
 */
package cz.elnotra.wifitimetracker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UxUtil {

    private static final String TAG = "UxUtil";

    /**
     * Sums the three channels (0 to 765) and picks black when the sum is above 700, ignoring
     * alpha. For example, 240,240,240 sums to 720 and gets black, while 230,230,230 sums to 690
     * and gets white.
     */
    public static int calculateForeground(final int background) {
        return Color.red(background) + Color.green(background) + Color.blue(background) > 700 ?
                                Color.BLACK :
            Color.WHITE;
    }

    public static Drawable createBackground(final int color, final int radius) {
        final GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(radius);
        gd.setColor(color);
        return gd;
    }

    public static Drawable createBackground(final int color) {
        // Uses a corner radius of 5 pixels.
        return createBackground(color, 5);
    }
}
