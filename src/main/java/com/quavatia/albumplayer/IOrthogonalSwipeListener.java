/*
 * Callbacks for the four axis-aligned swipe directions, each given the swiped view.
 */
package com.quavatia.albumplayer;

import android.view.View;

public interface IOrthogonalSwipeListener
{
    void onLeftToRightSwipe(View view);
    void onRightToLeftSwipe(View view);
    void onTopToBottomSwipe(View view);
    void onBottomToTopSwipe(View view);
}
