/*
 * Shows each string item in one row of the item_checkcity layout, with the item's text before its
 * first hyphen removed.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import muguo.mygrowth.R;

public class CheckCityAdapter extends BaseAdpater<String> {

	public CheckCityAdapter(Context context) {
		super(context, R.layout.item_checkcity);
	}

	@Override
	public void inItView(View v, final int position) {
		TextView mTextView1 = ViewHolder.get(v, R.id.item_checkcity_text1);
		String[] str=getItem(position).split("-");
		// For "A-B-C", str[0] is "A" and the row shows "B-C". An item with no hyphen is shown
		// unchanged, because str[0]+"-" is not found in it.
		mTextView1.setText(getItem(position).replace(str[0]+"-", ""));
	}

	@Override
	public View getView(int position) {
		return null;
	}

}
