/*
 * Shows a grid of image paths received in the "data" extra and lets the user pick some. Pressing
 * the header's right-hand "完成" button returns the picks to the caller and closes. If the intent
 * has no extras, it shows a toast and finishes without building the grid.
 */
package com.pelrador.widget.ImageSector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.ui.activity.imp.BaseActivity;
import com.pelrador.widget.head.HeaderView;

import java.util.ArrayList;

import muguo.mygrowth.R;

public class ShowImageActivity extends BaseActivity implements HeaderView.RightHead{

	@ViewInject(R.id.header)
	private HeaderView mHeaderView;
	private GridView mGridView;
	private ArrayList<String> list;
	private ChildAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.show_image_activity);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		mHeaderView.setHeaderText("选择图片");
		// The value 20 is passed through to HeaderView as it stands.
		mHeaderView.setHeadViewGravity(20);
		mHeaderView.setHeadRightText("完成");
		mHeaderView.setRightHead(this);
		mGridView = (GridView) findViewById(R.id.child_grid);
		
		
		
		if(bundle!=null){
			list = bundle.getStringArrayList("data");
			// The list may be null if the extras lack "data"; ChildAdapter receives it unchanged
			// along with the grid.
			adapter = new ChildAdapter(this, list, mGridView);
			mGridView.setAdapter(adapter);
			
		}else{
			impContext.ShowmToast("该图片已不存在");
			finish();
		}
		
	}

	@Override
	public void onRightClick(View v) {
		// The count shown in the toast comes from getSelectItems(), while the returned list comes
		// from getSelList().
		impContext.ShowmToast("你点击了完成,共选择了"+adapter.getSelectItems().size()+"张图片");
		Bundle bundle=new Bundle();
		// The caller reads the selected paths under the key "List".
		bundle.putStringArrayList("List", adapter.getSelList());
		startResultfinish(ImageSelectorActivity.class, bundle);
		
	}
	
	/**
	 * 操作带数据返回
	 */
	protected void startResultfinish(Class<?> cls, Bundle bundle)
	{
		// The intent is never started; the class is only set on it and it travels back to the
		// caller as result data.
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		// Result code 888 is what the caller matches on, rather than RESULT_OK.
		setResult(888, intent);
		finish();
	}

}
