/*
 * Draws rows of followed schools from string items through BaseAdpater, and reports the position
 * of a row's button to an Iattention callback.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import muguo.mygrowth.R;

public class AttentionAdapter extends BaseAdpater<String> {
	private Iattention mIattention;

	public AttentionAdapter(Context context, Iattention iattention) {
		super(context, R.layout.item_attention);
		this.mIattention = iattention;
	}

	public interface Iattention {
		public void onAttention(int position);
	}

	@Override
	public void inItView(View view, final int position) {
		// Each row shows a default image and the item appended to fixed prefix texts.
		TextView text1 = ViewHolder.get(view, R.id.item_attention_text1);
		TextView text2 = ViewHolder.get(view, R.id.item_attention_text2);
		ImageView imageView = ViewHolder.get(view, R.id.item_attention_img);
		imageView.setImageResource(R.drawable.people);
		Button btn = ViewHolder.get(view, R.id.item_group_btn1);
		text1.setText("进才实验小学" + getItem(position));
		text2.setText("上海" + getItem(position));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null callback makes the button do nothing.
				if (mIattention != null) {
					mIattention.onAttention(position);
				}
			}
		});

	}

	/**
	 * Never reached here, since the constructor gives a nonzero layout and BaseAdpater then
	 * inflates it.
	 */
	@Override
	public View getView(int position) {
		return null;
	}

}
