/*
 * Lists the current user's class groups with checkboxes and records which are ticked in
 * SchoolGroupFragment's static sList (names) and sListId (ids). When the user uid is non-empty,
 * onCreateView sends it to the class-group endpoint. onDataReady parses the returned "data" array
 * into group objects and hands them to ClassGroupAdapter. It then stretches the ListView so every
 * row shows at once. Each row comes up ticked if its name is already in sList, and ticking or
 * unticking changes both shared lists. onPause broadcasts "com.change" with which=6 and both
 * lists, so a receiver gets the selection each time this screen is left or covered.
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassGroupMsgFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener
{

	/**
	 * The arguments are an empty bundle; the user id comes from currentProfile instead.
	 */
	public static ClassGroupMsgFragment newInstance()
	{
		ClassGroupMsgFragment mFragment = new ClassGroupMsgFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);

		return mFragment;
	}

	private ProgressDialog pgd;
	
	@ViewInject(R.id.classgroup_list)
	private ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_classgroup, null);
		ViewUtils.inject(this, view); // 注入view和事件
		
		final String[] ss =
		{ "四1班", "四2班" };

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
		// currentProfile comes from BaseFragment; its uid must be a numeric string for the parse
		// below.
		String ruid = currentProfile.uid;
		Log.i("zhang", "ruidruid"+ruid);
		if(!ruid.equals(""))
		{
			
			
			JSONObject checkparaInfo = null;
			try
			{
				if (pgd == null)
				{
					pgd = new ProgressDialog(getActivity());
					pgd.setMessage("请稍候...");
				}
				pgd.show(); // 显示等待加载对话框

				checkparaInfo = new JSONObject();
				// E.g. a uid of "42" gives the request body {"ruid":42}.
				checkparaInfo.put("ruid",Integer.parseInt(ruid));
			} catch (JSONException e)
			{

				e.printStackTrace();
			}
			ECOnlineData checkdataTask = new ECOnlineData(Constant.scale_class);

			checkdataTask.setOnlineDataReadyListener(this);

			checkdataTask.execute(checkparaInfo.toString());
		}

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Intent i = new Intent();// 创建Intent对象
		i.setAction("com.change");// 设置动作
		i.putExtra("which", 6);// 设置额外信息
		// The lists are static fields of SchoolGroupFragment, so the broadcast carries everything
		// in them, not only entries ticked on this screen.
		i.putStringArrayListExtra("name",SchoolGroupFragment.sList);
		i.putStringArrayListExtra("idList",SchoolGroupFragment.sListId);
		getActivity().sendBroadcast(i);// 发送广播

	}

	/**
	 * 手动设置ListView的高度，使其显示全部子项
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Before any response has set an adapter, the height is left unchanged.
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{ 

			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for width and height, so each row reports its
			// natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// E.g. three rows of 60px with 2px dividers give 180 + 2 × 2 = 184px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		mlp.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	 /**
	  * The adapter holds this same list object, so clearing and refilling it here changes what the
	  * adapter shows.
	  */
	 private ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();

	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result)
	{
		try 
		{
			if(pgd!=null)
				pgd.cancel();
			if(result!=null)
			{
				// Clearing first makes a repeated response replace the groups rather than add to
				// them.
				mArrayList.clear();
				String relationSt = result.getString("data");
				String jsonstr = "{\"data\":"+relationSt+"}";
				Log.i("zhang", "jsonstr" +jsonstr);
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray groups = jsonObject.getJSONArray("data");
				
				for(int index=0;index<groups.length();index++)
				{
					JSONObject relationObject = groups.getJSONObject(index);
					// Reading gid and name checks each object has both; a missing key throws,
					// stopping the loop before the adapter is set.
					String gid = relationObject.getString("gid");
					String name = relationObject.getString("name");
					
					Log.i("zhang", "gidgid"+ gid + "name" +name);
					mArrayList.add(relationObject);
				}
				Log.i("zhang", "mArrayList" + mArrayList.size());
				ClassGroupAdapter mClassGroupAdapter = new ClassGroupAdapter(getActivity(),mArrayList);
				mListView.setAdapter(mClassGroupAdapter);
				// This must follow setAdapter because the height is measured from the adapter's
				// rows.
				setListViewHeightBasedOnChildren(mListView);
			}
		} 
		catch (JSONException e)
		{

			e.printStackTrace();
		}
	}
	
	/**
	 * Binds each group object to a row with its name and a checkbox that mirrors and edits
	 * SchoolGroupFragment's shared selection lists.
	 */
	public class ClassGroupAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private ArrayList<JSONObject> group;

		public ClassGroupAdapter(Context context,
				ArrayList<JSONObject> mArrayList)
		{
			// Only a reference is kept, so the rows follow later changes to the fragment's list.
			this.group = mArrayList;
		}

		@Override
		public int getCount()
		{
			return group.size();
		}

		@Override
		public Object getItem(int position)
		{
			return group.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			final int pos;
			ViewHolder holder;
			pos = position;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null)
			{
				mInflater = LayoutInflater.from(CrashApplication
						.getApplication());
				convertView = mInflater.inflate(
						R.layout.view_classgroup_item, null);
				holder = new ViewHolder();
				holder.mNameTextView = (TextView) convertView
						.findViewById(R.id.class_group_name_item);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.class_group_check_item);
				convertView.setTag(holder);
			} 
			else
			{
					holder = (ViewHolder) convertView.getTag();
			}
			try
			{
				holder.mNameTextView.setText(group.get(position).getString("name"));
			} 
			catch (JSONException e)
			{

				e.printStackTrace();
			}
			
			// A recycled view drops the listener and the tick of the row it last showed first, so the
			// restore below neither fires that row's listener nor keeps its tick.
			holder.mCheckBox.setOnCheckedChangeListener(null);
			holder.mCheckBox.setChecked(false);
			// Matching is by name, so any group whose name appears in sList shows ticked.
			if (SchoolGroupFragment.sList.size() > 0)
			{
				for (int i = 0; i < SchoolGroupFragment.sList.size(); i++)
				{
					try
					{
						if (group.get(pos).getString("name")
								.equals(SchoolGroupFragment.sList.get(i)))
						{
							holder.mCheckBox.setChecked(true);
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			// The listener is set on every bind, so it always refers to this row's pos; it is set
			// after the state is restored, so the restoring setChecked does not trigger it.
			holder.mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
						{
							
							
							if (isChecked)
							{
								try
								{
									// The id is stored with a trailing comma, e.g. gid 7 becomes
									// "7,", so joined entries read "7,9,".
									SchoolGroupFragment.sList.add(group.get(pos)
											.getString("name"));
									SchoolGroupFragment.sListId.add(group.get(pos)
											.getString("gid") + ",");
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							} else
							{
								try
								{
									// remove(Object) drops the first equal entry, and the id
									// removal below uses the same "gid," form as the add.
									SchoolGroupFragment.sList.remove(group.get(pos)
											.getString("name"));

									SchoolGroupFragment.sListId.remove(group.get(pos)
											.getString("gid") + ",");
								} catch (JSONException e)
								{
									e.printStackTrace();
								}

							}

						}
					});

			return convertView;
		}

	}
	/**
	 * Caches one row's checkbox and name label between binds.
	 */
	class ViewHolder
	{
		CheckBox mCheckBox;
		TextView mNameTextView;
	}
}
