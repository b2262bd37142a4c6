/*
 * A FrameLayout that caps its own height: the cap comes from an optional maxHeight dimension and a
 * maxRatio fraction of the display height (0.6 unless set). onMeasure shrinks the incoming height
 * spec to that cap before the normal frame measurement runs. The constructors that take attributes
 * read them first and then compute the cap, so the cap is fixed once, at construction.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.peltario.mobilesecurity.R;

public class MaxHeightLayout extends FrameLayout {
    /**
     * A maxHeight of zero or less means no explicit cap was given, so only the ratio applies.
     */
    private static final float DEFAULT_MAX_HEIGHT = 0.0F;
    private static final float DEFAULT_MAX_RATIO = 0.6F;
    private float mMaxHeight = DEFAULT_MAX_HEIGHT;
    private float mMaxRatio = DEFAULT_MAX_RATIO;

    public MaxHeightLayout(Context context) {
        super(context);
        init();
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private void init() {
        // Example with a 2000 px display and ratio 0.6: no maxHeight gives 1200, maxHeight 800
        // stays 800, and maxHeight 1500 is lowered to 1200.
        if (mMaxHeight <= DEFAULT_MAX_HEIGHT) {
            mMaxHeight = mMaxRatio * getScreenHeight(getContext());
        } else {
            mMaxHeight = Math.min(mMaxHeight, mMaxRatio * getScreenHeight(getContext()));
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLayout);

        int indexCount = typedArray.getIndexCount();
        for(int i=0; i<indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.MaxHeightLayout_maxRatio) {
                mMaxRatio = typedArray.getFloat(attr, DEFAULT_MAX_RATIO);
            } else if (attr == R.styleable.MaxHeightLayout_maxHeight) {
                // getDimension converts the attribute to pixels, so the cap is in the same unit as
                // measure spec sizes.
                mMaxHeight = typedArray.getDimension(attr, DEFAULT_MAX_HEIGHT);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All three modes clamp the size the same way and keep the mode, so an EXACTLY 1500 spec
        // with a 1200 cap becomes EXACTLY 1200; the int cast drops any fraction of the cap.
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            if (specSize > mMaxHeight) {
                specSize = (int) mMaxHeight;
            }
        }

        if (specMode == MeasureSpec.UNSPECIFIED) {
            if (specSize > mMaxHeight) {
                specSize = (int) mMaxHeight;
            }
        }

        if (specMode == MeasureSpec.AT_MOST) {
            if (specSize > mMaxHeight) {
                specSize = (int) mMaxHeight;
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
