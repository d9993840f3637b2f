/*
 * Lets a user join a school class group by picking a city, school, grade, class and course in
 * turn, then posting the choice to a remote school API. The city and school rows start
 * Pb2Activity, while the grade, class and course rows fetch lists over HTTP and pack each entry as
 * "id,name" into a bundle for RoleSelecteDialog. Chosen values arrive as "com.change" broadcasts,
 * which ChanageReceiver writes into the sel* fields and labels. The role type from newInstance
 * decides which checkboxes show, which fields onAction requires, and whether addClass posts to the
 * teacher or student endpoint. selJob collects the checked roles as a "|n" string that the
 * checkbox listeners, the validation and the request all share.
 */
package com.pelrador.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.AttentionAdapter;
import com.pelrador.widget.dialog.RoleSelecteDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AttentionAdapter.Iattention only to receive onAttention, which here just shows a
 * toast. Selection state lives in public fields, so picks must come in order: school before grade
 * or course, and grade before class.
 */
public class AddClassGroupFragment extends BaseFragment implements
		AttentionAdapter.Iattention {

	@ViewInject(R.id.addclass_selectecity)
	TextView addclass_selectecity;
	@ViewInject(R.id.addclass_selecteschool)
	TextView addclass_selecteschool;
	@ViewInject(R.id.addclass_selecteclass)
	TextView addclass_selecteclass;
	@ViewInject(R.id.addclass_selectecourse)
	TextView addclass_selectecourse;// 课程
	@ViewInject(R.id.addclass_selectegroup)
	TextView addclass_selectegroup;// 年级
	@ViewInject(R.id.addclass_teacher_layout)
	private LinearLayout mLinearLayout;
	@ViewInject(R.id.addclass_manager_shcool_role)
	EditText addclass_manager_shcool_role;
	@ViewInject(R.id.addclass_teacher_manager)
	CheckBox teacher_manager;
	@ViewInject(R.id.addclass_teacher_replace)
	CheckBox teacher_replace;
	@ViewInject(R.id.addclass_manager_school)
	CheckBox manager_school;
	ChanageReceiver cr;

	/**
	 * -1 means no course has been chosen; the which 1 broadcast sets it, and teacher requests send
	 * it as cid.
	 */
	public int selClassName = -1;
	public int selCity = -1;
	public int selSchool = -1;
	/**
	 * Unlike the other selections, 0 rather than -1 means no grade yet, and onAction tests against
	 * 0.
	 */
	public int selNianJi = 0;
	public int selClass = -1;
	/**
	 * Pipe-prefixed role codes, for example "|1|3" when the first and third role boxes are
	 * checked; addClass drops the leading pipe before sending.
	 */
	public String selJob = "";
	/**
	 * getClasss matches this name against the grade names in the server reply to find that grade's
	 * classes; while it is empty, the class picker is blocked.
	 */
	public String nianJiname = "";

	private int mType = -1;

	/**
	 * Each response handler replaces these with fresh instances before filling in the dialog
	 * arguments.
	 */
	Bundle bundle = null;
	ArrayList<String> listadapter = null;
	ArrayList<String> listadapter1 = null;

	/**
	 * Stores the role type in the arguments so it survives fragment recreation; 1 and 2 are
	 * handled as teacher roles, 3 and 4 as student-side roles.
	 */
	public static AddClassGroupFragment newInstance(int roleType) {
		AddClassGroupFragment mFragment = new AddClassGroupFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("roleType", roleType);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to -1 when no argument was set. That value matches neither branch in
		// onCreateView or onAction, so the finish button then does nothing.
		mType = getArguments().getInt("roleType", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addclassgroup, null);
		ViewUtils.inject(this, view);
		// Teachers see the role checkboxes and start with role 1 selected; types 3 and 4 hide them
		// and start with no role.
		if (mType == 2 || mType == 1) {
			mLinearLayout.setVisibility(View.VISIBLE);
			selJob = "|1";
		} else if (mType == 4
				|| mType == 3) {
			mLinearLayout.setVisibility(View.GONE);
			selJob = "";
		}
		SharedPreferences sp = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
		String cid = sp.getString("cid", "");
		String cname = sp.getString("cname", "");
		if (!cid.equals("")) {
		}
		// This runs before the listener is attached, so no second "|1" is appended to the one set
		// above; placed after the listener, it would yield "|1|1".
		teacher_manager.setChecked(true);
		teacher_manager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selJob = selJob + "|1";
				} else {
					// replace removes every occurrence of the code, so a duplicate is cleared in
					// one step.
					selJob = selJob.replace("|1", "");
				}
			}
		});
		teacher_replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selJob = selJob + "|2";
				} else {
					selJob = selJob.replace("|2", "");
				}
			}
		});

		manager_school.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selJob = selJob + "|3";
				} else {
					selJob = selJob.replace("|3", "");
				}
			}
		});

		// Registered here and unregistered in onDestroy; the receiver keeps the sel* fields in
		// step with picks made in other screens.
		cr = new ChanageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.change");
		// On Android 13 and later the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(cr, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(cr, filter);
		}
		return view;
	}

	@Override
	public void onAttention(int position) {
		impContext.ShowmToast("取消关注");
	}

	@OnClick({ R.id.addclassgroup_city, R.id.addclassgroup_school,
			R.id.addclass_group, R.id.addclass_class, R.id.addclass_course,
			R.id.addclass_over })
	public void onAction(View view) {
		// Each picker checks its prerequisite selection first and shows a toast instead of
		// proceeding when it is missing.
		switch (view.getId()) {
		case R.id.addclassgroup_city:
			SharedPreferences sp = getActivity().getSharedPreferences("muguo",
					Context.MODE_PRIVATE);
			String currentAreaName = currentProfile.name;
			bundle = new Bundle();
			// The city picker has no prerequisite; the profile name and a string resource go along
			// as titles. Only the receiver's which 7 and 8 branches set selCity and selSchool.
			bundle.putInt("type", 10);
			bundle.putString("title1", currentAreaName);
			bundle.putInt("title2_id", R.string.getcity);
			impContext.startActivity(Pb2Activity.class, bundle);
			break;
		case R.id.addclassgroup_school:
			if (selCity == -1) {
				Toast.makeText(getActivity(), "请选择城市！", Toast.LENGTH_SHORT)
						.show();
			} else {
				bundle = new Bundle();
				bundle.putInt("type", 12);
				SharedPreferences sp1 = getActivity().getSharedPreferences(
						"muguo", Context.MODE_PRIVATE);
				String currentAreaName1 = currentProfile.name;
				bundle.putString("title1", currentAreaName1);
				bundle.putInt("title2_id", R.string.getschool);
				// Sent as a string, while the city id is held as an int.
				bundle.putString("cityId", selCity + "");
				impContext.startActivity(Pb2Activity.class, bundle);
			}

			break;
		case R.id.addclass_group:
			if (selSchool == -1) {
				Toast.makeText(getActivity(), "请选择学校！", Toast.LENGTH_SHORT)
						.show();
			} else {
				getNianJi();
			}
			break;
		case R.id.addclass_class:
			if (nianJiname.equals("")) {
				Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT)
						.show();
			} else {
				getClasss(nianJiname);
			}
			break;
		case R.id.addclass_course:
			if (selSchool == -1) {
				Toast.makeText(getActivity(), "请选择学校！", Toast.LENGTH_SHORT)
						.show();
			} else {
				getClassName();
			}
			break;
		case R.id.addclass_over:
			// Teacher validation depends on the roles in selJob. A lone school-manager role ("|3")
			// needs only a school; roles 1 or 2 also need a grade and a class; role 2 also needs a
			// course. Example: selJob "|1" with selNianJi 5, selClass 12 and selClassName -1
			// reaches addClass with cid -1.
			if (mType == 2 || mType == 1) { // 老师身份
				if (selJob.equals("")) {
					Toast.makeText(getActivity(), "请选择角色！", Toast.LENGTH_SHORT)
							.show();
				} else if (selSchool == -1 && selJob.equals("|3")) {
					Toast.makeText(getActivity(), "请选择学校！", Toast.LENGTH_SHORT)
							.show();
				} else if (selNianJi == 0
						&& (selJob.contains("1") || selJob.contains("2"))) {
					Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT)
							.show();
				} else if (selClass == -1
						&& (selJob.contains("1") || selJob.contains("2"))) {
					Toast.makeText(getActivity(), "请选择班级！", Toast.LENGTH_SHORT)
							.show();
				} else if (selClassName == -1) {
					// The course is only mandatory when role 2 is in selJob.
					if (selJob.contains("2")) {
						Toast.makeText(getActivity(), "请选择课程！",
								Toast.LENGTH_SHORT).show();
					}
					else {
						addClass();
					}
				} else {
					addClass();
				}
			} else if (mType == 4
					|| mType == 3) {
				// Student-side types need a school, grade and class; no course or role is asked
				// for.
				if (selSchool == -1) {
					Toast.makeText(getActivity(), "请选择学校！", Toast.LENGTH_SHORT)
							.show();
				} else if (selNianJi == 0) {
					Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT)
							.show();
				} else if (selClass == -1) {
					Toast.makeText(getActivity(), "请选择班级！", Toast.LENGTH_SHORT)
							.show();
				} else {
					addClass();
				}
			}
			break;
		default:
			break;
		}
	}

	// 得到年级
	public void getNianJi() {
		// Posts the selected school id with fixed p and num values. On a code-200 reply it opens
		// RoleSelecteDialog with which 3 and one "id,name" entry per grade.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("sid", selSchool);
			checkparaInfo.put("p", "1");
			checkparaInfo.put("num", "100");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// checkparaInfo is created before any put, so it is non-null here even if a put threw.
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, "http://school-api.example/index.php/Api/Group/getgrade.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures are only printed: no dialog opens and the user sees no message.
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("zhang", "onSuccess===>" + responseInfo.result);
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							try {
								JSONObject reply = new JSONObject(
										responseInfo.result);
								// Any other code, or a body that is empty or not JSON, leaves the
								// screen unchanged.
								if (200 == reply.getInt("code")) {
									bundle = new Bundle();
									listadapter = new ArrayList<String>();
									listadapter1 = new ArrayList<String>();
									if (200 == reply.getInt("code")) { // 成功加载数据
										String relationSt = reply
												.getString("data");
										relationSt.replace("\\\"", "\"")
												.replaceAll("\\\\\\\\", "\\\\");
										// The data field is read back as a string and wrapped as
										// {"data":...} so it can be parsed again as an array.
										String jsonstr = "{\"data\":"
												+ relationSt + "}";
										JSONObject jsas = new JSONObject(
												jsonstr);// 解析json时加一层目录{"data":[...]}
										JSONArray jar = jsas.getJSONArray("data");
										for (int i = 0; i < jar.length(); i++) {
											JSONObject jsa = jar.getJSONObject(i);
											// Grades with a missing or empty id are skipped, so
											// the dialog list can be shorter than the reply array.
											if (jsa.isNull("id") || jsa.getString("id").equals("")) {
												continue;
											}
											listadapter.add(jsa.getString("id")+","+jsa.getString("name"));
										}
									}
									// which 3 matches the receiver branch that stores the grade
									// name and id and clears the class.
									bundle.putInt("which", 3);
									bundle.putString("title", "选择年级");
									bundle.putStringArrayList("listadapter",listadapter);
									bundle.putInt("dialogType", 1);
									impContext.startActivity(
											RoleSelecteDialog.class, bundle);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	// 得到班级
	public void getClasss(final String gradeName) {
		// Queries the same grade endpoint as getNianJi for the selected school, then collects the
		// classes of the grade whose name equals gradeName. Example: with gradeName "A" and a
		// reply holding grade "A" with two classes plus grade "B", the dialog gets two entries
		// built from each class's groupid and name.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("sid", selSchool);
			checkparaInfo.put("p", "1");
			checkparaInfo.put("num", "100");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, "http://school-api.example/index.php/Api/Group/getgrade.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("zhang", "onSuccess===>" + responseInfo.result);
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							try {
								JSONObject reply = new JSONObject(
										responseInfo.result);
								if (200 == reply.getInt("code")) { // 成功加载数据
									bundle = new Bundle();
									listadapter = new ArrayList<String>();
									if (200 == reply.getInt("code")) { // 成功加载数据
										bundle = new Bundle();
										listadapter = new ArrayList<String>();
										listadapter1 = new ArrayList<String>();
										if (200 == reply.getInt("code")) { // 成功加载数据
											String relationSt = reply
													.getString("data");
											relationSt.replace("\\\"", "\"")
													.replaceAll("\\\\\\\\",
															"\\\\");
											String jsonstr = "{\"data\":"
													+ relationSt + "}";
											Log.i("zhang", "jsa.jsonstr"+jsonstr);
											JSONObject jsas = new JSONObject(
													jsonstr);
											JSONArray jar = jsas
													.getJSONArray("data");
											for (int i = 0; i < jar.length(); i++) {
												JSONObject jsa = jar
														.getJSONObject(i);
												listadapter.add(jsa.getString("id")
														+ ","
														+ jsa.getString("name"));
												Log.i("zhang","jsa.getString" + jsa.getString("name") + "stri=="+ gradeName);
												// Matching is by exact name, so if no grade name
												// equals gradeName, the dialog opens with an empty
												// list.
												if (jsa.getString("name").equals(gradeName)) {
													if(jsa.isNull("class")){
														Toast.makeText(getActivity(), "没有班级",Toast.LENGTH_SHORT).show();
													}
													JSONArray jarclass = jsa
															.getJSONArray("class");
													for (int j = 0; j < jarclass
															.length(); j++) {
														JSONObject jarcla = jarclass
																.getJSONObject(j);
														// Classes are keyed by groupid, not id.
														listadapter1.add(jarcla.getString("groupid")
																+ ","+ jarcla.getString("name"));
													}
												}
											}
										}
										Log.i("zhang", "listadapter1"
												+ listadapter1);
										// which 2 matches the receiver branch that sets selClass.
										bundle.putInt("which", 2);
										bundle.putString("title", "选择班级");
										bundle.putStringArrayList("listadapter",listadapter1);
										bundle.putInt("dialogType", 1);
										impContext.startActivity(
												RoleSelecteDialog.class, bundle);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Fetches the school's courses from the getcourse endpoint and opens the dialog with which 1,
	 * building each entry from cid and name.
	 */
	public void getClassName() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("sid", selSchool);
			checkparaInfo.put("p", "1");
			checkparaInfo.put("num", "100");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, "http://school-api.example/index.php/Api/Group/getcourse.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("lc", "onSuccess===>" + responseInfo.result);
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							try {
								JSONObject reply = new JSONObject(
										responseInfo.result);
								if (200 == reply.getInt("code")) {
									bundle = new Bundle();
									listadapter = new ArrayList<String>();
									if (200 == reply.getInt("code")) { // 成功加载数据
										String relationSt = reply
												.getString("data");
										relationSt.replace("\\\"", "\"")
												.replaceAll("\\\\\\\\", "\\\\");
										String jsonstr = "{\"data\":"
												+ relationSt + "}";
										JSONObject jsas = new JSONObject(
												jsonstr);
										JSONArray jar = jsas.getJSONArray("data");
										for (int i = 0; i < jar.length(); i++) {
											JSONObject jsa = jar.getJSONObject(i);
											listadapter.add(jsa.getString("cid")+","+jsa.getString("name"));
										}
									}
									bundle.putString("title", "选择课程");
									bundle.putInt("dialogType", 1);
									bundle.putInt("which", 1);
									bundle.putStringArrayList("listadapter",listadapter);
									impContext.startActivity(RoleSelecteDialog.class, bundle);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds the join request from the current selections. gid is left out only when selJob is
	 * exactly "|3". Teacher types add cid, the role list and an optional duty text and post to
	 * teacheradd; all other types post to studentadd.
	 */
	public void addClass() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		String RequestUrl = null;
		SharedPreferences sp = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
		try {
			checkparaInfo = new JSONObject();
			if (!selJob.equals("|3")) {
				checkparaInfo.put("gid", selClass);
			}
			checkparaInfo.put("uid", currentProfile.uid);
			checkparaInfo.put("sid", selSchool);
			if (mType == 2 || mType == 1) // 老师身份
			{
				// Example: "|1|2" becomes "1|2" once the leading pipe is cut; a selJob of one
				// character is sent unchanged.
				String job = selJob; // selJob stays as the checkboxes left it
				if (!job.equals("") && job.length() > 1) {
					job = job.substring(1);
				}
				checkparaInfo.put("cid", selClassName);
				checkparaInfo.put("type", "" + job);
				// duty is omitted, not sent empty, when the text field is blank.
				if(!addclass_manager_shcool_role.getText().toString().equals("")){
					checkparaInfo.put("duty", addclass_manager_shcool_role.getText().toString());
				}
				RequestUrl = "http://school-api.example/index.php/Api/Group/teacheradd.html";
			} else {
				RequestUrl = "http://school-api.example/index.php/Api/Group/studentadd.html";
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			Log.i("zhang", "checkparaInfo.toString()=="+checkparaInfo.toString());
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, RequestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The server's msg is shown for every JSON reply, success or not, before
						// the code is checked.
						try {
							JSONObject jsonstring = new JSONObject(responseInfo.result);
							Toast.makeText(getActivity(),jsonstring.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							try {
								JSONObject reply = new JSONObject(
										responseInfo.result);
								// Code 200 closes the hosting activity; any other code leaves the
								// form open for another try.
								if (200 == reply.getInt("code")) {
									getActivity().finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// This toast appears only when the reply is not valid JSON or has
								// no code field.
								Toast.makeText(getActivity(), "添加失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * Pairs with the registration in onCreateView, on the same activity.
	 */
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(cr);
	}

	/**
	 * Handles selection results keyed by the which extra: 1 course, 2 class, 3 grade, 7 city, 8
	 * school. Values 1 to 3 carry separate name and id extras, while 7 and 8 carry a single
	 * "id-name" string.
	 */
	class ChanageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.change")) {
				if (1 == intent.getIntExtra("which", -1)) {
					addclass_selectecourse.setText(intent.getStringExtra("name"));
					// The id arrives as a string and is parsed to the int that addClass sends as
					// cid.
					selClassName = Integer.parseInt(intent.getStringExtra("id"));
				} else if (2 == intent.getIntExtra("which", -1)) {
					addclass_selecteclass.setText(intent.getStringExtra("name"));
					// A missing or empty id, or one containing "null", leaves the previous
					// selClass in place, though the label still updates.
					if (intent.getStringExtra("id") != null
							&& !intent.getStringExtra("id").equals("")
							&& !intent.getStringExtra("id")
									.contains("null")) {
						selClass = Integer.parseInt(intent.getStringExtra("id"));
					}
				} else if (3 == intent.getIntExtra("which", -1)) {
					nianJiname = intent.getStringExtra("name");
					addclass_selectegroup.setText(intent.getStringExtra("name"));
					// A new grade invalidates the earlier class, so the label and selClass are
					// reset; -1 forces a new class pick before finishing.
					addclass_selecteclass.setText("选择班级");
					selClass = -1;
					selNianJi = Integer.parseInt(intent.getStringExtra("id"));
				}

				if (7 == intent.getIntExtra("which", -1)) {
					// Split on '-': "12-A" gives selCity 12 and label A, while "12-A-B" also shows
					// only A, because the label takes just the second piece.
					String[] id = intent.getStringExtra("data")
							.split("-");
					addclass_selectecity.setText(id[1]);
					selCity = Integer.parseInt(id[0]);
				}
				if (8 == intent.getIntExtra("which", -1)) {
					// Same "id-name" format as the city; the id becomes selSchool, which gates the
					// grade, course and finish steps.
					String[] id = intent.getStringExtra("sdata")
							.split("-");
					addclass_selecteschool.setText(id[1]);
					selSchool = Integer.parseInt(id[0]);
				}
			}
		}
	}
}
