/*
 * Loads a school's course schedule and shows it in a non-scrolling list. onCreateView hides the
 * send-message bar and sends the "sid" argument with page 1 and size 5 to Constant.getcourse
 * through an ECOnlineData task. onDataReady then turns the returned array into a list of JSON
 * objects and gives it to a new SchoolKCAPAdapter.
 */
package com.pelrador.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.SchoolKCAPAdapter;
import com.pelrador.widget.listview.NoScrollListView;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程安排
 */
public class SchoolKCAPFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {

	/**
	 * The arguments bundle from onCreate; its "sid" picks the school whose courses are requested.
	 */
	Bundle mBundle;

	@ViewInject(R.id.schoolnew_xlistkc)
	private NoScrollListView mschoolnew_xlist;

	@ViewInject(R.id.school_sendmessagekc)
	private RelativeLayout mschool_sendmessage;

	private SchoolKCAPAdapter mSchoolKCAPAdapter;
	private ArrayList<JSONObject> mArrayList = new ArrayList<>();

	public static SchoolKCAPFragment newInstance() {
		SchoolKCAPFragment mFragment = new SchoolKCAPFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * Delegates to the list so a parent container can check whether this page can still scroll
	 * vertically.
	 */
	public boolean canScrollVertically(int direction) {
		return mschoolnew_xlist.canScrollVertically(direction);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getArguments();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schoolkcap, null);
		ViewUtils.inject(this, view);

		mschool_sendmessage.setVisibility(View.GONE);

		String sid = mBundle.getString("sid", "");

		String uid = currentUser.uid;
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("sid", Integer.parseInt(sid));
			// Requests the first page with at most five courses; this fragment never asks for a
			// later page.
			checkparaInfo.put("p", 1);
			checkparaInfo.put("num", 5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ECOnlineData checkdataTask = new ECOnlineData(Constant.getcourse);
		checkdataTask.setOnlineDataReadyListener(this);

		String[] params = { checkparaInfo.toString() };
		checkdataTask.execute(params);

		return view;
	}

	@Override
	public void onDataReady(final int typeCode, final int pageItemTypeCode,
			JSONObject result) {
		// Cleared first so that a null or failing result leaves no rows from an earlier response
		// in the list data.
		mArrayList.clear();

		if (result != null) {
			try {
				String relationSt = result.getString("data");

				// Wrapping the raw text lets it be parsed back as an array. A data value of
				// "[{...},{...}]" becomes {"data":[{...},{...}]}, and getJSONArray then yields two
				// elements. If data is not an array, getJSONArray throws and no adapter is set.
				String jsonstr = "{" + "\"data\":" + relationSt
						+ "}";
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray courses = jsonObject.getJSONArray("data");

				for (int i = 0; i < courses.length(); i++) {
					JSONObject relationObject = courses.getJSONObject(i);
					mArrayList.add(relationObject);
				}

				mSchoolKCAPAdapter = new SchoolKCAPAdapter(mActivity,
						mArrayList);
				// Sets the adapter only when the list field has been injected by the time the
				// callback arrives.
				if (mschoolnew_xlist != null) {
					mschoolnew_xlist.setAdapter(mSchoolKCAPAdapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
