/*
 * Plays a one-second entrance animation on a list item. The item slides vertically from 200 px
 * below its place (or 200 px above when goesDown is false) to its rest position. At the same time
 * it shakes sideways, with swings that shrink each time and end at 0.
 */
package com.peltario.mobilesecurity.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class AnimationUtil {
    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView, "translationY", goesDown == true ? 200 : -200, 0);
        animatorTranslateY.setDuration(1000);
        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(holder.itemView, "translationX", -50, 50, -30, 30, -20, 20, -5, 5, 0);
        animatorTranslateX.setDuration(1000);
        animatorSet.playTogether(animatorTranslateX, animatorTranslateY);
        animatorSet.start();
    }
}
