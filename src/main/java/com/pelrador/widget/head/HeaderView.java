package com.pelrador.widget.head;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrador.util.ScreenParse;
import com.pelrador.util.UIUtil;

import muguo.mygrowth.R;

/**
 * 自定头
 * 
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	/**
	 * 头部布局
	 */
	private RelativeLayout mLayout;
	/**
	 * 标题 字体
	 */
	private TextView title;
	/**
	 * 标题 图片
	 */
	private ImageView logo;
	/**
	 * 返回键
	 */
	private ImageButton back;

	/**
	 * 返回图标id
	 */
	private int back_id;

	/**
	 * 功能
	 */
	private ImageButton func;

	 private Button right;

	private RightHead mRightHead;

	private LeftHead mLeftHead;

	/** headview右侧点击 */
	public interface RightHead {
		/**
		 * 点击事件
		 * 
		 * @param v
		 *            被点击的控件
		 */
		public void onRightClick(View v);
	}

	public interface LeftHead {
		/**
		 * 点击事件
		 * 
		 * @param v
		 *            被点击的控件
		 */
		public void onLeftClick(View v);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor sets the default icon id before inflating, so the left button finishes
		// the Activity until setLeftSrc changes it.
		back_id = R.drawable.back;
		getUi(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		back_id = R.drawable.back;
		getUi(context);
	}

	public HeaderView(Context context) {
		super(context);
		back_id = R.drawable.back;
		getUi(context);
	}

	/**
	 * 获取布局资源
	 * @param context 上下文
	 */
	private void getUi(Context context) {
		this.context = context;

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_headview, this,
				true);
		mLayout = (RelativeLayout) findViewById(R.id.headview_bg);
		title = (TextView) findViewById(R.id.headview_title);
		title.setGravity(Gravity.CENTER);

		back = (ImageButton) findViewById(R.id.headview_left);
		back.setOnClickListener(this);

		func = (ImageButton) findViewById(R.id.headview_right);
		func.setOnClickListener(this);

		// 标题icon
		logo = (ImageView) findViewById(R.id.headview_img);
		// 右边按钮
		right = (Button) findViewById(R.id.headview_right_text);
		right.setOnClickListener(this);


	}

	/** 设置背景颜色
	 * @param color  颜色资源
	 * */
	public void setHeadViewBg(int color) {
		mLayout.setBackgroundColor(context.getResources().getColor(color));
	}

	/**
	 * 
	 * 方法说明： 设置右边按钮文字
	 * @param str 
	 */
	public void setHeadRightText(String str) {
		 right.setText(str);
		 // Showing the text button always hides the icon button, so the two right-side controls
		 // are never both visible through these setters.
		 setHeadRightTextVIBLE(true);
	 }
	 
	/**
	 * 
	 * 方法说明：设置右边的按钮是否可见
	 * @param isV 
	 */
	 public void setHeadRightTextVIBLE(boolean isV) {
		if (isV) {
			right.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.GONE);
		}
		// func is hidden even when isV is false; a later setRifhtSrc or setFuncVisible(true) is
		// needed to bring the icon back.
		func.setVisibility(View.GONE);
	 }
	 
	 /**
	 * 方法说明：设置右边的按钮文字资源id
	 * @param id 
	 */
	 public void setHeadRightId(int id) {
		 right.setText(id);
		 setHeadRightTextVIBLE(true);
	 }

	/**
	 * 设置显示标题图片还是标题文字
	 * 
	 * @param isV true:显示图片 false:显示文字
	 */
	public void setLogoVIBLE(boolean isV) {
		if (isV) {
			logo.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		} else {
			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}
	}

	/** 设置标题背景
	 * @param resid 资源id
	 * */
	public void setTitleBg(int resid) {
		mLayout.setBackgroundResource(resid);
	}

	/** 设置标题显示位置
	 * @param gravity Gravity.XXXX
	 * */
	public void setHeadViewGravity(int gravity) {
		title.setGravity(gravity);
	}

	/** 设置标题内容
	 * @param text 内容
	 * */
	public void setHeaderText(String text) {
		// Null or empty text leaves the previous title in place instead of clearing it; the text
		// is parsed as HTML, so markup tags are rendered.
		if (null != text && text.length() > 0) {
			title.setText(Html.fromHtml(text));
		}
	}

	/** 设置标题内容
	 * @param text1 内容1
	 * @param text2 内容2
	 * */
	public void setHeaderText(String text1, String text2) {
		// Both parts must be non-empty or nothing changes; with "A" and "B" the title becomes "A
		// B" with five spaces between.
		if (null != text1 && text1.length() > 0 && null != text2 && text2.length() > 0) {
			title.setText(Html.fromHtml(text1 + "     " + text2));
		}
	}

	/** 设置标题内容
	 * @param srcId 资源id
	 * */
	public void setHeaderText(int srcId) {
		title.setText(srcId);
	}

	/** 设置返回键是否显示
	 * @param isV true:显示 false:隐藏
	 * */
	public void setBackVisible(boolean isV) {
		// Replaces the title's layout params on every call, dropping any rules set in the layout
		// XML; the left margin is 50dip in pixels (ScreenParse.dip2px) when the back button shows,
		// zero when it is hidden.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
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

	/** 设置功能键是否显示
	 * @param isV true:显示 false:隐藏
	 * */
	public void setFuncVisible(boolean isV) {
		if (isV) {
			func.setVisibility(View.VISIBLE);
		} else {
			func.setVisibility(View.GONE);
		}
	}

	/** 设置左侧按钮图标并显示
	 * @param id 左侧按钮图标资源id
	 * */
	public void setLeftSrc(int id) {
		// Storing the id changes what onClick does; passing R.drawable.back restores the
		// finish-Activity behaviour.
		back_id = id;
		back.setImageResource(id);
		back.setVisibility(View.VISIBLE);
	}

	/** 设置右侧功能键图标并显示
	 * @param id 右侧按钮图标资源id
	 * */
	public void setRifhtSrc(int id) {
		func.setImageResource(id);
		func.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * 方法说明：设置右侧点击回调
	 * @param head
	 *            右侧点击回调
	 */
	public void setRightHead(RightHead head) {
		// instanceof is false only for null here, so passing null clears the callback.
		if (head instanceof RightHead) {
			mRightHead = head;
		} else
			mRightHead = null;
	}

	/**
	 * 设置左侧点击回调
	 * 
	 * @param head
	 *            左侧点击回调
	 */
	public void setLeftHead(LeftHead head) {
		if (head instanceof LeftHead) {
			mLeftHead = head;
		} else
			mLeftHead = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headview_left:
			// The left button's action depends on the icon last set, not on the view: while the
			// icon is still R.drawable.back the host Activity is finished; any other icon from
			// setLeftSrc routes to the LeftHead callback or a toast.
			switch (back_id) {
			// Casts context to Activity, so this branch fails with ClassCastException if the view
			// was inflated with a non-Activity context.
			case R.drawable.back:
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
		case R.id.headview_right_text:
			if (mRightHead != null)
				mRightHead.onRightClick(v);
			else
				UIUtil.showToast(context, "暂无该功能");
			break;

		// Reached by the right ImageButton (headview_right); it shares the RightHead callback with
		// the right text button, so the callback must tell them apart by the view's id.
		default:
			if (mRightHead != null)
				mRightHead.onRightClick(v);
			else
				UIUtil.showToast(context, "暂无该功能");
			break;
		}
	}


}
