/*
 * Puts a red rounded label over a target view. The first show() moves the target into a new
 * FrameLayout, placed at the target's old index with its old layout params. It adds the badge
 * after the target so the badge draws on top, then pins the badge to a top corner with the stored
 * margins. Later calls skip the wrapping because the badge already has a parent; they only reapply
 * the position and margins and make the badge visible.
 */
package com.pelrador.widget.textview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red rounded badge drawn over a target view. show() wraps the target in a FrameLayout in
 * its parent, at the same index and with the same layout params, and adds the badge on top.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_RIGHT = 2;

    private View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The target must already sit in a ViewGroup when show() runs. With the attrs constructor the
     * target stays null, so show() only repositions a badge that is already inside a FrameLayout.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        init();
    }

    private void init() {
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(3);
        setPadding(padding, 0, padding, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xffe53935);
        bg.setCornerRadius(dp(8));
        setBackgroundDrawable(bg);
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    /** Margins in dp from the target's corner. */
    public void setBadgeMargin(int horizontal, int vertical) {
        // Converted to pixels now, and show() reads the stored pixels, so call this before show()
        // or call show() again afterwards.
        badgeMarginH = dp(horizontal);
        badgeMarginV = dp(vertical);
    }

    public void show() {
        if (getParent() == null && target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            // MATCH_PARENT lets the target fill the slot it had in the old parent, because the
            // container took over the target's layout params.
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
        if (getParent() instanceof FrameLayout) {
            // Any position value other than POSITION_TOP_RIGHT gives top-left. The horizontal
            // margin is set on both sides, so it applies to whichever edge the gravity uses, and
            // the bottom margin stays 0.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    badgePosition == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT);
            lp.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, 0);
            setLayoutParams(lp);
        }
        setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
