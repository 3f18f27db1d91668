/*
 * Lays radio buttons out in wrapping rows. onMeasure works out every child's position and the
 * total height, and onLayout just places the children at those saved spots, so measuring must run
 * before layout.
 */
package com.pelvofen.yunshangcanting.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that flows its buttons left to right into rows, starting a new row when the next
 * button (with its margins) no longer fits the width.
 */
public class FlexRadioGroup extends RadioGroup {
    /** Each child's left and top, worked out while measuring. */
    private int[] lefts = new int[0], tops = new int[0];

    public FlexRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        lefts = new int[getChildCount()];
        tops = new int[getChildCount()];
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The x > 0 check keeps a child wider than the row on a row of its own instead of
            // opening an empty row. For example, with 300 px free and children 120 px wide, the
            // third child lands at x 240; since 240 + 120 > 300, it starts the second row.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            lefts[i] = getPaddingLeft() + x + lp.leftMargin;
            tops[i] = getPaddingTop() + y + lp.topMargin;
            x += w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // The last row's height is added here because a row's height is folded into y only when a
        // further row starts.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The length check skips children added after the last measure, which have no saved
        // position.
        for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
            View child = getChildAt(i);
            child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
        }
    }
}
