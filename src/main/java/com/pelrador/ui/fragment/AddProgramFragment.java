/*
 * Runs a form for creating a scheduled activity with a name, start and end time, repeat frequency,
 * reminder offset and, optionally, a send scope. Clicks launch picker activities, and an inner
 * broadcast receiver writes their choices into fields that the submit branch of onAction later
 * reads. On submit, the data is either broadcast back and the activity finished, posted as JSON to
 * a server when a network is present, or, with no network, expanded into one local database row
 * plus one alarm per occurrence. Times are held as Unix seconds in int-sized fields.
 */
package com.pelrador.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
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
import com.pelrador.db.DBOPAdapter;
import com.pelrador.listener.TestReceiver;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.AttentionAdapter;
import com.pelrador.util.NetUtil;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.dialog.TimeSelecteDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AttentionAdapter.Iattention only to show a toast; the rest of the class is the form
 * logic.
 */
public class AddProgramFragment extends BaseFragment implements AttentionAdapter.Iattention {

	/**
	 * Argument key. When false or absent, the send-scope row is hidden, the submit button is
	 * relabelled, and addProgram does not require a scope.
	 */
	public final static String SHOW_SCALE = "AddProgramFragment.SHOW_SCALE";
	/**
	 * Argument key for a preset scope id string. When non-empty, it becomes cidList and the scope
	 * row is hidden, so addProgram's scope check passes without user input.
	 */
	public final static String DEFAULT_SCALE = "AddProgramFragment.DEFAULT_SCALE";
	@ViewInject(R.id.addprogram_name)
	EditText addprogram_name;
	@ViewInject(R.id.addprogram_startTime)
	TextView addprogram_startTime;
	@ViewInject(R.id.addprogram_overtime)
	TextView addprogram_overtime;
	@ViewInject(R.id.addprogram_repeat_number)
	TextView addprogram_repeat_number;;
	@ViewInject(R.id.addprogram_notificaton)
	TextView addprogram_notificaton;
	@ViewInject(R.id.addprogram_over)
	Button addprogram_over;
	@ViewInject(R.id.general_sendarea_text)
	private TextView mgeneral_sendarea_text;

