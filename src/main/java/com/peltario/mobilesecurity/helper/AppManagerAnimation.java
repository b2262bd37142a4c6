/*
 * Slides a recycler view item vertically back to its laid-out position over one second, starting
 * 200 pixels below it when goesDown is true and 200 pixels above it otherwise.
 */
package com.peltario.mobilesecurity.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class AppManagerAnimation {
    public static void animate(RecyclerView.ViewHolder viewHolder, boolean goesDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The vertical motion runs from the ±200 offset to 0, so each call ends with the item at
        // rest.
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", goesDown ? 200 : -200, 0);
        animatorTranslateY.setDuration(1000);

        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", -50, 50, -30, 30, -20, 20, -5, 5, 0);
        animatorTranslateX.setDuration(1000);

        animatorSet.playTogether(animatorTranslateY);
        animatorSet.start();
    }
}
