/*
 * Shows a school's phone, address and description, and lets the user call the phone number.
 * onCreateView injects the views and builds a JSON request from the current profile uid and the
 * "sid" argument. It then runs an ECOnlineData task against Constant.schoolinfo with this fragment
 * as the listener, and onDataReady fills the three text views. Tapping the phone text asks for
 * confirmation and then starts an ACTION_CALL intent with the number shown.
 */
package com.pelrador.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.widget.listview.NoScrollListView;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolJBXXFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {
	@ViewInject(R.id.item_schooljbxx_text1)
	private TextView item_schooljbxx_text1;

	@ViewInject(R.id.item_schooljbxx_text2)
	private TextView item_schooljbxx_text2;

	@ViewInject(R.id.item_schooljbxx_text3)
	private TextView item_schooljbxx_text3;

	@ViewInject(R.id.schoolnew_xlist)
	private NoScrollListView mschoolnew_xlist;

	/**
	 * The arguments bundle, read in onCreate; it has to carry "sid" for the request built in
	 * onCreateView.
	 */
	Bundle mBundle;

	public static SchoolJBXXFragment newInstance() {
		SchoolJBXXFragment mFragment = new SchoolJBXXFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * Delegates to the list, so a parent can ask whether this page can still scroll before taking
	 * the gesture itself.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schooljbxx, null);
		ViewUtils.inject(this, view);

		// Both ids go into the request as JSON numbers through Integer.parseInt, so a sid of "42"
		// is sent as 42.
		String sid = mBundle.getString("sid", "");
		String uid = currentProfile.uid;
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("uid", Integer.parseInt(uid));
			checkparaInfo.put("sid", Integer.parseInt(sid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ECOnlineData checkdataTask = new ECOnlineData(Constant.schoolinfo);
		checkdataTask.setOnlineDataReadyListener(this);

		String[] params = { checkparaInfo.toString() };
		checkdataTask.execute(params);

		item_schooljbxx_text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage(
								"是否拨打电话："
										+ item_schooljbxx_text1.getText()
												.toString());

				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The number is read from the text view at tap time, so it is whatever
						// onDataReady last set. ACTION_CALL places the call directly instead of
						// opening the dialer.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ item_schooljbxx_text1.getText()
												.toString()));
						startActivity(intent);
					}
				})
						.setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();

			}
		});
		return view;
	}

	@Override
	public void onDataReady(final int typeCode, final int pageItemTypeCode,
			JSONObject result) {
		if (result != null) {
			try {
				// "data" is read as text and parsed again to reach the school's fields. All reads
				// happen before any setText, so a missing field throws JSONException and leaves
				// all three views unchanged.
				String relationSt = result.getString("data");
				JSONObject school = new JSONObject(relationSt);
				school.getString("name");
				String info = school.getString("info");
				String address = school.getString("address");
				String phone = school.getString("phone");
				item_schooljbxx_text1.setText(phone);
				item_schooljbxx_text2.setText(address);
				item_schooljbxx_text3.setText(info);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
