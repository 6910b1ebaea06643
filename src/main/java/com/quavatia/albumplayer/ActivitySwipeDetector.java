/*
 * Turns a finger drag on a view into one of four swipe callbacks on an IOrthogonalSwipeListener.
 * On ACTION_DOWN it records where the touch began, and when the view's parent is a Gallery it
 * stops the gallery from intercepting the touch and remembers the view. While the finger moves
 * above its start point, that view scrolls along with it. On ACTION_UP the view's scroll is
 * restored and the total travel is compared with MIN_DISTANCE: horizontal travel is tested first,
 * so a vertical swipe fires only when horizontal travel is 200 or less.
 */
package com.quavatia.albumplayer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class ActivitySwipeDetector implements View.OnTouchListener {

    static final String logTag = "AlbumActivitySwipeDetector";
    private IOrthogonalSwipeListener activity;
    /**
     * Travel is measured in the event's pixel coordinates and must strictly exceed this value, so
     * a drag of exactly 200 counts as no swipe.
     */
    static final int MIN_DISTANCE = 200;
    /**
     * down* is where the touch began, travel* is the last tracked move position, and original* is
     * the view's translation when the touch began.
     */
    private float downX, downY, upX, upY, originalX, originalY, travelX, travelY;
    private boolean leftRight, upDown;
    private View startView;

    /**
     * The two flags are not used to filter swipes; each is only the value onTouch returns after a
     * swipe on its axis, deciding whether the event counts as consumed.
     */
    public ActivitySwipeDetector(IOrthogonalSwipeListener activity, boolean upDown, boolean leftRight){
        this.activity = activity;
        this.upDown = upDown;
        this.leftRight = leftRight;
    }
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                travelX = downX;
                downY = event.getY();
                travelY = downY;
                originalX = v.getTranslationX();
                originalY = v.getTranslationY();
                if (v.getParent() instanceof Gallery) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    startView = v;
                }
                return false; // allow other events like Click to be processed
            }
            case MotionEvent.ACTION_MOVE: {
                float cursorY = event.getY();
                // Only moves above the start point scroll the view, and each step scrolls by the
                // distance moved since the last one: travelY 300 and cursorY 280 scroll 20 px up.
                if (cursorY < downY) {
                    float scrollY = travelY - cursorY;
                    if (startView != null) {
                        startView.scrollBy(0, (int) scrollY);
                    }
                    travelY = cursorY;
                }
            }
            // A move event falls through to the final return false, so it is never consumed.
            break;
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // The deltas are positive when the finger moved left or up: down at x 500 and up
                // at x 250 gives deltaX 250, above 200, so onRightToLeftSwipe fires.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // Puts the scroll back to the translation values recorded on ACTION_DOWN, undoing
                // the scrolling done during the moves.
                if (startView != null)
                    startView.scrollTo((int) originalX, (int) originalY);

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.activity.onLeftToRightSwipe(startView);
                        // The flag passed to the constructor decides whether this swipe consumes
                        // the event.
                        return leftRight;
                    }
                    if (deltaX > 0) {
                        this.activity.onRightToLeftSwipe(startView);
                        return leftRight;
                    }
                }
                else
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.activity.onTopToBottomSwipe(startView);
                        return upDown;
                    }
                    if (deltaY > 0) {
                        this.activity.onBottomToTopSwipe(startView);
                        return upDown;
                    }
                }
                return false; // allow other events like Click to be processed
            }
        }
        return false;
    }

}
