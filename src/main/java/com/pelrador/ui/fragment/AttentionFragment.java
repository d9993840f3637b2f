/*
 * Shows the schools the current user follows and reloads them every time the fragment resumes.
 * onStart injects the views and reads the uid, and onResume then sends the attentionlist request
 * with it. onDataReady fills the ListView with the raw JSON objects through AttentionListAdapter
 * and records each object's sid in mArrayId. onAddClick hands that sid list to Pb2Activity as
 * "sidlist".
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.AttentionAdapter;
import com.pelrador.ui.adapter.AttentionListAdapter;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFragment extends BaseFragment implements
		 AttentionAdapter.Iattention, AdapterView.OnItemClickListener,
		ECOnlineData.OnlineDataReadyListener {

	@ViewInject(R.id.attention_xlist)
	private ListView mattention_xlist;
	private AttentionListAdapter mAttentionAdapter;
	private ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
	/**
	 * Holds the sids of the listed schools, which onAddClick passes on.
	 */
	private ArrayList<String> mArrayId = new ArrayList<String>();
	View view;
	SharedPreferences mySharedPreferences;
	private String mId;
	private ProgressDialog pgd;

	public static AttentionFragment newInstance() {
		AttentionFragment mFragment = new AttentionFragment();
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
		view = inflater.inflate(R.layout.fragment_attention, null);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are injected here rather than in onCreateView, so mattention_xlist is usable only
		// from onStart on.
		ViewUtils.inject(this, view);
		mySharedPreferences = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
		// onResume always follows onStart, so mId is set before onResume parses it.
		mId = currentProfile.uid;
	}

	@Override
	public void onResume() {
		super.onResume();
		JSONObject checkparaInfo = null;
		try {
			// A single dialog is created lazily and reused across resumes; onDataReady cancels it.
			if (pgd == null) {
				pgd = new ProgressDialog(getActivity());
				pgd.setMessage("请稍候...");
			}
			pgd.show();
			checkparaInfo = new JSONObject();
			// A uid that is not a plain integer throws NumberFormatException, which this catch
			// does not cover.
			checkparaInfo.put("uid", Integer.parseInt(mId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ECOnlineData checkdataTask = new ECOnlineData(Constant.attentionlist);
		checkdataTask.setOnlineDataReadyListener(this);
		String[] params = { checkparaInfo.toString() };
		checkdataTask.execute(params);
	}

	@Override
	public void onAttention(int position) {
	}

	public void onAddClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 3);
		bundle.putString("title1", "公众教育服务号");
		bundle.putInt("title2_id",
				R.string.add_attention_btn);
		// AttentioSearchFragment reads a "sidlist" extra from its host intent and passes it to its
		// adapter.
		bundle.putStringArrayList("sidlist", mArrayId);
		impContext.startActivity(Pb2Activity.class, bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDataReady(int dataTypeCode, int pageItemTypeCode,
			JSONObject result) {
		if (pgd != null) {
			pgd.cancel();
		}
		try {
			if (result != null) {
				switch (dataTypeCode) {
				case Constant.attentionlist:
					mArrayList.clear();
					String relationSt = result.getString("data");
					// The data array text is wrapped as {"data":[...]} so it can be parsed again
					// as a JSONArray.
					String jsonstr = "{\"data\":" + relationSt + "}";

					JSONObject jsonstring = new JSONObject(jsonstr);
					JSONArray relationStr = jsonstring.getJSONArray("data");
					// Every item must carry id, sid, schoolname, inputtime, schoolhead and city.
					// getString throws on a missing key, and the catch then skips the adapter
					// update for that reply.
					for (int i = 0; i < relationStr.length(); i++) {
						JSONObject relationObject = relationStr
								.getJSONObject(i);
						String mUid = relationObject.getString("id");
						String maid = relationObject.getString("sid");
						String mName = relationObject.getString("schoolname");
						String iptime = relationObject.getString("inputtime");
						String head = relationObject.getString("schoolhead");
						String city = relationObject.getString("city");
						String mgdata = mUid + "-" + maid;
						mArrayId.add(maid);
						mArrayList.add(relationObject);

					}
					mAttentionAdapter = new AttentionListAdapter(mActivity,
							mArrayList, this);
					mattention_xlist.setAdapter(mAttentionAdapter);
					mAttentionAdapter.notifyDataSetChanged();

					break;
				default:
					// Any other data type toasts the message, rebuilds mArrayId from the sids in
					// the adapter's current data, and rebinds a new adapter over that data. This
					// needs a list from an earlier attentionlist reply, since mAttentionAdapter is
					// otherwise null.
					Toast.makeText(getActivity(), result.getString("msg"),Toast.LENGTH_SHORT).show();
					mArrayId.clear();
					mAttentionAdapter.getdata();
					for (int i = 0; i < mAttentionAdapter.getdata().size(); i++) {
						mArrayId.add(mAttentionAdapter.getdata().get(i).getString("sid"));
					}
					mAttentionAdapter = new AttentionListAdapter(mActivity,mAttentionAdapter.getdata(), this);
					mattention_xlist.setAdapter(mAttentionAdapter);
					mAttentionAdapter.notifyDataSetChanged();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
