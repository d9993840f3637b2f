/*
 * Searches schools by city and keyword and lists them in an XListView. The city starts from the
 * "cid" and "cname" values stored in the "muguo" preferences. It changes when a "com.change"
 * broadcast with which 7 arrives, such as the one CheckCityFragment sends. Each city change or
 * search-button press posts a searchSchool request, and onDataReady turns the reply into
 * "id-name-head" strings for AttentionSearchAdapter. The receiver lives only between onCreateView
 * and onDestroyView.
 */
package com.pelrador.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.MsgManagerActivity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.AttentionSearchAdapter;
import com.pelrador.ui.adapter.SearchAdapter;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.listview.XListView;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentioSearchFragment extends BaseFragment implements XListView.IXListViewListener,SearchAdapter.IClick,ECOnlineData.OnlineDataReadyListener{

	@ViewInject(R.id.attentionsearch_add)
	private RelativeLayout mattentionsearch_add;
	@ViewInject(R.id.attentionsearch_xlist)
	private XListView mattentionsearch_xlist; 
	private AttentionSearchAdapter mAttentionSearchAdapter;
	/**
	 * Replaced in onCreateView by the host intent's "sidlist" extra, then handed to each new
	 * adapter alongside the results.
	 */
	private ArrayList<String> mSidList = new ArrayList<String>();
	private ArrayList<String> shoolList;
	@ViewInject(R.id.attentionsearch_edit)
	private EditText mattentionsearch_edit;
	@ViewInject(R.id.attentionsearch_btn)
	private ImageButton mattentionsearch_btn;
	@ViewInject(R.id.cityid)
	private TextView macityid;
	private SharedPreferences sharedPreferences;
	private ChanageReceiver cr;
	private String cityId;

	public static AttentioSearchFragment newInstance() {
		AttentioSearchFragment mFragment = new AttentioSearchFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attentionsearch, null);
		ViewUtils.inject(this, view);

		shoolList = new ArrayList<String>();
		
		mattentionsearch_xlist.setXListViewListener(this);
		mattentionsearch_xlist.setPullRefreshEnable(false);
		mattentionsearch_xlist.setPullLoadEnable(false);
		mattentionsearch_xlist.setRefreshTime(StringUtil.getTime());

		// getExtras() is used without a null check, so the host activity must be started with
		// extras; a missing "sidlist" key yields null.
		mSidList = getActivity().getIntent().getExtras().getStringArrayList("sidlist");

		cr = new ChanageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.change");
		sharedPreferences = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);

		final String cid = sharedPreferences.getString("cid", "");
		final String cname = sharedPreferences.getString("cname", "");
		Log.i("sun", "cname=="+cname);
		// An empty cid, meaning no city is stored yet, skips the initial search below.
		this.cityId = cid;
		macityid.setText(cname);
		
		// Registered on the activity and released in onDestroyView, once for each view.
		getActivity().registerReceiver(cr, filter);
		
		JSONObject checkparaInfo = null;
		// The first search sends an empty keyword for the stored city.
		if (!cityId.equals("")) {
			try {
				checkparaInfo = new JSONObject();
				checkparaInfo.put("cid", cityId);
				checkparaInfo.put("keyword", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ECOnlineData checkdataTask = new ECOnlineData(Constant.searchSchool);
			checkdataTask.setOnlineDataReadyListener(this);
			String[] params = { checkparaInfo.toString() };
			checkdataTask.execute(params);

		}
		
		return view;

	}

	@Override
	public void onRefresh() {
		mattentionsearch_xlist.setRefreshTime(StringUtil.getTime());

	}

	@Override
	public void onLoadMore() {
	}

	@OnClick({ R.id.attentionsearch_add, R.id.attentionsearch_btn })
	public void onAction(View view) {
		switch (view.getId()) {
		case R.id.attentionsearch_add:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 10);
			String rname = currentProfile.name;
			bundle.putString("title1", rname);
			bundle.putInt("title2_id",
					R.string.getcity);
			// Opens Pb2Activity with type 10, the profile name as title1 and R.string.getcity as
			// the second title.
			impContext.startActivity(Pb2Activity.class, bundle);
			break;
		case R.id.attentionsearch_btn:
			JSONObject checkparaInfo = null;
			try {
				checkparaInfo = new JSONObject();
				// cityId can still be empty here if no city was stored; the request is sent
				// anyway.
				checkparaInfo.put("cid", cityId);
				checkparaInfo.put("keyword",mattentionsearch_edit.getText().toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ECOnlineData checkdataTask = new ECOnlineData(Constant.searchSchool);
			checkdataTask.setOnlineDataReadyListener(this);
			String[] params = { checkparaInfo.toString() };
			checkdataTask.execute(params);
			// onDataReady dismisses this dialog whatever the reply holds.
			showWaitDialog();

			break;
		default:
			break;
		}

	}

	@Override
	public void onAction(View v, int position) {
		Bundle mBundle = new Bundle();
		String rname = currentProfile.name;
		mBundle.putString("title1", rname);
		mBundle.putString("title2", "示例学校");
		impContext.startActivity(MsgManagerActivity.class, mBundle);
	}

	@Override
	public void onDataReady(int dataTypeCode, int pageItemTypeCode,
			JSONObject result) {
		Log.i("zhang", "list" + result);
		// The dialog is dismissed before parsing, so a JSONException below still leaves it closed.
		dismissmWaitDialog();
		try {
			// result is a JSONObject, so comparing it with "" is always false; only the null check
			// has any effect.
			if (result!= null && !("").equals(result)) {
				// This refresh runs before the switch, so a searchSchool reply with that message
				// still goes on to read "data".
				if (result.getString("msg").equals("数据为空")) {
					if (mAttentionSearchAdapter != null) {
						mAttentionSearchAdapter.notifyDataSetChanged();
					}
				}
				switch (dataTypeCode) {
				case Constant.searchSchool:
					// Cleared before "data" is read, so if getString throws, the list stays empty.
					shoolList.clear();
					String relationSt = result.getString("data");
					String newString = relationSt.replace("\\\"", "\"").replaceAll("\\\\\\\\","\\\\");
					// getString returns the array as text, e.g. [{"id":"4","name":"A"}], which is
					// wrapped as {"data":[...]} so it can be parsed again as a JSONArray.
					String jsonstr = "{\"data\":" + relationSt + "}";
					JSONObject jsonstring = new JSONObject(jsonstr);
					JSONArray jar = jsonstring.getJSONArray("data");
					for (int i = 0; i < jar.length(); i++) {
						JSONObject data = jar.getJSONObject(i);
						Log.i("zhang", "data.getString()" + data.getString("id"));
						String mUid = data.getString("id");
						String mUname = data.getString("name");
						String mHead = null;
						// A missing or null head leaves mHead null, which concatenates as "null":
						// id 4, name "A" and no head give "4-A-null".
						if(!data.isNull("head")){
						    mHead = data.getString("head");}
						String mgdata = mUid + "-" + mUname+ "-"+ mHead;
						Log.i("zhang", "mUname" + mUname + "mgdata" + mgdata);
						shoolList.add(mgdata);
					}
					Log.i("zhang", "selClassName" + mSidList);
					// Each reply gets a new adapter rather than an update to the old one.
					mAttentionSearchAdapter = new AttentionSearchAdapter(
							mActivity, shoolList, mSidList, this);
					mattentionsearch_xlist.setAdapter(mAttentionSearchAdapter);
					mAttentionSearchAdapter.notifyDataSetChanged();
					break;
				default:
					// Any other data type only toasts the server message.
					Toast.makeText(getActivity(),
							result.getString("msg"),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}else {
				// A null reply empties the list and refreshes the adapter, if one exists.
				shoolList.clear();
				if (mAttentionSearchAdapter != null) {
					mAttentionSearchAdapter.notifyDataSetChanged();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("zhang", e.toString());
		}
	}

	public String convert(String utfString) {
		StringBuilder sb = new StringBuilder();
		int i = -1;
		int pos = 0;

		while ((i = utfString.indexOf("\\u", pos)) != -1) {
			sb.append(utfString.substring(pos, i));
			// i+5 < length means all four characters after the marker exist.
			if (i + 5 < utfString.length()) {
				pos = i + 6;
				sb.append((char) Integer.parseInt(
						utfString.substring(i + 2, i + 6), 16));
			} else {
				// fewer than four digits after the last marker: kept as it stands
				pos = i;
				break;
			}
		}
		sb.append(utfString.substring(pos));
		return sb.toString();
	}

	class ChanageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Action标签
			String action = intent.getAction();
			int which = intent.getIntExtra("which", -1);

			if (action.equals("com.change")) {
				// Only which 7 is handled; its data extra is "id-name", as CheckCityFragment
				// builds it.
				if (7 == which) {
					String name = intent.getStringExtra("data"); // 获取Extra信息
					if (name == null) {
						return;
					}
					String[] names = name.split("-");
					// Without a '-', the label stays as it is and the whole string becomes the
					// city id.
					if (names.length > 1) {
						macityid.setText(names[1]);
						
					}

					cityId = names[0];
					JSONObject checkparaInfo = null;
					try {
						showWaitDialog();
						checkparaInfo = new JSONObject();
						checkparaInfo.put("cid", cityId);
						// The new city is searched with whatever keyword is currently typed.
						checkparaInfo.put("keyword", mattentionsearch_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ECOnlineData checkdataTask = new ECOnlineData(Constant.searchSchool);
					// The outer instance is named because a bare this here would be the receiver,
					// not the listener.
					checkdataTask.setOnlineDataReadyListener(AttentioSearchFragment.this);
					String[] params = { checkparaInfo.toString() };
					checkdataTask.execute(params);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(cr);
	}
}
