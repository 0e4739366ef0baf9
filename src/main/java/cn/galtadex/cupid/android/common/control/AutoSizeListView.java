/*
 * Measures every row by replacing the parent's height limit with a very large AT_MOST bound.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoSizeListView extends ListView {

    public AutoSizeListView(Context context) {
        super(context);
    }

    public AutoSizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec has for size, since the
        // top 2 bits carry the mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
