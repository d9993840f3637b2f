/*
 * Inflates the view_headview2 layout into this header bar and exposes setters for its background,
 * two title lines and the left (back) button. A left click is routed by back_id, which the
 * constructors set to R.drawable.back and setLeftSrc may replace. While it still holds that
 * default, the click finishes the hosting Activity with a slide-right transition. Once another
 * icon has been set, the click goes to the LeftHead callback, or shows a toast when none is
 * registered. The Context passed in must be an Activity for the default back behaviour, because
 * onClick casts it.
 */
package com.pelrador.widget.head;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrador.util.ScreenParse;
import com.pelrador.util.UIUtil;

import muguo.mygrowth.R;

/**
 * 自定头注:包括返回标志
 * 
 */
public class HeaderView2 extends RelativeLayout implements View.OnClickListener {
	private Context context;
	/**
	 * 头部背景布局
	 */
	private RelativeLayout mLayout;
	/**
	 * 标题文字 字体
	 */
	private TextView title, title2;
	/**
	 * 返回键
	 */
	private ImageButton back;
	/**
	 * 返回图标id
	 */
	private int back_id;

	/**
	 * Consulted only after setLeftSrc has replaced the default icon; while it is null, such clicks
	 * show the "暂无该功能" toast instead.
	 */
	private LeftHead mLeftHead;

	public interface LeftHead {
		/**
		 * 点击事件
		 * 
		 * @param v
		 *            被点击的控件
		 */
		public void onLeftClick(View v);
	}

	public HeaderView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default icon id must be set before getUi, so that a fresh header closes its Activity
		// on a back click until setLeftSrc is called.
		back_id = R.drawable.back;
		getUi(context);
	}

	public HeaderView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		back_id = R.drawable.back;
		getUi(context);
	}

	public HeaderView2(Context context) {
		super(context);
		back_id = R.drawable.back;
		getUi(context);
	}

	/**
	 * 获取布局资源
	 * 
	 * @param context
	 *            上下文
	 */
	private void getUi(Context context) {
		// Kept for resource lookups, toasts and the Activity cast in onClick, so it must be the
		// hosting Activity rather than an application context.
		this.context = context;

		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_headview2, this, true);
		// These lookups succeed only because inflate attached the layout's views as children of
		// this view.
		mLayout = (RelativeLayout) findViewById(R.id.headview_bg);
		title = (TextView) findViewById(R.id.headview_title);
		title2 = (TextView) findViewById(R.id.headview_title2);
		back = (ImageButton) findViewById(R.id.headview_left);
		back.setOnClickListener(this);

	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 *            颜色资源
	 */
	public void setHeadViewBg(int color) {
		mLayout.setBackgroundColor(context.getResources().getColor(color));
	}

	/**
	 * 设置标题背景
	 * 
	 * @param resid
	 *            资源id
	 */
	public void setTitleBg(int resid) {
		mLayout.setBackgroundResource(resid);
	}

	/**
	 * 设置标题显示位置
	 * 
	 * @param gravity
	 *            Gravity.XXXX
	 */
	public void setHeadViewGravity(int gravity) {
		title.setGravity(gravity);
	}

	/**
	 * 设置第二标题隐藏
	 */
	public void setHeadText2Gone() {
		title2.setVisibility(View.GONE);
		// Also switches the first title to CENTER_VERTICAL, which removes any horizontal centring
		// that setHeadViewGravity applied earlier.
		title.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param text
	 *            内容
	 */
	public void setHeaderText1(String text) {
		// A null or empty string leaves the previous title unchanged, so this overload cannot
		// clear the title.
		if (null != text && text.length() > 0) {
			title.setText(text);
		}
	}

	/**
	 * 设置标题内容
	 * 
	 * @param text
	 *            内容
	 */
	public void setHeaderText2(String text) {
		if (null != text && text.length() > 0) {
			title2.setText(text);
		}
	}

	/**
	 * 设置标题内容
	 * 
	 * @param srcId
	 *            资源id
	 */
	public void setHeaderText1(int srcId) {
		title.setText(srcId);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param srcId
	 *            资源id
	 */
	public void setHeaderText2(int srcId) {
		title2.setText(srcId);
	}

	/**
	 * 设置返回键是否显示
	 * 
	 * @param isV
	 *            true:显示 false:隐藏
	 */
	public void setBackVisible(boolean isV) {
		// Replaces the title's layout params each call, losing XML rules; the margin is 50dip in
		// pixels (ScreenParse.dip2px) only while back is visible.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (isV) {
			back.setVisibility(View.VISIBLE);
			lp.setMargins(ScreenParse.dip2px(getContext(), 50.0F), 0, 0, 0);
			title.setLayoutParams(lp);
		} else {
			lp.setMargins(0, 0, 0, 0);
			title.setLayoutParams(lp);
			back.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左侧按钮图标并显示
	 * 
	 * @param id
	 *            左侧按钮图标资源id
	 */
	public void setLeftSrc(int id) {
		// Storing the id changes how onClick handles the left button: any id other than
		// R.drawable.back sends clicks to LeftHead. Passing R.drawable.back keeps the default
		// finish behaviour.
		back_id = id;
		back.setImageResource(id);
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置左侧点击回调
	 * 
	 * @param head
	 *            左侧点击回调
	 */
	public void setLeftHead(LeftHead head) {
		// The instanceof test is false only for null, so passing null clears any registered
		// callback.
		if (head instanceof LeftHead) {
			mLeftHead = head;
		} else
			mLeftHead = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headview_left:
			switch (back_id) {
			case R.drawable.back:
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				((Activity) context).finish();
				break;
			default:
				if (null != mLeftHead)
					mLeftHead.onLeftClick(v);
				else
					UIUtil.showToast(context, "暂无该功能");
				break;
			}
			break;
		// Only the back button has this listener attached, so other ids are ignored.
		default:
			break;
		}
	}

}
