/*
 * Lists attachment URLs as text rows and opens a tapped one with an ACTION_VIEW intent. The array
 * is copied into the base adapter's list when the adapter is built.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import muguo.mygrowth.R;

/**
 * Attachment links; a tap opens the URL in a viewer app.
 */
public class MsgAdapterThree extends BaseAdpater<String> {

	public MsgAdapterThree(Context context, String[] items) {
		super(context, R.layout.item_attachment_link);
		// A null array leaves the base list as the base class set it.
		if (items != null) {
			setmArrayList(new ArrayList<String>(Arrays.asList(items)));
		}
	}

	@Override
	public void inItView(View v, int position) {
		final String url = getItem(position);
		TextView text = ViewHolder.get(v, R.id.attachment_link_text);
		text.setText(url);
		// The listener is set on each bind, so a recycled row always opens the URL of its current
		// position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getmContext().startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position) {
		return null;
	}
}
