/*
 * Lists school search results and lets the current profile follow one. Each result item is a
 * "sid-name" string, and sclist holds the sids already followed. getView shows the name and labels
 * the button by whether the sid is in sclist. A click marks the row followed at once and sends the
 * follow request, with the reply going to the AttentioSearchFragment listener.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.fragment.AttentioSearchFragment;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionSearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> list;
	/**
	 * Shared with the caller, so the sids added on click appear in the caller's list too.
	 */
	private List<String>  sclist;
	private SharedPreferences sharedPreferences;
	private AttentioSearchFragment mAttentioSearchFragment;
	public AttentionSearchAdapter(Context context, ArrayList<String> shoolList, ArrayList<String> sidList,  AttentioSearchFragment attentioSearchFragment) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mAttentioSearchFragment = attentioSearchFragment;
		this.list = shoolList;
		this.sclist = sidList;
		sharedPreferences = this.context.getSharedPreferences("muguo",  Context.MODE_PRIVATE);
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attentionsearch, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (AttentionSearchAdapter.ViewHolder) convertView.getTag();
		}
		// Example: "12-Example School" gives sid "12" and name "Example School". A name that holds
		// another dash shows only its part up to that dash.
		final String[] bean=list.get(position).split("-");
		holder.update(bean[1]);		
		// The label is set in both branches because a recycled row may carry the other state.
		if(sclist.contains(bean[0])){
			holder.item_attentionsearch_btn1.setText("已关注");
		}
		else{
			holder.item_attentionsearch_btn1.setText("加关注");
		}
		holder.item_attentionsearch_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject checkparaInfo=null;
				((Button)v).setText("已关注");
				// so that the row, drawn again, still shows it followed
				sclist.add(bean[0]);
				try {
					checkparaInfo=new JSONObject();
					// The follow is kept under the profile's uid, as the list and unfollow send it.
					checkparaInfo.put("uid", Integer.parseInt(UserManger.getInstance().getCurrentProfile().uid));
					checkparaInfo.put("sid",Integer.parseInt(bean[0]));
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				// Constant.attention selects the follow request, the counterpart of the unfollow
				// request the list adapter sends.
				ECOnlineData checkdataTask = new ECOnlineData(Constant.attention);					
				checkdataTask.setOnlineDataReadyListener(mAttentioSearchFragment);
				String[] params = new String[1];
				params[0] = checkparaInfo.toString();
				checkdataTask.execute(params);
			}			
		});
		return convertView;
	}
	
	private class ViewHolder {
		@ViewInject(R.id.item_attentionsearch_btn1)
		private Button item_attentionsearch_btn1;
		@ViewInject(R.id.item_attentionsearch_text1)
		private TextView item_attentionsearch_text1;
		private int position;
		
		
		/**
		 * Only the name text is bound here; getView sets the button state.
		 */
		private void update(String bean) {
			item_attentionsearch_text1.setText(bean);
		}
	}
}