	/**
	 * Always attaches an empty Bundle, so later getArguments() calls return non-null and each flag
	 * falls back to its default.
	 */
	public static AddProgramFragment newInstance() {
		AddProgramFragment mFragment = new AddProgramFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	// Placeholder value meaning no start time has been chosen yet
	private Integer startDate = 2015052311;
	/**
	 * End time in seconds. It stays null until the end-time picker answers, and the submit branch
	 * rejects a null value.
	 */
	private Integer overDate;

	/**
	 * Flag passed to the database rows: 0 when tiqianTX is 1, otherwise 1.
	 */
	private int remind = 0;
	private SharedPreferences sp;
	/**
	 * Mode read from the host activity's "which" extra. The value 5 switches submit to
	 * broadcasting the data instead of saving it.
	 */
	int generalwhich = 0; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addprogram, null);
		ViewUtils.inject(this, view);
		// Requires the host activity's intent to carry extras; a missing extras Bundle would throw
		// here.
		generalwhich = getActivity().getIntent().getExtras().getInt("which");
		sp = getActivity().getSharedPreferences("muguo", 0);
		// The receiver is registered here and unregistered in onDestroy. Picker results only reach
		// the fields while it is registered.
		cr = new ChanageReceiver();
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.addprogram");
		filter.addAction("com.change"); 
		// From API 33 a runtime receiver must declare whether it is exported. It is kept private
		// to the app here; older versions take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(cr, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(cr, filter);
		}
		if (!getArguments().getBoolean(SHOW_SCALE, false)) {
			view.findViewById(R.id.general_send_area_layout).setVisibility(View.GONE);
			view.findViewById(R.id.general_send_area_tip).setVisibility(View.GONE);
			addprogram_over.setText("确定");
		}
		cidList = getArguments().getString(DEFAULT_SCALE, "");
		// A preset scope hides the picker row even when SHOW_SCALE is true, because the scope is
		// already known.
		if (!StringUtil.isEmpty(cidList)) {
			view.findViewById(R.id.general_send_area_layout).setVisibility(View.GONE);
			view.findViewById(R.id.general_send_area_tip).setVisibility(View.GONE);
		}
		return view;

	}

	@Override
	public void onAttention(int position) {
		impContext.ShowmToast("取消关注");

	}

	/**
	 * One handler for every clickable control, dispatched on the view id.
	 */
	@OnClick({ R.id.addprogram_Time1, R.id.addprogram_Time2,
			R.id.register_next_step, R.id.addprogram_alertime,
			R.id.general_send_area_layout, R.id.addprogram_over })
	public void onAction(View view) {

		switch (view.getId()) {
		// whichTime 1 and 2 correspond to the which 1 and which 2 branches of the "com.addprogram"
		// action in ChanageReceiver, which store startDate and overDate.
		case R.id.addprogram_Time1:
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "选择开始时间");
			mBundle.putInt("dialogType", 1);
			mBundle.putInt("whichTime", 1);
			impContext.startActivity(TimeSelecteDialog.class, mBundle);
			break;
		case R.id.addprogram_Time2:
			Bundle mBundle1 = new Bundle();
			mBundle1.putString("title", "选择结束时间");
			mBundle1.putInt("dialogType", 1);
			mBundle1.putInt("whichTime", 2);
			impContext.startActivity(TimeSelecteDialog.class, mBundle1);
			break;
		// The repeat labels embed the weekday, day and month-day derived from the start time, so a
		// start time is required before this list is built.
		case R.id.register_next_step:
			
			
			if(addprogram_startTime.getText().toString().equals("请选择")){
				Toast.makeText(getActivity(), "请选择开始时间！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			ArrayList<String> listadapter = new ArrayList<String>();
			Bundle mBundleschoolinfo = new Bundle();
			// The list order matches chongfuPL values 1 to 5 as handled in adddayChongFu: once,
			// daily, weekly, monthly, yearly.
			listadapter.add("一次性活动");
			listadapter.add("每天");
			listadapter.add("每周" + currentWeekofDay);
			listadapter.add("每月" + currentDay);
			listadapter.add("每年" + currentMonthofDay);
			mBundleschoolinfo.putString("title", "选择重复频率");
			mBundleschoolinfo.putInt("dialogType", 1);
			mBundleschoolinfo.putInt("which", 10);
			mBundleschoolinfo.putStringArrayList("listadapter", listadapter);
			impContext.startActivity(RoleSelecteDialog.class, mBundleschoolinfo);
			break;  
		// adddayChongFu treats tiqianTX 3, 4 and 5 as 5, 15 and 60 minutes of advance; any other
		// value alarms at the start time. tiqianTX 1 also sets remind to 0.
		case R.id.addprogram_alertime:

			ArrayList<String> listadapterzhiwei = new ArrayList<String>();
			Bundle mBundleschoolinfo1 = new Bundle();
			listadapterzhiwei.add("不提醒");
			listadapterzhiwei.add("准时提醒");
			listadapterzhiwei.add("提前5分钟");
			listadapterzhiwei.add("提前15分钟");
			listadapterzhiwei.add("提前一小时");
			mBundleschoolinfo1.putString("title", "选择提醒时间");
			mBundleschoolinfo1.putInt("dialogType", 1);
			mBundleschoolinfo1.putInt("which", 11);
			mBundleschoolinfo1
					.putStringArrayList("listadapter", listadapterzhiwei);
			impContext.startActivity(RoleSelecteDialog.class, mBundleschoolinfo1);
			break;

		// Scope choices come back as a "com.change" broadcast with which 6.
		case R.id.general_send_area_layout:
			Bundle bundle = new Bundle();
			bundle.putInt("type",8);
			bundle.putString("title1", currentProfile.name);
			bundle.putString("title2", "信息发布范围");
			bundle.putInt("which", 6);
			impContext.startActivity(Pb2Activity.class,bundle);
			break;
		case R.id.addprogram_over:

			if (addprogram_name.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "请输入活动名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compares against the sentinel that startDate is initialised to; the receiver
			// replaces it once a start time arrives.
			if (startDate == 2015052311) {
				Toast.makeText(getActivity(), "请选择开始时间！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (overDate==null) {
				Toast.makeText(getActivity(), "请选择结束时间！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (addprogram_repeat_number.getText().toString().equals("请选择")) {
				Toast.makeText(getActivity(), "请选择重复频率！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			

			// Mode 5 hands the fields to another listener as a JSON string and closes without
			// saving. This fragment's own receiver handles only which 6 on "com.change", so it
			// ignores this broadcast.
			if (generalwhich == 5) {
				JSONObject checkparaInfo1 = new JSONObject();
				try {
					checkparaInfo1.put("ruid",
							Integer.parseInt(currentProfile.uid));
					checkparaInfo1
							.put("uid", Integer.parseInt(currentUser.uid));
					checkparaInfo1.put("start_time", startDate);
					checkparaInfo1.put("end_time", overDate);
					checkparaInfo1.put("remind_time", tiqianTX);
					checkparaInfo1.put("frequency", chongfuPL);
					Intent i = new Intent();
					i.setAction("com.change");
					i.putExtra("which", 5);
					i.putExtra("paraInfo", checkparaInfo1.toString());
					i.putExtra("title", addprogram_name.getText()
							.toString().trim());
					getActivity().sendBroadcast(i);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getActivity().finish();
				return;

			}
			// With a network the server call takes over. addProgram does its own end-before-start
			// and scope checks, so the checks below apply only to the offline path.
			if (NetUtil.hasNet(getActivity())) {
				addProgram();
				return;
			}
			remind = tiqianTX == 1 ? 0 : 1;
			if (overDate < startDate) {
				Toast.makeText(getActivity(), "结束时间必须大于开始时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			

			if (pgd == null) {
				pgd = new ProgressDialog(getActivity());
				pgd.setMessage("请稍候...");
			}
			pgd.show();

			if (tiqianTX == 1) {

			}

			// Repeating events: push the end date out by one or three years
			if (chongfuPL != 1) {
				Calendar endCl = Calendar.getInstance();
				long jieshu = overDate * 1000L;
				Date d = new Date(jieshu);
				endCl.setTime(d);
				String y1;
				if (chongfuPL == 2) {
					y1 = (endCl.get(Calendar.YEAR) + 1) + "-"
							+ (endCl.get(Calendar.MONTH) + 1) + "-"
							+ endCl.get(Calendar.DATE) + " "
							+ endCl.get(Calendar.HOUR_OF_DAY) + ":"
							+ endCl.get(Calendar.MINUTE);
				} else {
					y1 = (endCl.get(Calendar.YEAR) + 3) + "-"
							+ (endCl.get(Calendar.MONTH) + 1) + "-"
							+ endCl.get(Calendar.DATE) + " "
							+ endCl.get(Calendar.HOUR_OF_DAY) + ":"
							+ endCl.get(Calendar.MINUTE);
				}
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long oy = 0;
				try {
					oy = sf.parse(y1).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long tt = oy / 1000;
				overDate = Integer
						.parseInt(new StringBuilder().append(tt).append("")
								.toString());

			}

			// Runs the row-by-row expansion off the UI thread. The progress dialog is dismissed
			// and the activity finished from that thread once every row and alarm is written.
			new Thread() {
				public void run() {
					adddayChongFu(startDate, overDate);
					pgd.dismiss();
					getActivity().finish();
				};
			}.start();

			break;

		default:
			break;
		}

	}

	ChanageReceiver cr;

	/**
	 * Collects results from the pickers. It keys on the action and then on the "which" int extra.
	 */
	class ChanageReceiver extends BroadcastReceiver {

		/**
		 * Reused for each start time to derive the labels used by the repeat list and the matching
		 * rules in adddayChongFu.
		 */
		Calendar calendar = Calendar.getInstance();

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals("com.change")) {
				// Scope result. Names are joined with a full-width comma into the label. Ids are
				// concatenated into cidList with no separator. idList must have at least as many
				// entries as name.
				if (6 == intent.getIntExtra("which", -1)) {
					Log.i("devlog",
							"intent.getStringExtra"
									+ intent.getStringArrayListExtra("name")); 
					ArrayList<String> name = intent
							.getStringArrayListExtra("name");
					cidList = ""; 
					idList = intent.getStringArrayListExtra("idList");
					// The shared static selection in SchoolGroupFragment decides whether the label
					// resets to the placeholder before the loop runs.
					if (SchoolGroupFragment.sList.size() == 0) {
						cidList = "";
						mgeneral_sendarea_text.setText("发送范围");
						SchoolGroupFragment.sList.clear();
						SchoolGroupFragment.sListId.clear();
					}
					Log.i("mylog",
							"getIntExtra" + SchoolGroupFragment.sList.size());

					for (int index = 0; index < name.size(); index++) {
						if (index == 0) {
							mgeneral_sendarea_text.setText(name.get(index));
						} else {
							mgeneral_sendarea_text.append("，"
									+ name.get(index));
						}
						cidList += idList.get(index);
					}

				}
			} else if (intent.getAction().equals("com.addprogram")) {
				if (1 == intent.getIntExtra("which", -1)) {
					addprogram_startTime.setText(intent.getStringExtra("time"));
					// "date" is a Unix-seconds string. It is parsed as an int for startDate and as
					// a long (times 1000) for the calendar.
					startDate = Integer.parseInt(intent.getStringExtra("date"));
					calendar.setTimeInMillis(Long.parseLong(intent
							.getStringExtra("date")) * 1000);
					currentDay = calendar.get(Calendar.DATE) + "日";
					currentDayNum = calendar.get(Calendar.DATE) + "";
					currentMonNum = (calendar.get(Calendar.MONTH) + 1) + "";
					currentMonthofDay = calendar.get(Calendar.MONTH) + 1 + "月"
							+ calendar.get(Calendar.DATE) + "日";
					// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). For example, a Wednesday gives
					// "4" and the label "三". mWay keeps the raw digit for weekly matching in
					// adddayChongFu.
					mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
					if ("1".equals(mWay)) {
						currentWeekofDay = "天";
					} else if ("2".equals(mWay)) {
						currentWeekofDay = "一";
					} else if ("3".equals(mWay)) {
						currentWeekofDay = "二";
					} else if ("4".equals(mWay)) {
						currentWeekofDay = "三";
					} else if ("5".equals(mWay)) {
						currentWeekofDay = "四";
					} else if ("6".equals(mWay)) {
						currentWeekofDay = "五";
					} else if ("7".equals(mWay)) {
						currentWeekofDay = "六";
					}

				} else if (2 == intent.getIntExtra("which", -1)) {
					// overDate is stored before the comparison, so an earlier end stays in the
					// field while its label is left unchanged. The end-before-start checks at
					// submit then reject it.
					overDate = Integer.parseInt(intent.getStringExtra("date"));
					if (overDate < startDate) {
						Toast.makeText(getActivity(), "结束时间必须大于开始时间",
								Toast.LENGTH_SHORT).show();
					} else {
						addprogram_overtime.setText(intent
								.getStringExtra("time"));
					}
				} else if (10 == intent.getIntExtra("which", -1)) {
					// Stores the picked index as chongfuPL; -1 if the extra is missing.
					chongfuPL = intent.getIntExtra("type", -1);
					addprogram_repeat_number.setText(intent
							.getStringExtra("name"));
				} else if (11 == intent.getIntExtra("which", -1)) {
					tiqianTX = intent.getIntExtra("type", -1);
					addprogram_notificaton.setText(intent
							.getStringExtra("name"));
				}

			}
		}
	}

	/**
	 * Labels built from the start time: day ("N日"), month and day ("M月D日"), and weekday character.
	 */
	private String currentDay;
	private String currentMonthofDay;
	private String currentWeekofDay;

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(cr);
	}

	/**
	 * Shared by the offline submit path and the HTTP callbacks. It is created lazily wherever it
	 * is first needed.
	 */
	ProgressDialog pgd;

	/**
	 * Server path for submit. It validates, builds a JSON body from the same fields used offline,
	 * and posts it. It finishes the activity only when the reply's code is 200.
	 */
	public void addProgram() {
		if (overDate < startDate) {
			Toast.makeText(getActivity(), "结束时间必须大于开始时间", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (getArguments().getBoolean(SHOW_SCALE, false) && StringUtil.isEmpty(cidList)) {
			Toast.makeText(getActivity(), "请选择发送范围", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			JSONObject checkparaInfo = new JSONObject();
			checkparaInfo.put("ruid", Integer.parseInt(currentProfile.uid));
			checkparaInfo.put("uid", Integer.parseInt(currentUser.uid));
			checkparaInfo.put("title", addprogram_name.getText().toString()
					.trim());
			checkparaInfo.put("start_time", startDate);
			checkparaInfo.put("end_time", overDate);
			checkparaInfo.put("remind_time", tiqianTX);
			checkparaInfo.put("frequency", chongfuPL);
			// "scale" defaults to an empty string and is replaced only by a non-empty cidList.
			checkparaInfo.put("scale", "");
			if (cidList.length() > 0 && !cidList.equals("")) {
				checkparaInfo.put("scale", cidList);
			}
			if (tiqianTX == 1) {
				remind = 0;
			} else {
				remind = 1;
			}

			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		http.send(HttpRequest.HttpMethod.POST,
				"http://server.example/index.php/Api/Activity/addActivity.html",
				params,

				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.dismiss();
						Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.dismiss();
						Log.i("lc",
								"onSuccess===>"
										+ responseInfo.result);
						String result = responseInfo.result;
						if (result == null || "".equals(result)) { 
							Toast.makeText(getActivity(), "添加失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject reply = new JSONObject(result);
							int code = reply.getInt("code");
							if (200 == code) {
								getActivity().finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "添加失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	AlarmManager am;

	/**
	 * Repeat type 1 to 5 from the repeat picker; 0 until one is chosen.
	 */
	private int chongfuPL;

	/**
	 * Reminder choice from the reminder picker; converted to an advance in milliseconds in
	 * adddayChongFu.
	 */
	private int tiqianTX;

	String currentDayNum;
	String currentMonNum;

	String mWay;

	ArrayList<String> idList;

	/**
	 * Scope ids as one concatenated string; an empty string means no scope.
	 */
	private String cidList = "";

	// Stores each occurrence of the event locally and schedules its alarm
	private void adddayChongFu(int start, int end) {
		Calendar startCl = Calendar.getInstance();
		Calendar endCl = Calendar.getInstance();
		long kaishi = start * 1000L;
		long jieshu = end * 1000L;
		Date d = new Date(kaishi);
		startCl.setTime(d);
		Date d1 = new Date(jieshu);
		endCl.setTime(d1);
		long nowTag = System.currentTimeMillis();
		String c1 = startCl.get(Calendar.YEAR) + "-"
				+ (startCl.get(Calendar.MONTH) + 2) + "-"
				+ startCl.get(Calendar.DATE) + " "
				+ startCl.get(Calendar.HOUR_OF_DAY) + ":"
				+ startCl.get(Calendar.MINUTE);

		String y1 = (startCl.get(Calendar.YEAR) + 1) + "-"
				+ (startCl.get(Calendar.MONTH) + 1) + "-"
				+ startCl.get(Calendar.DATE) + " "
				+ startCl.get(Calendar.HOUR_OF_DAY) + ":"
				+ startCl.get(Calendar.MINUTE);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long yue = 0;
		long year = 0;
		try {
			yue = sf.parse(c1).getTime();
			year = sf.parse(y1).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Advance in milliseconds subtracted from each occurrence's start time to get its alarm
		// time.
		long tiqianMin = 0;
		if (tiqianTX == 3) {
			tiqianMin = 5 * 60 * 1000;
		} else if (tiqianTX == 4) {
			tiqianMin = 15 * 60 * 1000;
		} else if (tiqianTX == 5) {
			tiqianMin = 60 * 60 * 1000;
		}
		String s = endCl.get(Calendar.YEAR) + "-" + endCl.get(Calendar.MONTH)
				+ "-" + endCl.get(Calendar.DATE);

		if (kaishi > jieshu) {

		} else {
			// A one-off event gets exactly one row and one alarm at start minus the advance.
			if (chongfuPL == 1) {
				DBOPAdapter.getInstance(getActivity()).insertProGram(1,
						currentUser.uid, currentProfile.uid,
						"" + (kaishi / 1000), "" + (jieshu / 1000), "",
						"" + (kaishi / 1000),
						addprogram_name.getText().toString().trim(),
						chongfuPL + "", remind + "", tiqianTX + "",
						nowTag + "", "-1");
				setAlarm("" + (kaishi / 1000), chongfuPL + "",
						(kaishi - tiqianMin) / 1000 + "", addprogram_name
								.getText().toString().trim(), (jieshu / 1000)
								+ "");

			} else if (chongfuPL == 2) {
				// Every day matches. Example: start S with end S + 2·86400 gives rows at S,
				// S+86400 and S+172800. Each row stores the overall end, not the day's end.
				for (int dayStart = start; dayStart <= end; dayStart += 60 * 60 * 24) {
					int qstart = (int) ((dayStart * 1000L - tiqianMin) / 1000);
					DBOPAdapter.getInstance(getActivity()).insertProGram(
							1,
							currentUser.uid,
							currentProfile.uid,
							dayStart + "",
							end + "",
							"",
							dayStart + "",
							addprogram_name.getText().toString().trim(),
							chongfuPL + "",
							remind + "",
							tiqianTX + "",
							nowTag + "", "-1");
					setAlarm("" + dayStart, chongfuPL + "", qstart + "", addprogram_name
							.getText().toString().trim(), end + "");
				}

			} else if (chongfuPL == 3) {
				// Weekly: keeps only days whose DAY_OF_WEEK digit equals mWay, which was set from
				// the start time.
				for (int dayStart = start; dayStart <= end; dayStart += 60 * 60 * 24) {
					long qa = dayStart * 1000L;
					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);
					int qstart = (int) ((qa - tiqianMin) / 1000);
					if ((sc.get(Calendar.DAY_OF_WEEK) + "").equals(mWay)) {
						DBOPAdapter.getInstance(getActivity()).insertProGram(
								1,
								currentUser.uid,
								currentProfile.uid,
								dayStart + "",
								end + "",
								"",
								dayStart + "",
								addprogram_name.getText().toString().trim(),
								chongfuPL + "",
								remind + "",
								tiqianTX + "",
								nowTag + "", "-1");
						setAlarm("" + dayStart, chongfuPL + "", qstart + "",
								addprogram_name.getText().toString().trim(),
								end + "");
					}
				}

			} else if (chongfuPL == 4) {
				// Monthly: keeps days whose day of month equals currentDayNum. For a start on the
				// 31st, months with fewer days get no row.
				for (int dayStart = start; dayStart <= end; dayStart += 60 * 60 * 24) {
					long qa = dayStart * 1000L;
					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);
					int qstart = (int) ((qa - tiqianMin) / 1000);

					if ((sc.get(Calendar.DAY_OF_MONTH)+"").equals(currentDayNum)) {
						DBOPAdapter.getInstance(getActivity()).insertProGram(
								1,
								currentUser.uid,
								currentProfile.uid,
								dayStart + "",
								end + "",
								"",
								dayStart + "",
								addprogram_name.getText().toString().trim(),
								chongfuPL + "",
								remind + "",
								tiqianTX + "",
								nowTag + "", "-1");
						setAlarm("" + dayStart, chongfuPL + "", qstart + "",
								addprogram_name.getText().toString().trim(),
								end + "");
					}
				}

			} else if (chongfuPL == 5) {
				// Yearly: keeps only the day whose month and day both equal those of the start
				// time, so at most one row per year in the range.
				for (int dayStart = start; dayStart <= end; dayStart += 60 * 60 * 24) {
					long qa = dayStart * 1000L;
					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);
					int qstart = (int) ((qa - tiqianMin) / 1000);
					if ((sc.get(Calendar.MONTH)+1+"").equals(currentMonNum)
							&& ((sc.get(Calendar.DATE) + "").equals(currentDayNum))) {
						SimpleDateFormat dsf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date dd = new Date(qstart * 1000L);

						System.out.println("当前设置日期：" + dsf.format(dd));

						DBOPAdapter.getInstance(getActivity()).insertProGram(
								1,
								currentUser.uid,
								currentProfile.uid,
								dayStart + "",
								end + "",
								"",
								dayStart + "",
								addprogram_name.getText().toString().trim(),
								chongfuPL + "",
								remind + "",
								tiqianTX + "",
								nowTag + "", "-1");
						setAlarm("" + dayStart, chongfuPL + "", qstart + "",
								addprogram_name.getText().toString().trim(),
								end + "");
					}
				}
			}
		}

	}

	// Schedules a broadcast to TestReceiver at START_TIME (seconds)
	private void setAlarm(String PID,String f, String START_TIME, String TITLE, String END_TIME) {

		if (getActivity() != null) {

			Intent intent = new Intent(getActivity(), TestReceiver.class);
			intent.putExtra("title", TITLE);
			intent.putExtra("end_time", END_TIME);
			intent.putExtra("pid", PID);
			intent.putExtra("f", f);
			intent.putExtra("start_time", START_TIME);
			intent.setAction("com.muguo.alarm");  
			// The request code is the occurrence's start time in seconds. Each occurrence
			// therefore gets its own PendingIntent, and two alarms with the same start second
			// share one, carrying the extras of the latest.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getActivity(), Integer.parseInt(PID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Formatting to minutes and parsing back truncates the seconds. For example, an alarm
			// at 10:29:45 fires at 10:29:00.
			Date d = new Date(Long.parseLong(START_TIME) * 1000);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy.MM.dd  HH:mm");
			String d1 = formatter.format(d);
			try {
				d = formatter.parse(d1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// RTC_WAKEUP fires at wall-clock time and wakes the device to deliver the broadcast to
			// TestReceiver with the "com.muguo.alarm" action.
			am.set(AlarmManager.RTC_WAKEUP, d.getTime(), pendingIntent);
		}
	}
}
