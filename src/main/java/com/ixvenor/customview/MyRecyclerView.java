/*
 * Replaces RecyclerView's start-of-drag test in onInterceptTouchEvent, keeping its own copy of the
 * touch slop and of the tracked pointer's starting point. The start point is set on down and on
 * pointer-down. Move events compare against it until dragging begins. When the layout can scroll
 * both ways, motion past the slop on either axis starts a scroll. Vertical starts also report
 * their direction to an optional MyScrollListener.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixvenor.listener.MyScrollListener;

public class MyRecyclerView extends RecyclerView {
    private static final int INVALID_POINTER = -1;
    private int mTouchSlop;
    private int mScrollPointerId = INVALID_POINTER;
    private int mInitialTouchX;
    private int mInitialTouchY;
    private MyScrollListener listener;
    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // The local slop is kept equal to the one the superclass uses. An unknown constant leaves
        // it unchanged.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        boolean doInterCept=false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds positive coordinates, so 10.6 becomes 11.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                doInterCept = super.onInterceptTouchEvent(e);
                break;
            case MotionEventCompat.ACTION_POINTER_DOWN:
                // A newly pressed finger becomes the tracked pointer, and its position resets the
                // starting point.
                mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex);
                mInitialTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                mInitialTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                doInterCept = super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, mScrollPointerId);
                // If the tracked pointer is not in this event, the event is not intercepted.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // The slop test applies only before dragging; once dragging, the superclass
                // decides.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean startScroll = false;
                    boolean scrollLayoutHorizontally=getLayoutManager().canScrollHorizontally();
                    boolean scrollLayoutVertically=getLayoutManager().canScrollVertically();
                    // In a horizontal-only layout with a slop of 16, dx=20 and dy=30 start nothing
                    // because |dx| < |dy|. If the layout also scrolls vertically, the same move
                    // starts a scroll.
                    if (scrollLayoutHorizontally && Math.abs(dx) > mTouchSlop &&
                            (Math.abs(dx) >= Math.abs(dy)||scrollLayoutVertically)) {
                        startScroll = true;
                    }
                    if (scrollLayoutVertically && Math.abs(dy) > mTouchSlop &&
                            (Math.abs(dy) >= Math.abs(dx)||scrollLayoutHorizontally)) {
                        startScroll = true;
                        // The listener hears about every qualifying move until dragging starts. It
                        // gets true for dy > 5 (finger moved down) and false for dy < -5, and
                        // nothing between.
                        if (listener!=null){
                            if (dy>5){
                                listener.onViewScrolled(true);
                            }
                            else if (dy<-5){
                                listener.onViewScrolled(false);
                            }
                        }
                    }
                    // Because && short-circuits, the superclass sees this move only when the slop
                    // test passed.
                    doInterCept = startScroll && super.onInterceptTouchEvent(e);
                }
                else {
                    doInterCept = super.onInterceptTouchEvent(e);
                }
            }
            break;
            default:
                doInterCept = super.onInterceptTouchEvent(e);
                break;
        }
        return doInterCept;
    }

    public void SetOnViewScrollListener(MyScrollListener scrollListener){
        listener=scrollListener;
    }
}
