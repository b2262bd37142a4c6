/*
 * getItemOffsets reserves one divider width to the right of each cell and one divider height below
 * it. onDraw paints the divider into that gap for every visible child. If the theme has no
 * listDivider drawable, both methods return at once: no gaps and no lines.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the theme's list divider right of and below every cell of a grid. */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // getDrawable can return null when the theme defines no divider, which is why both methods
        // below check for null.
        mDivider = a.getDrawable(0);
        // The TypedArray goes back to the pool here and must not be read afterwards.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Both strips run to the cell's right edge plus the divider width so the lines meet at
            // the corner, e.g. with a 1-pixel-wide divider, a cell spanning x 0 to 100 draws its
            // bottom line to x 101.
            int right = child.getRight() + mDivider.getIntrinsicWidth();
            mDivider.setBounds(child.getLeft(), child.getBottom(), right, child.getBottom() + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
            // The right strip stops at the cell's bottom; the corner below it is already covered
            // by the bottom strip.
            mDivider.setBounds(child.getRight(), child.getTop(), right, child.getBottom());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
    }
}
