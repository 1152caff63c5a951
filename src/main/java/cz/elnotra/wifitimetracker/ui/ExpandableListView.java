/*
 * Makes the list's layout height fit its rows. The height is recalculated during drawing, and only
 * when the adapter's item count differs from the count seen at the previous draw.
 */
package cz.elnotra.wifitimetracker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A listview which always expands to the height of all its rows.
 */
public class ExpandableListView extends ListView {

    private static String TAG = "cz.elnotra.wifitimetracker.ui.ExpandableListView";

    /**
     * Item count at the last resize. It starts at 0, so an empty list never triggers a resize.
     */
    int oldCount = 0;

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getCount() != oldCount) {
            oldCount = getCount();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The height is one row more than the item count, using the first child's height; for
            // example, 4 items with 50 px rows give 250 px. oldCount already holds the new count
            // here, so a count of 0 gives height 0 without calling getChildAt.
            layoutParams.height = (getCount() + 1) * (oldCount > 0 ? getChildAt(0).getHeight() : 0);
            setLayoutParams(layoutParams);
        }
        super.onDraw(canvas);
    }
}
