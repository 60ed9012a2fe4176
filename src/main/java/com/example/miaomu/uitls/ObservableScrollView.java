/*
 * Tracks whether a finger is down from the touch events and forwards each scroll offset change to
 * one listener. It also sends one extra report at each release or cancel. The flag tells the
 * listener whether a scroll happened with no finger down.
 */
package com.example.miaomu.uitls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its offset. scroll is false while a finger is on the view and true
 * once it has been lifted (the fling that follows, and the release itself).
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;
    /**
     * Set on down and move, cleared on up or cancel; onScrollChanged reads it, so a fling after
     * release arrives with scroll true.
     */
    private boolean touching;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (scrollViewListener != null) {
                    // This report is sent even when the offset did not change, so the listener
                    // learns of every release.
                    scrollViewListener.onScroll(getScrollX(), getScrollY(), true);
                }
                break;
        }
        // The super call still handles the gesture, so scrolling and flinging work as in a plain
        // ScrollView.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(l, t, !touching);
        }
    }

    public interface ScrollViewListener {
        void onScroll(int l, int t, boolean scroll);
    }
}
