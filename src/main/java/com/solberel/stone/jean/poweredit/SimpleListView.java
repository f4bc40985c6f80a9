/*
 * ListView that takes its width from its content instead of the parent's constraint, then narrows
 * it by twice the horizontal fading edge length.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @brief 为了自由控制ListView的宽度
 *
 */
class SimpleListView extends ListView {
    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // expand maximum available width
        widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        super.onMeasure(widthSpec, heightSpec);

        final int width = getMeasuredWidth()- (getListPaddingLeft() + getListPaddingRight() +
                (2 * getHorizontalFadingEdgeLength()));
        final int height = getMeasuredHeight();

        // The padding cancels out, leaving the measured width minus both fading edges; for
        // example, 300 with a 10-pixel edge gives 280.
        setMeasuredDimension(getListPaddingLeft() + getListPaddingRight() + width, height);
    }
}
