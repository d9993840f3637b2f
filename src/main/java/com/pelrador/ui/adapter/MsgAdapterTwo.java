/*
 * Lists role choices, each showing the "role1" and "role2" values from its map. Checking a row
 * acts on its position. Rows 0 and 2 open Pb1Activity with a type in the bundle and a title from
 * titleText. Rows 1 and 3 send an ECOnlineData request with the current user's uid and type 2 or
 * 3, then finish the host activity. Request results go to the listener passed to the constructor.
 */
package com.pelrador.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb1Activity;

import java.util.Map;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapterTwo extends BaseAdpater<Map<String, String>> {
	private Context mContext;

	/**
	 * Indexed by row position; only entries 0 and 2 are read.
	 */
	private String[] titleText = { "监护人添加学生角色", "添加教师角色", "添加学校/机构管理员角色",
			"添加学生角色" };
	private Bundle mBundle;
	/**
	 * Each case sets this before reading it, so its value never carries over from one click to the
	 * next.
	 */
	private boolean isdd = false;
	private ECOnlineData.OnlineDataReadyListener mreadylistener;

	/**
	 * The bundle argument is not stored; mBundle is never set from it.
	 */
	public MsgAdapterTwo(Context context, Bundle bundle,
                         ECOnlineData.OnlineDataReadyListener readylistener) {
		super(context, R.layout.dialog_list_item_two);
		mContext = context;
		mreadylistener = readylistener;
	}

	@Override
	public void inItView(View v, final int position) {
		TextView textrole = ViewHolder.get(v, R.id.item_content_role);
		TextView textsturts = ViewHolder.get(v, R.id.item_content_stauts);
		textrole.setText(getItem(position).get("role1"));
		textsturts.setText(getItem(position).get("role2"));

		RadioButton radio = ViewHolder.get(v, R.id.item_selecte_two);
		radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getmContext() must be an Activity, and the preferences are fetched again on
				// every check.
				SharedPreferences sharedPreferences = ((Activity) getmContext())
						.getSharedPreferences("muguo", Context.MODE_PRIVATE);
				// uid is a String. Case 0 parses it to an int, which throws on a non-numeric
				// value; cases 1 and 3 put it in the JSON as a string.
				final String uid = UserManger.getInstance().getCurrentUser().uid;
				sharedPreferences.getString("habit", "");

				if (isChecked) {
					final Intent intent = new Intent((Activity) getmContext(),
							Pb1Activity.class);
					final Bundle bundle = new Bundle();
					// Positions above 3 match no case, so checking them does nothing.
					switch (position) {
					case 0:
						isdd = true;
						bundle.putInt("type", 6);
						bundle.putInt("uid",Integer.parseInt(uid));
						if (isdd) {
							bundle.putString("title", titleText[position]);
							// overridePendingTransition must follow startActivity for the slide
							// animation to apply to this launch.
							intent.putExtras(bundle);
							((Activity) getmContext()).startActivity(intent);
							((Activity) getmContext()).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							((Activity) getmContext()).finish();
						}
						break;
					case 1:
						isdd = false;
						JSONObject checkparaInfo = null;
						try {
							checkparaInfo = new JSONObject();
							checkparaInfo.put("uid", uid);
							checkparaInfo.put("type", 2);

						} catch (JSONException e) {
							e.printStackTrace();
						}// 要发送的信息JSON
						// The request runs asynchronously and the activity is finished right after
						// it starts, so only mreadylistener sees the result.
						ECOnlineData checkdataTask = new ECOnlineData(Constant.szjszt);
						checkdataTask
								.setOnlineDataReadyListener(mreadylistener);// 设置监听器
						checkdataTask.execute(checkparaInfo.toString());
						((Activity) getmContext()).finish();
						break;
					case 2:
						isdd = true;
						bundle.putInt("type", 3);
						bundle.putInt("manager", 1);
						String roStr=sharedPreferences.getString("roStr", "");
						// When the stored roStr already contains the administrator role text, the
						// screen is closed instead of opening the form.
						if (isdd&&!roStr.contains("校管理员")) {
							bundle.putString("title", titleText[position]);
							intent.putExtras(bundle);
							((Activity) getmContext()).startActivity(intent);
							((Activity) getmContext()).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							((Activity) getmContext()).finish();
						}
						break;

					case 3:
						isdd = false;
						JSONObject studentparaInfo = null;
						try {
							studentparaInfo = new JSONObject();
							studentparaInfo.put("uid", uid);
							// Type 3 here against type 2 in case 1 is the only difference between
							// the two requests.
							studentparaInfo.put("type", 3);

						} catch (JSONException e) {
							e.printStackTrace();
						}// 要发送的信息JSON
						ECOnlineData studentdataTask = new ECOnlineData(Constant.szjszt);
						studentdataTask
								.setOnlineDataReadyListener(mreadylistener);// 设置监听器
						studentdataTask.execute(studentparaInfo.toString());
						((Activity) getmContext()).finish();
						break;
					}
				}

			}

		});
	}

	@Override
	public View getView(int position) {
		return null;
	}

}
