package com.peltario.mobilesecurity.duplicatefilefixer;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/** Moves the image round a circle of the given radius (px), once per duration: the search of the scan dialog. */
public class MyAnimation extends Animation {
    private final int mRadius;

    public MyAnimation(ImageView imageView, int radius) {
        mRadius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double angle = 2 * Math.PI * interpolatedTime;
        t.getMatrix().setTranslate((float) (mRadius * Math.cos(angle)), (float) (mRadius * Math.sin(angle)));
    }
}
