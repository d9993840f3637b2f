/*
 * Shows each string item in one row of the item_checkschool layout, as the part between the first
 * and second hyphens.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import muguo.mygrowth.R;

public class CheckSchoolAdapter extends BaseAdpater<String> {

	public CheckSchoolAdapter(Context context) {
		super(context, R.layout.item_checkschool);
	}

	@Override
	public void inItView(View v, final int position) {
		TextView mTextView1 = ViewHolder.get(v, R.id.item_checkschool_text1);
		// For "X-Y-Z" the row shows "Y". An item with no hyphen has only index 0, so [1] throws
		// ArrayIndexOutOfBoundsException.
		mTextView1.setText(getItem(position).split("-")[1]);
	}

	@Override
	public View getView(int position) {
		return null;
	}

}
