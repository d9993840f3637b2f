/*
 * Activity shown as a dialog whose list content depends on the "dialogType" extra: 1 shows a
 * passed string list, 2 builds a role-status list from the saved "roStr" preference, 3 shows a
 * passed string array, and 4 fetches message types over HTTP. The title comes from a resource id
 * when "titleid" is non-zero, otherwise from "title". In mode 2, readylistener is handed to
 * MsgAdapterTwo and broadcasts "com.role.changes" when the server reports success. The activity
 * finishes when paused or when its background is tapped.
 */
package com.pelrador.widget.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseActivity;
import com.pelrador.ui.adapter.MsgAdapter;
import com.pelrador.ui.adapter.MsgAdapterThree;
import com.pelrador.ui.adapter.MsgAdapterTwo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleSelecteDialog extends BaseActivity
{
	@ViewInject(R.id.dialog_listview)
	private ListView mListView;

	@ViewInject(R.id.dialog_title)
	private TextView mDialogText;

	private Bundle mBundle;
	private MsgAdapter mMsgAdapter;
	private MsgAdapterTwo msgAdapterTwo;

	/**
	 * Selects the list mode, 1 to 4; any other value leaves the list empty.
	 */
	private int type;
	private int which;
	private int titleid = 0;// 对话框标题id
	private ArrayList<String> mDialogContent;
	private ArrayList<String> mDialogConente;// 消息过滤条件内容
	private ArrayList<Map<String, String>> mDialogConenteMap;
	private MsgAdapterThree msgAdapterThree;
	/**
	 * Created lazily on the first request start and reused afterwards.
	 */
	ProgressDialog pgd;

	private ECOnlineData.OnlineDataReadyListener readylistener = new ECOnlineData.OnlineDataReadyListener() {
		@Override
		public void onDataReady(int typeCode, int pageItemTypeCode,
				JSONObject result) {
			
			try {
				if (result != null)
					Log.i("zhang", "list.get==" + result.getString("msg"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// A null result does nothing, and a result without "msg" only prints the
				// JSONException.
				if(result!=null&&result.getString("msg").equals("设置成功")){
					
				Intent i = new Intent();
				i.setAction("com.role.changes");
				RoleSelecteDialog.this.sendBroadcast(i);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_role_select);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			finish();
		} else
		{
			// Only used by mode 2, where it is passed on to MsgAdapterTwo.
			mBundle = bundle.getBundle("mgItem");
			type = bundle.getInt("dialogType");
			which = bundle.getInt("which");
			titleid = bundle.getInt("titleid", 0);
			if (titleid != 0) // 选择性赋值标题
			{
				mDialogText.setText(titleid);
			} else
			{
				mDialogText.setText(bundle.getString("title"));
			}
			if (type == 1)
			{
				// arraylist适配器
				mMsgAdapter = new MsgAdapter(this, which);
				mDialogContent = new ArrayList<String>();
				mDialogContent = bundle.getStringArrayList("listadapter");
				// An empty list leaves the ListView without an adapter.
				if (mDialogContent.size() > 0)
				{
					mMsgAdapter.setmArrayList(mDialogContent);
					mListView.setAdapter(mMsgAdapter);
				}
			} else if (type == 2)
			{
				SharedPreferences sharedPreferences = getSharedPreferences(
						"muguo", MODE_PRIVATE);
				String roStr = sharedPreferences.getString("roStr", "");
				String stu = "未设置";
				String stuName = "";
				String tech = "未设置";
				String techName = "";
				String manag = "未设置";
				String managName = "";
				String jianhuren = "已设置学生:";
				// Entries are "name_code" separated by commas; code 3 is student, 2 is teacher, 1
				// is manager, and other codes are left in roStr. For example, ",a_4,b_2" sets
				// techName to "b_2" and leaves "a_4" untouched.
				String[] roleS = roStr.split(",");
				for (int i = 0; i < roleS.length; i++)
				{
					String[] ssrole = roleS[i].split("_");
					Log.i("mylog", "ssrole==" + ssrole);
					// Pieces without an underscore, such as the empty piece before a leading
					// comma, are skipped. A later entry with the same code overwrites an earlier
					// one.
					if (ssrole.length > 1)
					{
						if (ssrole[1].equals("3"))
						{
							stuName = roleS[i];
							stu = "已设置不能添加此类角色";
						}
						if (ssrole[1].equals("2"))
						{
							techName = roleS[i];
							tech = "已设置不能添加此类角色";
						}
						if (ssrole[1].equals("1"))
						{
							managName = roleS[i];
							manag = "已设置不能添加此类角色";
						}

					}
				}
				Log.i("mylog", "roStr==" + roStr + "techName==" + techName
						+ "stuName==" + stuName);
				// The non-empty check is needed because contains("") is always true; removal only
				// matches the name when a comma precedes it.
				if (roStr.contains(stuName) && !stuName.equals(""))
				{
					roStr = roStr.replace("," + stuName, "");
					Log.i("mylog", "stuName==" + roStr);
				}
				if (roStr.contains(techName) && !techName.equals(""))
				{
					roStr = roStr.replace("," + techName, "");
					Log.i("mylog", "techName==" + roStr);
				}
				if (roStr.contains(managName) && !managName.equals(""))
				{
					roStr = roStr.replace("," + managName, "");
				}

				// If only commas remain, no guardian entry exists. Otherwise the "_4" suffixes are
				// stripped, so ",a_4" becomes ",a".
				String endStr = roStr.replace(",", "");
				if (endStr.equals(""))
				{
					jianhuren = "未设置";
					Log.i("mylog", "equals==" + roStr);

				} else
				{
					roStr = roStr.replace("_4", "");
					Log.i("mylog", "replace==" + roStr);
				}
				Log.i("mylog", "jianhurenroStr==" + roStr);
				mDialogText.setText("选择添加角色类型");
				msgAdapterTwo = new MsgAdapterTwo(this,mBundle,readylistener);
				mDialogConenteMap = new ArrayList<Map<String, String>>();
				// Labels and statuses pair up by index into maps under "role1" and "role2", in the
				// order guardian, teacher, manager, student.
				String[] strole = new String[] { "我是学生监护人", "我是教师", "我是学校系统管理员",
						"我是学生" };
				String[] strstauts;
				if (roStr.length() > 0)
				{
					// substring(1) drops the first character, a comma in the example, so ",a"
					// shows as "已设置学生:a".
					strstauts = new String[] {
							jianhuren + roStr.substring(1, roStr.length()), tech,
							manag, stu };
				} else
				{
					strstauts = new String[] { jianhuren + roStr, tech, manag,
							stu };
				}
				for (int i = 0; i < strole.length; i++)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("role1", strole[i]);
					map.put("role2", strstauts[i]);
					mDialogConenteMap.add(map);
				}
				msgAdapterTwo.setmArrayList(mDialogConenteMap);
				mListView.setAdapter(msgAdapterTwo);
			}else if(type==3){
				msgAdapterThree = new MsgAdapterThree(this, bundle.getStringArray("fj"));
				mListView.setAdapter(msgAdapterThree);
			}else if (type == 4) {
				mDialogText.setText("过滤信息");
				mMsgAdapter = new MsgAdapter(this, which);
				// The list is filled asynchronously; the adapter is attached only in onSuccess.
				mDialogConente = new ArrayList<String>();
				// arraylist适配器
				//获取消息类型
				getMessageType();

			}
		}
	}

	/**
	 * Finishing on pause keeps this dialog from surviving when the user leaves it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		finish();

	}

	@OnClick(R.id.dialog_background)
	public void onAction(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_background:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取消息类型
	 */
	public void getMessageType() {
		// Posts an empty JSON object as a UTF-8 body. If building the entity fails, the request is
		// still sent without a body.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			JSONObject checkparaInfo = new JSONObject();
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, "http://school-app.example/index.php/Api/Message/messagetype.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
						
						super.onStart();
						// Shown on every request start and dismissed in both onFailure and
						// onSuccess.
						if (pgd == null) {
							pgd = new ProgressDialog(RoleSelecteDialog.this);
							pgd.setMessage("请稍候...");
						}
						pgd.show();
					}

					
					@Override
					public void onFailure(HttpException error, String message) {
						System.out.println(error);
						pgd.dismiss();
						Toast.makeText(RoleSelecteDialog.this, "获取消息类型失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pgd.dismiss();
						Log.i("lc", "onSuccess===>" + responseInfo.result);
						if (responseInfo.result == null
								|| "".equals(responseInfo.result)) {
							Toast.makeText(RoleSelecteDialog.this, "获取消息类型失败",
									Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject reply;
						try {
							reply = new JSONObject(responseInfo.result);

							if (200 == reply.getInt("code")) {
								String dataStr = reply.getString("data");
								// The "data" value is re-wrapped as {"data":...} so it can be
								// parsed as an array. For example, [{"name":"x"}] yields one item.
								String jsonstr = "{\"data\":" + dataStr + "}";

								JSONArray jar = new JSONObject(jsonstr).getJSONArray("data");
								
								// The two fixed entries take the ids -1 and 0. Server items follow
								// in array order with ids from 1, so the third item becomes
								// "name,3".
								mDialogConente.add("全部,-1");
								mDialogConente.add("调查投票,0");
								

								for (int i = 0; i < jar.length(); i++) {
									JSONObject jdata = jar.getJSONObject(i);

									String messageTypeStr = jdata
											.getString("name");
									// 补充,后面的序号 方便判断类型
									mDialogConente.add(messageTypeStr + ","
											+ (i + 1));

								}
								

							}
							// With a code other than 200 the list stays empty but is still
							// attached.
							mMsgAdapter.setmArrayList(mDialogConente);
							mListView.setAdapter(mMsgAdapter);
						} catch (JSONException e) {
							// The adapter is not attached here, and any entries added before the
							// parse error stay in mDialogConente.
							e.printStackTrace();
							Toast.makeText(RoleSelecteDialog.this, "获取消息类型失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
