/*
 * Lets the user pick a city, sends the choice out as a "com.change" broadcast with which 7 and
 * data "id-name", then closes the host activity. onCreate requests the city list with p 1 and num
 * 1000, and the search button requests matches for the typed keyword. Both replies go through the
 * same parsing in onDataReady, which builds "id-name" strings for CheckCityAdapter. The top label
 * shows the stored city name, and tapping it sends the stored city again.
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
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.CheckCityAdapter;
import com.pelrador.widget.listview.XListView;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCityFragment extends BaseFragment implements AdapterView.OnItemClickListener,ECOnlineData.OnlineDataReadyListener{
	@ViewInject(R.id.checkcity_xlist)
	private XListView mcheckcity_xlist;
	@ViewInject(R.id.checkcity_text1)
	private TextView currentCityl;
	@ViewInject(R.id.checkcity_edit)
	private EditText mcheckcity_edit;
	private CheckCityAdapter mCheckCityAdapter;
	private ArrayList<String> mArrayList;
	private ProgressDialog pgd;

	public static CheckCityFragment newInstance() {
		
		CheckCityFragment mFragment = new CheckCityFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		// Created before the request is sent, so onDataReady always finds the adapter and list.
		mCheckCityAdapter = new CheckCityAdapter(mActivity);
		mArrayList = new ArrayList<String>();
		JSONObject checkparaInfo = null;
		try {
			if (pgd == null) {
				pgd = new ProgressDialog(getActivity());
				pgd.setMessage("请稍候...");
			}
			// This dialog covers the initial load; searches use showWaitDialog instead, and
			// onDataReady closes both.
			pgd.show();
			checkparaInfo = new JSONObject();
			checkparaInfo.put("p", 1);
			checkparaInfo.put("num", 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ECOnlineData checkdataTask = new ECOnlineData(Constant.hupquchengshi);
		checkdataTask.setOnlineDataReadyListener(this);
		String[] params = { checkparaInfo.toString() };
		checkdataTask.execute(params);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkcity, null);
		ViewUtils.inject(this, view);
		SharedPreferences sp = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
		// Stays empty when no city is stored, which disables the label's tap action below.
		currentCityl.setText(sp.getString("cname", ""));
		mcheckcity_xlist.setOnItemClickListener(this);
		return view;
	}
	@OnClick({R.id.checkcity_btn,R.id.checkcity_text1})
	public void onAction(View view) {
		switch (view.getId()) {
		case R.id.checkcity_btn:
			JSONObject checkparaInfo = null;
			try {
				checkparaInfo = new JSONObject();
				checkparaInfo.put("keyword",mcheckcity_edit.getText().toString());
				checkparaInfo.put("p", 1);
				checkparaInfo.put("num", 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ECOnlineData checkdataTask = new ECOnlineData(Constant.searcharea);
			checkdataTask.setOnlineDataReadyListener(this);
			String[] params = { checkparaInfo.toString() };
			checkdataTask.execute(params);
			showWaitDialog();
			
			break;
		case R.id.checkcity_text1:
			// The broadcast is built from the stored preferences, not the label text: cid "5" and
			// cname "X" give "5-X".
			if (currentCityl.getText().length() != 0) {
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("muguo", Context.MODE_PRIVATE);
				final String cid = sharedPreferences.getString("cid", "");
				final String cname = sharedPreferences.getString("cname", "");
				String data = cid + "-" + cname;
				Intent i = new Intent();
				i.setAction("com.change");
				i.putExtra("which", 7);
				i.putExtra("data", data);
				// Sent before finishing, so a receiver registered at that moment, such as
				// AttentioSearchFragment's, gets the city while the picker closes.
				getActivity().sendBroadcast(i);
				mActivity.finish();
			}
			break;
		default:
			break;
		}
		
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.setAction("com.change");
		i.putExtra("which", 7);
		// Concatenating with "" yields the item's string form, which AttentioSearchFragment splits
		// on '-'.
		i.putExtra("data", parent.getAdapter().getItem(position) + "");
		getActivity().sendBroadcast(i);
		mActivity.finish();
	}

	@Override
	public void onDataReady(int dataTypeCode, int pageItemTypeCode,
			JSONObject result) {
		if (pgd != null) {
			pgd.cancel();
		}
		dismissmWaitDialog();
		if (result != null) {
			try {
				// Every reply, whether the initial list or a search, replaces the whole list;
				// dataTypeCode is not checked.
				mArrayList.clear();
				String relationSt = result.getString("data");
				String jsonstr = "{\"data\":" + relationSt + "}";
				JSONObject jsonstring = new JSONObject(jsonstr);
				JSONArray relationStr = jsonstring.getJSONArray("data");
				for (int i = 0; i < relationStr.length(); i++) {
					JSONObject relationObject = relationStr.getJSONObject(i);
					String mUid = relationObject.getString("id");
					String mUname = relationObject.getString("name");
					// id "3" and name "Y" become "3-Y"; the receiver takes names[0] as the city id
					// and names[1] as the label.
					String mgdata = mUid + "-" + mUname;
					Log.i("zhang","mUname" + mUname + "mgdata" + mgdata);
					mArrayList.add(mgdata);
				}
			} catch (JSONException e) {
				// Items parsed before the exception are still shown, because the adapter update
				// below runs after the catch.
				e.printStackTrace();
				Log.i("zhang", "e+" + e.toString());
			} 
			Log.i("zhang", "mArrayList" + mArrayList);
			mCheckCityAdapter.setmArrayList(mArrayList);
			// Both pull gestures are switched off again on every reply.
			mcheckcity_xlist.setPullLoadEnable(false);
			mcheckcity_xlist.setPullRefreshEnable(false);
			mcheckcity_xlist.setAdapter(mCheckCityAdapter);
			mCheckCityAdapter.notifyDataSetChanged();
		}
	}

}
