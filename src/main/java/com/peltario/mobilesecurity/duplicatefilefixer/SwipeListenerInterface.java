/*
 * Four swipe callbacks, each passed the touched view; SwipeListener calls at most one per touch.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.view.View;

public interface SwipeListenerInterface {
    void onBottomToTopSwipe(View v);

    void onLeftToRightSwipe(View v);

    void onRightToLeftSwipe(View v);

    void onTopToBottomSwipe(View v);
}
