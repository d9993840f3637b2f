/*
 * Lets the user search for schools in one city and pick one. onCreateView takes the city id from
 * the activity's "cityId" intent extra, falling back to the "cid" preference. If that id is
 * non-empty, it shows a wait dialog and sends an asynchronous search with the id and the keyword
 * box's text; the search button sends the same request through getData. Each response arrives in
 * onDataReady, which rebuilds the list as "id-name-head" strings in a new CheckSchoolAdapter.
 * Tapping a row broadcasts "com.change" with which=8 and the row's text as "sdata", then finishes
 * the host activity.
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
import android.widget.AdapterView;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.CheckSchoolAdapter;
import com.pelrador.widget.listview.XListView;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchoolFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ECOnlineData.OnlineDataReadyListener
{

	@ViewInject(R.id.checkschool_edit)
	private EditText mcheckschool_edit;
	@ViewInject(R.id.checkschool_xlist)
	private XListView mcheckschool_xlist;
	private CheckSchoolAdapter mCheckSchoolAdapter;
	private ArrayList<String> mArrayList;

	/**
	 * The argument bundle stays empty; the fragment takes its city from the host activity's intent
	 * instead.
	 */
	public static CheckSchoolFragment newInstance()
	{
		CheckSchoolFragment mFragment = new CheckSchoolFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;

	}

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
		View view = inflater.inflate(R.layout.fragment_checkschool, null);
		ViewUtils.inject(this, view); // 注入view和事件
		// Both pull gestures are off, so the list shows a single response with no paging or
		// refresh.
		mcheckschool_xlist.setPullLoadEnable(false);
		mcheckschool_xlist.setPullRefreshEnable(false);
		mcheckschool_xlist.setOnItemClickListener(this);
		mArrayList = new ArrayList<String>();

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
		
		// The intent extra wins over the stored "cid"; an empty string from the fallback means no
		// request is sent, here or from getData.
		String id = getActivity().getIntent().getExtras().getString("cityId");
		if(id == null )
		{
			id = sharedPreferences.getString("cid","");
		}
		cityID = id;

		
		JSONObject checkparaInfo = null;
		try
		{
			// cityID must be an integer string, e.g. "12" gives the body {"cid":12,"keyword":"<box
			// text>"}.
			if (!cityID.equals(""))
			{
				
				if (pgd == null)
				{
					pgd = new ProgressDialog(getActivity());
					pgd.setMessage("请稍候...");
				}
				// The dialog is created once and reused; onDataReady cancels it when the response
				// comes back.
				pgd.show(); // 显示等待加载对话框

				checkparaInfo = new JSONObject();
				checkparaInfo.put("cid", Integer.parseInt(cityID));// 把城市列表的id就为cid
				checkparaInfo.put("keyword", mcheckschool_edit.getText()
						.toString());
			
			}

		} catch (JSONException e)
		{

			e.printStackTrace();
		}
		// 没有城市id时不发请求
		if (checkparaInfo != null)
		{
			// Registering this fragment as listener routes the response into onDataReady.
			ECOnlineData checkdataTask = new ECOnlineData(Constant.searchSchool);

			checkdataTask.setOnlineDataReadyListener(this);

			checkdataTask.execute(checkparaInfo.toString());
		}

		return view;
	}

	/**
	 * Set once in onCreateView and read again by getData on every search.
	 */
	private String cityID = "";
	private ProgressDialog pgd;

	/**
	 * xUtils binds this method to the button's click during ViewUtils.inject in onCreateView.
	 */
	@OnClick(R.id.checkschool_btn)
	public void onAction(View view)
	{
		switch (view.getId())
		{
		case R.id.checkschool_btn:
			getData();
			break;

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

		Intent i = new Intent();
		i.setAction("com.change");
		i.putExtra("which", 8);
		// Appending "" turns the adapter item into its string form, or "null" if the item is null.
		String sdata = parent.getAdapter().getItem(position)+"";
		i.putExtra("sdata", sdata);// 绑定的数据对号入座
		getActivity().sendBroadcast(i);// 发送广播
		
		// Finishing right after the broadcast returns the user to the previous screen.
		mActivity.finish();

	}

	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result)
	{

		Log.i("zhang", "list" + result);
		// The dialog is closed before parsing, so it goes away even when the response fails to
		// parse.
		if (pgd != null)
			pgd.cancel();
		try
		{
			if (result == null || "".equals(result))
			{

			} else
			{
				// Clearing first makes a new search replace the old rows instead of adding to
				// them.
				mArrayList.clear();
				String relationSt = result.getString("data");// 取出键值为data的值
				
				relationSt.replace("\\\"", "\"").replaceAll(
						"\\\\\\\\", "\\\\");
				// Wrapping the raw "data" text lets it be parsed as an array, e.g. [{"id":3,...}]
				// becomes {"data":[{"id":3,...}]}.
				String jsonstr = "{\"data\":"+relationSt+"}";

				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray jar = jsonObject.getJSONArray("data");

				for (int index = 0; index < jar.length(); index++)
				{
					JSONObject data = jar.getJSONObject(index);

					Log.i("zhang", "data.getString()" + data.getString("id"));
					String mUid = data.getString("id");
					String mUname = data.getString("name");
					
					String mHead = null;
					// A missing or JSON-null head stays null and shows as text in the row, e.g.
					// "3-North School-null".
					if(!data.isNull("head"))
					{
						mHead = data.getString("head");
					}
					
					String mgdata = mUid + "-" + mUname +"-" + mHead;
					Log.i("zhang", "mUname" + mUname + "mgdata" + mgdata);
					mArrayList.add(mgdata);
				}

				// A new adapter is built for each response rather than updating the old one.
				mCheckSchoolAdapter = new CheckSchoolAdapter(mActivity);
				mCheckSchoolAdapter.addmArrayList(mArrayList);// 绑定适配器
				mcheckschool_xlist.setAdapter(mCheckSchoolAdapter);

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			Log.i("zhang", e.toString());
		}
	}

	/**
	 * 获取重新搜索的数据
	 */
	public void getData()
	{
		// Unlike onCreateView, this path opens no wait dialog, though onDataReady still cancels
		// one left from earlier.
		JSONObject checkparaInfo = null;
		try
		{
			if (!cityID.equals(""))
			{
				checkparaInfo = new JSONObject();
				checkparaInfo.put("cid", Integer.parseInt(cityID));// 把城市列表的id就为cid
				checkparaInfo.put("keyword", mcheckschool_edit.getText()
						.toString());
			}

		} catch (JSONException e)
		{

			e.printStackTrace();
		}
		// 没有城市id时不发请求
		if (checkparaInfo == null)
		{
			return;
		}
		ECOnlineData checkdataTask = new ECOnlineData(Constant.searchSchool);

		checkdataTask.setOnlineDataReadyListener(this);

		checkdataTask.execute(checkparaInfo.toString());

	}
}
