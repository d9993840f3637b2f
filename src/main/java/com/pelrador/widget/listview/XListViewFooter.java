/*
 * Builds a centered horizontal row holding a small spinner and a grey hint. loading() shows the
 * spinner with the loading text, and normal() hides the spinner and restores normalText. init()
 * ends with normal(), so every new footer starts in the normal state.
 */
package com.pelrador.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List footer with a "load more" hint; loading() shows a spinner until normal() is called.
 */
public class XListViewFooter extends LinearLayout {

    private final String normalText;
    private ProgressBar progressBar;
    private TextView hintView;

    public XListViewFooter(Context context) {
        this(context, "查看更多");
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = "查看更多";
        init(context);
    }

    /**
     * Package-private so code in this package can supply its own hint; the two public constructors
     * use the default hint.
     */
    XListViewFooter(Context context, String normalText) {
        super(context);
        this.normalText = normalText;
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // GONE rather than INVISIBLE, so in the normal state the spinner takes no width and the
        // centered row holds only the hint.
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(dp(20), dp(20)));

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setTextColor(0xff888888);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(6);
        addView(hintView, lp);
        normal();
    }

    /** 正在加载 */
    public void loading() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText("正在加载...");
    }

    /** 恢复为查看更多 */
    public void normal() {
        progressBar.setVisibility(View.GONE);
        hintView.setText(normalText);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 12dp at density 1.5 gives 18.0 + 0.5, truncated to 18, and
        // 3dp gives 4.5 + 0.5 = 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
