package com.pelrador.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header dragged past its height calls onRefresh) and a
 * load-more footer (tapped, or reached while scrolling, it calls onLoadMore until stopLoadMore).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Drag distance is divided by this, so the header follows the finger more slowly. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;

    private FrameLayout mFooterContainer;
    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mFooterAdded;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        mHeaderHeight = dp(60);

        // The header starts at height 0; its content sits at the bottom and shows as it grows. A list
        // measures a row of height 0 at its content's height, so the header sits in a row that wraps it.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHint.setTextColor(0xff888888);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setTextColor(0xffaaaaaa);
        content.addView(mHeaderHint);
        content.addView(mHeaderTime);
        mHeaderView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(mHeaderView);
        addHeaderView(headerRow, null, false);

        // The footer is wrapped so that hiding it leaves a zero-height row.
        mFooterContainer = new FrameLayout(context);
        mFooterView = new XListViewFooter(context, "加载更多");
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterContainer.addView(mFooterView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added once, before the adapter, as older platforms require.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterContainer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterView.normal();
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.normal();
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新: " + time);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.loading();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int visible = mHeaderView.getLayoutParams().height;
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
                int height = visible + (int) (deltaY / OFFSET_RADIO);
                setHeaderVisibleHeight(height);
                mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                setSelection(0);
            }
            break;
        default:
            mLastY = -1;
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && mHeaderView.getLayoutParams().height > mHeaderHeight && mListener != null) {
                mListener.onRefresh();
            }
            mHeaderHint.setText("下拉刷新");
            setHeaderVisibleHeight(0);
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the footer while scrolling loads the next page, as a tap on it does.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
