/*
 * Lays text rows in one vertical LinearLayout inside the scroll view, with mOffset blank rows
 * before and after the items so that the first and last item can reach the middle slot. The view
 * is sized to 2·mOffset+1 rows and recolors the row nearest the middle on every scroll. On touch
 * release it polls the scroll position until it stops, rounds it to a row, scrolls there and
 * reports the index. All positions rest on mItemHeight, the measured height of the first row, so
 * every row must share that height.
 */
package com.pelrador.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: a ScrollView of text rows showing offset rows above and below the selected
 * one; after a drag or fling it snaps to the nearest row and reports it to the listener.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty method rather than an interface, so a listener overrides only what it
     * uses.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int COLOR_SELECTED = 0xff0288ce;
    private static final int COLOR_NORMAL = 0xffbbbbbb;
    private static final int CHECK_DELAY = 50;

    private LinearLayout mViews;
    private final List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private int mItemHeight;
    private int mSelectedIndex;
    /**
     * Last scroll position seen by the settle check. Setting it to -1 at release makes the first
     * poll see a change and wait another 50 ms, so the snap needs two equal readings in a row.
     */
    private int mLastScrollY;
    private OnWheelViewListener mListener;
    private final Paint mLinePaint = new Paint();

    // Runs until the scroll position stops changing, then snaps to a row.
    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastScrollY) {
                mLastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            if (mItemHeight == 0 || mItems.isEmpty()) {
                return;
            }
            // Rounds to the nearest row, and exactly half stays on the lower row. With mItemHeight
            // 40, y 95 has remainder 15 and stays on row 2 (scroll to 80), while y 105 has
            // remainder 25 and becomes row 3 (scroll to 120).
            int remainder = y % mItemHeight;
            int divided = y / mItemHeight;
            int index = remainder > mItemHeight / 2 ? divided + 1 : divided;
            index = clamp(index);
            if (index * mItemHeight != y) {
                smoothScrollTo(0, index * mItemHeight);
            }
            mSelectedIndex = index;
            if (mListener != null) {
                // The listener fires at once with the snapped index, before smoothScrollTo has
                // finished moving.
                mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setWillNotDraw(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        mLinePaint.setColor(COLOR_SELECTED);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Number of rows shown above and below the selected row. */
    public void setOffset(int offset) {
        // setItems reads this when it builds the blank rows, so set it before setItems; onMeasure,
        // the colors and the frame lines read it on every call.
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mViews.removeAllViews();
        // Rebuilds every row: mOffset blank rows, then the items, then mOffset blank rows. With
        // offset 1 and 3 items there are 5 children, and item 0 is child 1.
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createView(""));
        }
        for (String item : mItems) {
            mViews.addView(createView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createView(""));
        }
        View first = mViews.getChildAt(0);
        if (first != null) {
            // An UNSPECIFIED measure works before the view is laid out. The first row may be a
            // blank one, which still measures one line because all rows are single-line with the
            // same text size and padding.
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = first.getMeasuredHeight();
        }
        // A shorter list (fewer days) keeps the selection inside it.
        setSeletion(mSelectedIndex);
        requestLayout();
    }

    public void setSeletion(int position) {
        mSelectedIndex = clamp(position);
        refreshItemColors(mSelectedIndex);
        // Posted so the scroll runs after the pending layout, and mItemHeight is read when it
        // runs. mLastScrollY is synced so the settle check sees no movement.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, mSelectedIndex * mItemHeight);
                mLastScrollY = getScrollY();
            }
        });
    }

    public String getSeletedItem() {
        if (mItems.isEmpty()) {
            return "";
        }
        return mItems.get(clamp(mSelectedIndex));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(COLOR_NORMAL);
        return tv;
    }

    private int clamp(int index) {
        // With an empty list any index maps to 0; otherwise negatives go to 0 and values past the
        // end go to the last item.
        if (index < 0 || mItems.isEmpty()) {
            return 0;
        }
        return Math.min(index, mItems.size() - 1);
    }

    private void refreshItemColors(int index) {
        // The child index is the item index plus mOffset, because the blank rows come first. The
        // blank rows are TextViews too, so the cast holds for every child.
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == index + mOffset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            // Forces an exact height of 2·mOffset+1 rows, e.g. 3 × 40 = 120 px for offset 1.
            // Before the first setItems mItemHeight is 0, and the parent's spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItemHeight > 0) {
            // Adding half a row rounds to the nearest row: t 61 with height 40 gives 81 / 40 = 2.
            refreshItemColors(clamp((t + mItemHeight / 2) / mItemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = -1;
            // Removing first keeps only one pending check when several releases come close
            // together.
            removeCallbacks(mScrollCheck);
            postDelayed(mScrollCheck, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two lines frame the selected row; onDraw runs in content coordinates, so add the scroll.
        if (mItemHeight > 0) {
            float top = getScrollY() + mItemHeight * mOffset;
            float bottom = top + mItemHeight;
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
        }
    }
}
