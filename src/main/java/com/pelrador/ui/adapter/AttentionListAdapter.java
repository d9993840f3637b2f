/*
 * Lists the schools a profile follows, from JSON objects holding sid, schoolname, city and
 * schoolhead. getView recycles rows, loads each logo and wires the row button to a confirm dialog.
 * Confirming removes the row from the list and sends an unfollow request, whose reply goes to the
 * AttentionFragment listener. The list reference is shared with the caller, so changes on either
 * side show after a redraw.
 */
package com.pelrador.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.fragment.AttentionFragment;
import com.pelrador.util.ImageUtils;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class  AttentionListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> list;
	private SharedPreferences sharedPreferences;
	private AttentionFragment mAttentionFragment;
	public AttentionListAdapter(Context context, ArrayList<JSONObject> mArrayList,  AttentionFragment attentionFragment) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mAttentionFragment = attentionFragment;
		this.list = mArrayList;
		sharedPreferences = this.context.getSharedPreferences("muguo",  Context.MODE_PRIVATE);
	}
	/**
	 * Returns the same list object the adapter draws from, not a copy.
	 */
	public  ArrayList<JSONObject> getdata(){
		return this.list;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention, null);
			ViewUtils.inject(holder, convertView);
			// the plain tag carries the school id, so the holder is kept under a keyed tag
			convertView.setTag(R.id.item_attention_img, holder);
		} else {
			// A recycled view already has its holder under the keyed tag, so only the text, image
			// and listener below are bound again.
			holder = (AttentionListAdapter.ViewHolder) convertView.getTag(R.id.item_attention_img);
		}
		try {
			// For example, sid "42" stores Integer 42 as the plain tag. A non-numeric sid is
			// logged, and the tag keeps its recycled value.
			convertView.setTag(Integer.parseInt(list.get(position).getString("sid")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			holder.mitem_attention_text1.setText(list.get(position).getString("schoolname"));
			holder.mitem_attention_text2.setText(list.get(position).getString("city"));
			// Any logo value containing "null" shows the default picture in the recycled image
			// view, and stops a load still running for its last school.
			if (!list.get(position).getString("schoolhead").contains("null")) {
				// Backslashes are stripped before the path is appended to the host, so a value
				// like "\/logo\/7.png" loads "/logo/7.png".
				ImageUtils.load(convertView.getContext(),
						"http://app-host.example"+ list.get(position).getString("schoolhead").replace("\\",""),
						holder.mitem_attention_img);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.mitem_attention_img);
				holder.mitem_attention_img.setImageResource(R.drawable.people);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Each bind replaces the recycled listener, so the listener always captures this row's
		// position.
		holder.mitem_group_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("取消关注").setMessage("是否确认取消关注？");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {					
						// A JSONException while filling the body is only logged, and the request
						// still goes out with the fields put so far.
						JSONObject checkparaInfo=null;
						try {
							checkparaInfo=new JSONObject();
							checkparaInfo.put("uid", Integer.parseInt(UserManger.getInstance().getCurrentProfile().uid));
							checkparaInfo.put("sid",Integer.parseInt(list.get(position).getString("sid")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The row is removed locally before the unfollow request (type 21) is
						// sent, and the result goes to the fragment listener. The list is told
						// at once, so the rows are drawn again with their new positions.
						list.remove(position);
						notifyDataSetChanged();
						ECOnlineData checkdataTask = new ECOnlineData(Constant.unattention);					
						checkdataTask.setOnlineDataReadyListener(mAttentionFragment);
						String[] params = new String[1];
						params[0] = checkparaInfo.toString();
						checkdataTask.execute(params);
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Dismisses the dialog without touching the list or sending anything.
						dialog.cancel();
					}
				}).show();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		/**
		 * xUtils injection fills these from the inflated row, matching fields by view id.
		 */
		@ViewInject(R.id.item_attention_text1)
		private TextView mitem_attention_text1;
		@ViewInject(R.id.item_group_btn1)
		private Button mitem_group_btn1;
		@ViewInject(R.id.item_attention_text2)
		private TextView mitem_attention_text2;		
		@ViewInject(R.id.item_attention_img)
		private ImageView mitem_attention_img;

	}

}
