/*
 * Shows rows from a JSON list supplied at construction, each with a thumbnail, a name and an info
 * line, and serves count and items from that list.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrador.util.ImageUtils;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolKCAPAdapter extends BaseAdpater<JSONObject> {

	public SchoolKCAPAdapter(Context context,ArrayList<JSONObject> arrayList) {
		super(context,R.layout.item_schoolkcap);
		// The caller's list is stored as is, so later changes to it alter what getCount and
		// getItem return.
		mArrayList = arrayList;
	}
	ArrayList<JSONObject> mArrayList;
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position) {
		
		return null;
	}

	@Override
	public void inItView(View view, int position) {
		ImageView mImageView1 = ViewHolder.get(view, R.id.item_schoolkcap_img);
		TextView mTextView1 = ViewHolder.get(view, R.id.item_schoolkcap_text1);
		TextView mTextView2 = ViewHolder.get(view, R.id.item_schoolkcap_text2);
		// The placeholder is set first so a recycled view never keeps the previous row's thumbnail
		// when this row has none.
		mImageView1.setImageResource(R.drawable.people);
		try {
			// isNull is true both for a missing thumb and for an explicit JSON null.
			if(!mArrayList.get(position).isNull("thumb")){
				ImageUtils.load(mImageView1.getContext(), mArrayList.get(position).getString("thumb"), mImageView1);
			}
			mTextView1.setText(mArrayList.get(position).getString("name"));
			mTextView2.setText(mArrayList.get(position).getString("info"));
		} catch (JSONException e) {
			// A missing name leaves both texts with recycled content; a missing info leaves only
			// the second.
			e.printStackTrace();
		}
		
	}
	
}
