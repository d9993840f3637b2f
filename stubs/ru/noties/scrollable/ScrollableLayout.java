// Stand-in for ru.noties scrollable's ScrollableLayout: a FrameLayout that scrolls its content between 0 and the
// top of the draggable view (the header height), on vertical drags that start on the draggable view or that the
// inner content (asked through the delegate) cannot take, and reports each change to the listener.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library's ScrollableLayout, which can take its maximum scroll from an attribute or
 * setMaxScrollY and keeps flinging after the finger lifts, this stub always stops at the draggable
 * view's top and moves only while the finger drags.
 */
public class ScrollableLayout extends FrameLayout {
    private final int touchSlop;
    private View draggableView;
    private OnScrollChangedListener onScrollChangedListener;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private float lastY;
    private boolean downOnDraggable;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggableView(View draggableView) {
        this.draggableView = draggableView;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate canScrollVerticallyDelegate) {
        this.canScrollVerticallyDelegate = canScrollVerticallyDelegate;
    }

    private int maxScrollY() {
        return draggableView != null ? draggableView.getTop() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                float y = lastY + getScrollY();
                downOnDraggable = draggableView != null
                        && y >= draggableView.getTop() + draggableView.getTranslationY()
                        && y < draggableView.getBottom() + draggableView.getTranslationY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop && canDrag(dy)) {
                    lastY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean canDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScrollY();
        }
        return getScrollY() > 0 && (downOnDraggable || canScrollVerticallyDelegate == null
                || !canScrollVerticallyDelegate.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int y = getScrollY() - Math.round(ev.getY() - lastY);
            scrollTo(0, Math.max(0, Math.min(y, maxScrollY())));
        }
        lastY = ev.getY();
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY());
        }
    }
}
