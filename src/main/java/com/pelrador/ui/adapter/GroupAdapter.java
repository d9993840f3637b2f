/*
 * Shows group members held as JSON objects, each with an avatar from "head" and a name from
 * "realname". When ismanager is 1, every row shows a delete button. The button builds a request
 * holding the group id mgid and that member's "uid", then sends it through ECOnlineData. The
 * result goes to the listener passed to the constructor, and that one listener is shared by every
 * delete request.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.util.ImageUtils;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdpater<JSONObject> {

	ECOnlineData.OnlineDataReadyListener DataReadyListener;
	/**
	 * Group id that goes into every delete request.
	 */
	private int mgid;
	private IDel mDel;
	/**
	 * Only the value 1 shows the delete button; any other value hides it.
	 */
	int ismanager = 0;

	public GroupAdapter(Context context, ECOnlineData.OnlineDataReadyListener groupFragment,
                        int gid, int ismanager) {
		super(context, R.layout.item_group);
		this.DataReadyListener = groupFragment;
		this.mgid = gid;
		this.ismanager = ismanager;
	}

	@Override
	public void inItView(View v, final int position) {
		TextView text = ViewHolder.get(v, R.id.item_group_text1);
		Button btn = ViewHolder.get(v, R.id.item_delete_btn1);
		ImageView headerImageView = ViewHolder.get(v, R.id.headerImageView);
		// Both reads share one try, so a missing "head" key skips setting the name as well.
		try {
			ImageUtils.loadAvatar(getmContext(),
					getItem(position).getString("head"),
					headerImageView);
			text.setText(getItem(position).getString("realname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The button's visibility is set on both paths, so it never keeps whatever state the row
		// view had before.
		if (ismanager==1) {
			btn.setVisibility(View.VISIBLE);
		}else {
			btn.setVisibility(View.GONE);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject checkparaInfo=null;
				try {
					checkparaInfo = new JSONObject();
					checkparaInfo.put("gid", mgid);
					// The uid is read as a string and parsed. A non-numeric value throws
					// NumberFormatException inside the click handler.
					checkparaInfo.put("uid", Integer.parseInt(getItem(position).getString("uid")));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// request type 34: remove the member from the group
				ECOnlineData checkdataTask = new ECOnlineData(Constant.delgropmember);
				checkdataTask
				.setOnlineDataReadyListener(DataReadyListener);
				checkdataTask.execute(checkparaInfo.toString());
			}
		});
	}

	@Override
	public View getView(int position) {
		return null;
	}

	public interface IDel {
		public void onDel(int position);
	}
}
