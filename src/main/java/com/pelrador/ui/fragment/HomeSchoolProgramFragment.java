/*
 * Shows one profile's schedule entries for a chosen week and keeps a local database and system
 * alarms in step with a remote schedule service. On resume, getProgram posts the user and profile
 * ids to the server and clears the shown list. For each returned entry for which
 * DBOPAdapter.QuryOneProgram returns false, it calls adddayChongFu, which writes one or more day
 * rows and sets an alarm through setAlarm. The week shown lives in the week field as
 * "startSeconds,endSeconds"; initWeek fills it for the current week and ChanageReceiver replaces
 * it when a broadcast picks another week. A refresh ends in a queryWeek task that reads that range
 * from the database and refills list, which ProgramAdapter reads directly.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.pelrador.bean.ProgramBean;
import com.pelrador.db.DBOPAdapter;
import com.pelrador.listener.TestReceiver;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.widget.dialog.TimeSelecteDialog;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list field is shared by the adapter, the network callback and queryWeek; apart from its
 * creation, it is changed only in code that runs on the UI thread (the handler post and
 * onPostExecute).
 */
public class HomeSchoolProgramFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {

	@ViewInject(R.id.program_listview)
	private ListView mListView;

	@ViewInject(R.id.program_week_date)
	private TextView mProgramWeekDate;
	/**
	 * Built in onCreateView; its row count and items come from list, not from the arrays passed to
	 * its constructor.
	 */
	ProgramAdapter adapter;

	SharedPreferences sp;
	/**
	 * Sent as "p" in the fetch body and passed first to UpdateProGram; no shown code changes it,
	 * so it stays 1.
	 */
	int currentPage = 1;

	List<ProgramBean> list;
	/**
	 * Holds "startSeconds,endSeconds" for the shown week. queryWeek reads both parts, so week must
	 * be set, by initWeek or ChanageReceiver, before any queryWeek runs.
	 */
	String week = "";
	/**
	 * Set in onCreateView and used by setAlarm and delProgram, so both depend on the view having
	 * been created first.
	 */
	AlarmManager am;
	/**
	 * Registered in onCreateView and unregistered in onDestroy; the two calls must stay paired.
	 */
	ChanageReceiver cr;

	public static HomeSchoolProgramFragment newInstance() {
		// The arguments bundle is empty; nothing in the shown code reads values from it.
		HomeSchoolProgramFragment mFragment = new HomeSchoolProgramFragment();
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
		View view = inflater.inflate(R.layout.fragment_homeschool_program, null);
		ViewUtils.inject(this, view);
		sp = getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
		mProgramWeekDate.setText("");
		// Of these arrays, getView reads only open and delete: open[0] when reminding is on,
		// open[1] when it is off, and delete[0] for the delete button. Row text comes from list.
		String[] data = { "2012-02-03", "2012-06-09" };
		String[] time = { "03:00", "03:00" };
		String[] programcontent = { "交学费  - 班主任", "看电影 - 班主任" };
		int[] open = { R.drawable.alarm_gray, R.drawable.noalarm_gray };
		int[] delete = { R.drawable.delete };

		// A ColorDrawable with colour 0 is fully transparent, so pressed rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		adapter = new ProgramAdapter(getActivity(), data, time, programcontent,
				open, delete);
		// getCount reads list, so it must exist before setAdapter triggers the first layout pass.
		list = new ArrayList<ProgramBean>();
		mListView.setAdapter(adapter);

		am = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		cr = new ChanageReceiver();
		// Must run before onResume's getProgram, whose callback ends in queryWeek and reads week;
		// onCreateView always precedes onResume.
		initWeek();
		// ChanageReceiver handles this action; the int extra "which" selects what it does.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.query.program");
		getActivity().registerReceiver(cr, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from the add screen or the date dialog reloads
		// the data.
		getProgram();
	}

	@OnClick({ R.id.program_button_calendar, R.id.program_button_add })
	private void onAction(View v) {
		// The calendar button opens TimeSelecteDialog with dialogType 2. The add button opens
		// Pb2Activity with type 5 and the current profile's name. Both use impContext and
		// currentProfile inherited from BaseFragment.
		switch (v.getId()) {
		case R.id.program_button_calendar:
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "选择日期");
			mBundle.putInt("dialogType", 2);
			impContext.startActivity(TimeSelecteDialog.class, mBundle);
			break;
		case R.id.program_button_add:
			Bundle tBundle = new Bundle();
			String rname = currentProfile.name;
			tBundle.putInt("type", 5);
			tBundle.putString("title1", rname);
			tBundle.putString("title2", "添加本地日程");
			impContext.startActivity(Pb2Activity.class, tBundle);
			break;
		}
	}

	/**
	 * Body is JSON with ruid, uid, page and count. If a uid is not numeric, the catch leaves the
	 * object holding only the fields put before the failure, and that partial body is still sent.
	 */
	public void getProgram() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("ruid", Integer.parseInt(currentProfile.uid));
			checkparaInfo.put("uid", Integer.parseInt(currentUser.uid));
			checkparaInfo.put("p", currentPage);
			// A fetch asks for at most 100 entries, all from page currentPage.
			checkparaInfo.put("num", 100);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// On failure the error is only printed; the list is not cleared, so the previous rows stay
		// on screen.
		http.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/index.php/Api/Activity/getactivity.html",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Parsing and database writes run on a plain background thread. The list
						// is touched only through handler.post, and the closing queryWeek is
						// started from this thread.
						new Thread() {

							@Override
							public void run() {
								// A null or empty body skips parsing but still reaches the
								// queryWeek at the end.
								if (response.result != null
										&& !"".equals(response.result)) {
									try {
										// The list is cleared before parsing, on the UI thread where
										// the adapter reads it, and the adapter told at once.
										handler.post(new Runnable() {
											public void run() {
												list.clear();
												adapter.notifyDataSetChanged();
											}
										});
										JSONObject obj = new JSONObject(
												response.result);
										// Only code 200 leads to stored entries; otherwise the
										// list stays cleared until queryWeek refills it from the
										// database.
										if (200 == obj
												.getInt("code")) {
											// getString returns the array's text. It is wrapped so
											// it can be read back as an array: "[{...}]" becomes
											// "{\"data\":[{...}]}".
											String relationSt = obj
													.getString("data");
											String jsonstr = "{\"data\":"
													+ relationSt + "}";
											JSONObject jsonstring = new JSONObject(
													jsonstr);
											JSONArray jar = jsonstring
													.getJSONArray("data");

											for (int i = 0; i < jar.length(); i++) {
												ProgramBean bean = new ProgramBean();
												// obj now points to one element; the outer response
												// object is not needed after this.
												obj = jar.getJSONObject(i);
												bean.setId(obj.getString("id"));
												bean.setTitle(obj
														.getString("title"));
												bean.setStart_time(obj
														.getString("start_time"));
												bean.setEnd_time(obj
														.getString("end_time"));
												bean.setFrequency(obj
														.getString("frequency"));
												bean.setIsremind(obj
														.getString("isremind"));
												bean.setRemind_time(obj
														.getString("remind_time"));
												bean.setInputtime(obj
														.getString("inputtime"));
												// Only entries for which QuryOneProgram returns
												// false for the id are expanded into rows with an
												// alarm; the others are skipped.
												if (!DBOPAdapter
														.getInstance(
																getActivity())
														.QuryOneProgram(
																obj.getString("id"))) {

													// The four fields are parsed as ints: times in Unix
													// seconds, plus the frequency and remind codes. A
													// non-numeric value throws NumberFormatException,
													// which the JSONException handler does not catch, so
													// the thread ends without running queryWeek.
													int chongfu = Integer
															.parseInt(obj
																	.getString("frequency"));
													int overDate = Integer
															.parseInt(obj
																	.getString("end_time"));
													int startDate = Integer
															.parseInt(obj
																	.getString("start_time"));
													int tqTx = Integer.parseInt(obj
															.getString("remind_time"));
													// For repeating entries, the end is moved 1 year
													// later for frequency 2 and 3 years later for any
													// other value, keeping month, day, hour and minute.
													// The pieces are not zero-padded, as in month 3 and
													// minute 5 written "3" and "5". They still parse
													// because "MM" and "mm" accept one digit.
													if (chongfu != 1) {
														Calendar endCl = Calendar
																.getInstance();
														long jieshu = overDate * 1000L;
														Date d = new Date(
																jieshu);
														endCl.setTime(d);
														String y1;
														if (chongfu == 2) {
															y1 = ((endCl
																	.get(endCl.YEAR) + 1)
																	+ "-"
																	+ (endCl
																			.get(endCl.MONTH) + 1)
																	+ "-"
																	+ endCl.get(endCl.DAY_OF_MONTH)
																	+ " "
																	+ endCl.get(endCl.HOUR_OF_DAY)
																	+ ":" + endCl.get(endCl.MINUTE));
														} else {
															y1 = ((endCl
																	.get(endCl.YEAR) + 3)
																	+ "-"
																	+ (endCl
																			.get(endCl.MONTH) + 1)
																	+ "-"
																	+ endCl.get(endCl.DAY_OF_MONTH)
																	+ " "
																	+ endCl.get(endCl.HOUR_OF_DAY)
																	+ ":" + endCl.get(endCl.MINUTE));
														}
														SimpleDateFormat sf = new SimpleDateFormat(
																"yyyy-MM-dd HH:mm");
														long oy = 0;
														try {
															oy = sf.parse(y1)
																	.getTime();
														} catch (java.text.ParseException e) {
															e.printStackTrace();
														}
														// oy is milliseconds and tt is seconds. If the parse
														// failed, oy stays 0, overDate becomes 0, and
														// adddayChongFu then stores nothing because start
														// exceeds end.
														long tt = oy / 1000;
														overDate = Integer
																.parseInt(""
																		+ tt);
													}
													// Arguments are start seconds, the possibly extended
													// end seconds, the remind code, the frequency, the
													// title, the isremind flag and the server id.
													adddayChongFu(
															startDate,
															overDate,
															tqTx,
															chongfu,
															obj.getString("title"),
															obj.getString("isremind"),
															obj.getString("id"));
												}
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Runs after both the parsed and the empty-body paths.
								new queryWeek().execute();
							}
						}.start();
					}
				});
	}

	public void delProgram(String PID, final int position,
			final ProgramBean bean) {
		// Local cleanup happens in onStart, before the server answers. Alarms are cancelled, rows
		// deleted and the week reloaded whatever the server replies.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("ruid", currentProfile.uid);
			checkparaInfo.put("id", bean.getPID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		http.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/index.php/Api/Activity/delete.html", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Reads the stored rows that share the bean's LOCAL value for this
						// profile. This local list shadows the fragment's list field.
						List<ProgramBean> list = DBOPAdapter.getInstance(
								getActivity()).queryNOWTAGProGram(
								bean.getLOCAL(), currentProfile.uid);
						for (int i = 0; i < list.size(); i++) {
							// PendingIntent matching ignores extras, so an intent with setAlarm's
							// component and action is enough; the request code picks which alarm
							// is cancelled.
							Intent intent = new Intent(getActivity(),
									TestReceiver.class);
							intent.setAction("com.muguo.alarm");
							// Each stored row's PID column (the bean's id) is the request code, so
							// this matches the PendingIntent that setAlarm made for that row.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(getActivity(), Integer
											.parseInt(list.get(i).getId()),
											intent, 0);
							am.cancel(pendingIntent);
						}

						// Deletes by id, profile uid and LOCAL value. The reload after it shows
						// the list without the deleted entry.
						DBOPAdapter.getInstance(getActivity()).delProgram(
								bean.getId(), currentProfile.uid,
								bean.getLOCAL());
						new queryWeek().execute();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						System.out.println(error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// A null or empty reply, or one that is not valid JSON, shows a failure
						// toast; the local deletion in onStart has already happened.
						if (null != response.result
								&& !"".equals(response.result)) {
							try {
								JSONObject reply = new JSONObject(response.result);
								int code = reply.getInt("code");

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/*-----------------------数据转换----------------------*/
	private String formatTime(String time, String fromat) {
		// time is Unix seconds as a string, turned into milliseconds. A non-numeric string throws
		// NumberFormatException, which getView's catch turns into a toast.
		Date date = new Date(Long.parseLong(time) * 1000);
		SimpleDateFormat sf = new SimpleDateFormat(fromat);
		return sf.format(date);
	}

	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView; without it the activity would keep
		// a receiver bound to a destroyed fragment.
		super.onDestroy();
		getActivity().unregisterReceiver(cr);
	};

	public void setChangeType(int i, String mruid) {

	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mDataText;
		TextView mTimeText;
		TextView mContentText;
		ImageButton mOpenButton;
		ImageButton mDeleteButton;
	}

	/**
	 * Rows mirror the outer list in order; getItemId is just the position.
	 */
	class ProgramAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		String[] dataStr = null;
		String[] timeStr = null;
		String[] contentStr = null;
		int[] switchOpen = null;
		int[] delete = null;

		public ProgramAdapter(Context mContext, String[] dataStr,
				String[] timeStr, String[] contentStr, int[] open, int[] delete) {
			this.dataStr = dataStr;
			this.timeStr = timeStr;
			this.contentStr = contentStr;
			this.switchOpen = open;
			this.delete = delete;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_homeschoolprogram_item, null);
				holder = new ViewHolder();
				holder.mDataText = (TextView) convertView
						.findViewById(R.id.program_data);
				holder.mTimeText = (TextView) convertView
						.findViewById(R.id.program_time);
				holder.mContentText = (TextView) convertView
						.findViewById(R.id.program_content);
				holder.mOpenButton = (ImageButton) convertView
						.findViewById(R.id.program_notification_open);
				holder.mDeleteButton = (ImageButton) convertView
						.findViewById(R.id.program_notification_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final ProgramBean bean = list.get(position);
				// Compares the start's local date with today's. Example: a frequency "1" entry
				// today from 09:00 to 10:30 shows "yyyy.MM.dd 09:00 - 10:30"; other entries show
				// only the start date and time.
				if (parseNow(System.currentTimeMillis()).equals(
						formatTime(bean.getStart_time(), "yyyy.MM.dd"))) {

					if (bean.getFrequency().equals("1")) {
						holder.mDataText.setText(formatTime(
								bean.getStart_time(), "yyyy.MM.dd HH:mm")
								+ " - "
								+ formatTime(bean.getEnd_time(), "HH:mm"));
					} else {
						holder.mDataText.setText(formatTime(
								bean.getStart_time(), "yyyy.MM.dd HH:mm"));
					}
				} else {
					holder.mDataText.setText(formatTime(bean.getStart_time(),
							"yyyy.MM.dd HH:mm"));
				}

				holder.mContentText.setText(bean.getTitle());
				// An isremind value of "0" shows open[1]; any other value shows open[0].
				if (bean.getIsremind().equals("0")) {
					holder.mOpenButton.setImageResource(switchOpen[1]);
				} else {
					holder.mOpenButton.setImageResource(switchOpen[0]);
				}
				holder.mOpenButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the flipped flag ("0" becomes "1", anything else becomes "0")
						// through UpdateProGram, then reloads the week so the icon follows the
						// stored value. AlarmManager is not called here.
						if (bean.getIsremind().equals("0")) {
							DBOPAdapter.getInstance(getActivity())
									.UpdateProGram(currentPage,
											currentUser.uid,
											currentProfile.uid,
											bean.getStart_time(),
											bean.getEnd_time(), "",
											bean.getId(), bean.getTitle(),
											bean.getFrequency(), "1",
											bean.getRemind_time(),
											bean.getLOCAL());
						} else {
							DBOPAdapter.getInstance(getActivity())
									.UpdateProGram(currentPage,
											currentUser.uid,
											currentProfile.uid,
											bean.getStart_time(),
											bean.getEnd_time(), "",
											bean.getId(), bean.getTitle(),
											bean.getFrequency(), "0",
											bean.getRemind_time(),
											bean.getLOCAL());
						}
						new queryWeek().execute();
					}
				});

				holder.mDeleteButton.setImageResource(delete[0]);
				holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
								getActivity()).setTitle("删除日程").setMessage(
								"是否确认删除日程？");

						// "Yes" calls delProgram with the row's bean; the neutral button only
						// closes the dialog.
						b.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 根据PID和用户ID进行删除
										delProgram(bean.getId(), position, bean);
									}
								})
								.setNeutralButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();

											}
										}).show();
					}
				});
			} catch (Exception e) {
				// Any failure while binding the row, such as a non-numeric time, shows a toast;
				// the row is returned with whatever the reused view last held.
				Toast.makeText(getActivity(), "读取信息有误，请重试", 100).show();
			}

			return convertView;
		}

	}

	// 多日日程
	@SuppressWarnings("unused")
	private void adddayChongFu(int start, int end, int tiqianTX,
			int chongfuPL, String content, String remind, String PID) {
		// Expands one entry by frequency. 1 writes one row and sets a one-shot alarm. 2 writes a
		// row for every day, 3 for days with the start's weekday, 4 for days with the start's day
		// of month, and 5 for days with the start's month and day. Cases 2 to 5 set one repeating
		// alarm.
		Calendar startCl = Calendar.getInstance();
		Calendar endCl = Calendar.getInstance();

		// start and end are Unix seconds; multiplying by 1000L keeps the millisecond values from
		// overflowing int.
		long kaishi = start * 1000L;
		long jieshu = end * 1000L;

		Date d = new Date(kaishi);
		startCl.setTime(d);

		// The start's day of month, weekday and 1-based month; cases 3, 4 and 5 compare each
		// stepped day against these strings.
		String currentDayNum = "" + startCl.get(startCl.DAY_OF_MONTH);
		String mWay = String.valueOf(startCl.get(Calendar.DAY_OF_WEEK));
		String currentMonNum = "" + (startCl.get(startCl.MONTH) + 1);

		Date d1 = new Date(jieshu);
		endCl.setTime(d1);

		// 获取当前时间
		long nowTag = System.currentTimeMillis();
		String c1 = startCl.get(startCl.YEAR) + "-"
				+ (startCl.get(startCl.MONTH) + 2) + "-"
				+ startCl.get(startCl.DATE) + " "
				+ startCl.get(startCl.HOUR_OF_DAY) + ":"
				+ startCl.get(startCl.MINUTE);

		String y1 = (startCl.get(startCl.YEAR) + 1) + "-"
				+ (startCl.get(startCl.MONTH) + 1) + "-"
				+ startCl.get(startCl.DATE) + " "
				+ startCl.get(startCl.HOUR_OF_DAY) + ":"
				+ startCl.get(startCl.MINUTE);
		long yueTime;
		long yearTIme;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			yueTime = sf.parse(c1).getTime();
			yearTIme = sf.parse(y1).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Remind codes 3, 4 and 5 give a lead of 5, 15 and 60 minutes; any other code gives none.
		// Example: a start of 08:00 with code 4 sets the alarm for 07:45.
		long tiqianMin = 0;
		if (tiqianTX == 3) {
			tiqianMin = 5 * 60 * 1000L;
		} else if (tiqianTX == 4) {
			tiqianMin = 15 * 60 * 1000L;
		} else if (tiqianTX == 5) {
			tiqianMin = 60 * 60 * 1000L;
		}

		String s = (endCl.get(endCl.YEAR) + "-" + endCl.get(endCl.MONTH)
				+ "-" + endCl.get(endCl.DAY_OF_MONTH));

		// When end is before start, nothing is stored and no alarm is set.
		if (kaishi <= jieshu) {
			// 单次日程，只有一份数据
			if (chongfuPL == 1) {
				DBOPAdapter.getInstance(getActivity()).insertProGram(
						1,
						currentUser.uid,//* users表自增长ID
						currentProfile.uid,//* 成员userid
						"" + kaishi / 1000,//* 开始时间
						"" + jieshu / 1000,//* 结束时间
						"",//* 星期记录串
						"" + kaishi / 1000,//* 日历中显示那一天的时间戳
						content,//* 提示信息
						"" + chongfuPL,//* 重复方式
						"" + remind,//* 是否设置提醒
						"" + tiqianTX,//* 提前提醒
						"" + nowTag, PID);

				// For a single entry the request code is the start in seconds, not the server id;
				// delProgram cancels using each stored row's id.
				setAlarm("" + kaishi / 1000, "" + chongfuPL, ""
						+ (kaishi - tiqianMin) / 1000, content, "" + jieshu
						/ 1000);

			} else if (chongfuPL == 2) {
				// openDb and startTra precede the inserts and endTra follows them; the three calls
				// stay together around each loop.
				DBOPAdapter.getInstance(getActivity()).openDb();
				DBOPAdapter.getInstance(getActivity()).startTra();
				// Repeating events get one repeating alarm keyed by start, at start minus the lead
				// time.
				setAlarm("" + start, "" + chongfuPL, "" + (kaishi - tiqianMin) / 1000, content, ""
						+ end);
				// Steps one day (86400 seconds) from start to end inclusive, so a range of N whole
				// days yields N+1 rows; dayStart is an int, so seconds stay within int range only until
				// early 2038.
				for (int dayStart = start; dayStart <= end; dayStart = dayStart + 86400) {// 一天86400
					long qb = ((dayStart * 1000L - tiqianMin) / 1000L);
					int qbDD = (int) qb;
					DBOPAdapter.getInstance(getActivity()).newInsertProGram(1,
							currentUser.uid,//* users表自增长ID
							currentProfile.uid, "" + dayStart,//* 开始时间
							"" + end,//* 结束时间
							"",//* 星期记录串
							"" + dayStart,//* 日历中显示那一天的时间戳
							content,//* 提示信息
							"" + chongfuPL,//* 重复方式
							"" + remind,//* 是否设置提醒
							"" + tiqianTX,//* 提前提醒
							"" + nowTag, PID);
				}
				DBOPAdapter.getInstance(getActivity()).endTra();

			} else if (chongfuPL == 3) {
				DBOPAdapter.getInstance(getActivity()).openDb();
				DBOPAdapter.getInstance(getActivity()).startTra();
				setAlarm("" + start, "" + chongfuPL, "" + (kaishi - tiqianMin) / 1000, content, ""
						+ end);
				// Steps day by day and keeps days whose weekday matches the start's. Example: a
				// 21-day range starting on a Tuesday keeps days 0, 7, 14 and 21, giving 4 rows.
				for (int dayStart = start; dayStart <= end; dayStart = dayStart + 86400) {// 一天86400
					long qa = dayStart * 1000L;
					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);
					long qb = ((qa - tiqianMin) / 1000L);
					int qbDD = (int) qb;

					if (("" + sc.get(Calendar.DAY_OF_WEEK)).equals(mWay)) {
						DBOPAdapter.getInstance(getActivity()).newInsertProGram(
								1, currentUser.uid,//* users表自增长ID
								currentProfile.uid, "" + dayStart,//* 开始时间
								"" + end,//* 结束时间
								"",//* 星期记录串
								"" + dayStart,//* 日历中显示那一天的时间戳
								content,//* 提示信息
								"" + chongfuPL,//* 重复方式
								"" + remind,//* 是否设置提醒
								"" + tiqianTX,//* 提前提醒
								"" + nowTag, PID);
					}

				}
				DBOPAdapter.getInstance(getActivity()).endTra();

			} else if (chongfuPL == 4) {

				DBOPAdapter.getInstance(getActivity()).openDb();
				DBOPAdapter.getInstance(getActivity()).startTra();
				setAlarm("" + start, "" + chongfuPL, "" + (kaishi - tiqianMin) / 1000, content, ""
						+ end);
				for (int dayStart = start; dayStart <= end; dayStart = dayStart + 86400) {// 一天86400

					long qa = dayStart * 1000L;

					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);

					long qb = ((qa - tiqianMin) / 1000L);
					int qbDD = (int) qb;

					// Keeps days whose day of month equals the start's. A start on the 31st gives
					// rows only in months that have a 31st.
					if (("" + sc.get(sc.DAY_OF_MONTH)).equals(currentDayNum)) {
						DBOPAdapter.getInstance(getActivity()).newInsertProGram(
								1, currentUser.uid, currentProfile.uid,//* 成员userid
								"" + dayStart,//* 开始时间 
								"" + end,//* 结束时间
								"",//* 星期记录串
								"" + dayStart,//* 日历中显示那一天的时间戳
								content,//* 提示信息
								"" + chongfuPL,//* 重复方式
								"" + remind,//* 是否设置提醒
								"" + tiqianTX,//* 提前提醒
								"" + nowTag, PID);
					}

				}
				DBOPAdapter.getInstance(getActivity()).endTra();
			} else if (chongfuPL == 5) {

				DBOPAdapter.getInstance(getActivity()).openDb();
				DBOPAdapter.getInstance(getActivity()).startTra();
				setAlarm("" + start, "" + chongfuPL, "" + (kaishi - tiqianMin) / 1000, content, ""
						+ end);
				for (int dayStart = start; dayStart <= end; dayStart = dayStart + 86400) {// 一天86400

					long qa = dayStart * 1000L;

					Calendar sc = Calendar.getInstance();
					Date scd = new Date(qa);
					sc.setTime(scd);

					long qb = ((qa - tiqianMin) / 1000L);
					int qbDD = (int) qb;

					// Keeps days whose month and day both match the start's, so a start on 29
					// February gives rows only in leap years within the range.
					if ((("" + (sc.get(sc.MONTH) + 1)).equals(currentMonNum)

					&& ("" + sc.get(sc.DAY_OF_MONTH)).equals(currentDayNum))) {
						SimpleDateFormat dsf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date dd = new Date(1000L * qb);
						// Prints the lead-adjusted time of each kept day.
						System.out.println("当前设置日期：" + dsf.format(dd));
						DBOPAdapter.getInstance(getActivity()).newInsertProGram(
								1, currentUser.uid, currentProfile.uid,//* 成员userid
								"" + dayStart, //* 开始时间
								"" + end,//* 结束时间
								"",//* 星期记录串
								"" + dayStart,//* 日历中显示那一天的时间戳
								content,//* 提示信息
								"" + chongfuPL,//* 重复方式
								"" + remind,//* 是否设置提醒
								"" + tiqianTX,//* 提前提醒
								"" + nowTag, PID);
					}
				}
				DBOPAdapter.getInstance(getActivity()).endTra();
			}
		}

	}

	// 按重复方式设置闹钟
	private void setAlarm(final String PID, final String f,
			final String START_TIME, final String TITLE, final String END_TIME) {

		// Does nothing when the fragment is not attached, since both the intent and the
		// PendingIntent need a context.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), TestReceiver.class);
			intent.putExtra("title", TITLE);
			intent.putExtra("end_time", END_TIME);
			intent.putExtra("pid", PID);
			intent.putExtra("f", f);
			intent.putExtra("start_time", START_TIME);
			intent.setAction("com.muguo.alarm");
			// PID must parse as an int, since it is also the request code that later cancels this
			// alarm; an earlier alarm's PendingIntent with that code takes this one's extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getActivity(), Integer.parseInt(PID), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Formatting to minutes and parsing back drops the seconds. Example: a START_TIME at
			// 08:00:45 fires at 08:00:00.
			Date d = new Date(Long.parseLong(START_TIME) * 1000);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy.MM.dd  HH:mm");
			String d1 = formatter.format(d);
			System.err.println(d1);
			try {
				d = formatter.parse(d1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// f selects the schedule: "1" is one-shot, "2" repeats every 24 hours, "3" every 7
			// days, "4" by mounthCha and "5" by yearCha. Any other value sets nothing. The month
			// and year intervals are fixed lengths measured from START_TIME, so every later repeat
			// uses that same length.
			if (f.equals("1")) {

				am.set(AlarmManager.RTC_WAKEUP, d.getTime(), pendingIntent);
			} else if (f.equals("2")) {// 多日

				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), 1000 * 60 * 60 * 24,
						pendingIntent);
			} else if (f.equals("3")) {// 每周

				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY * 7,
						pendingIntent);
			} else if (f.equals("4")) {// 每月

				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), mounthCha(START_TIME),
						pendingIntent);
			} else if (f.equals("5")) {// 每年

				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), yearCha(START_TIME),
						pendingIntent);
			}
		}
	}

	// 多日提醒时间-一次提醒
	private long DayCha(String START_TIME) {
		// Milliseconds from START_TIME to the same HH:mm on the next day: 86400000 normally, 23 or
		// 25 hours across a daylight-saving change.
		return getNextDayTime(this.getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the device time zone; a parse failure returns 0.
	 */
	private long hmToDate(String d) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long t = 0;
		try {
			t = sf.parse(d).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Device-local hour and minute of a Unix-seconds string.
	 */
	private String getHHMM(String time) {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");

		Date date = new Date(Long.parseLong(time) * 1000);
		return sf.format(date);
	}

	private long getNextDayTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		// Day overflow rolls over by leniency, so day 31 plus one becomes the 1st of the next
		// month.
		cd1.set(cd.get(cd.YEAR), cd.get(cd.MONTH), cd.get(cd.DATE) + 1);
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);
	}

	// 每年提醒时间-一次提醒
	private long yearCha(String START_TIME) {
		// Milliseconds from START_TIME to the same local time one calendar year later: 365 or 366
		// days.
		return getNextYearTime(this.getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;

	}

	private long getNextYearTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		// 29 February plus one year rolls to 1 March, giving a 366-day interval.
		cd1.set(cd.get(cd.YEAR) + 1, cd.get(cd.MONTH), cd.get(cd.DATE));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);
	}

	// 每月提醒时间-一次提醒
	private long mounthCha(String START_TIME) {
		// Milliseconds from START_TIME to the same local time one calendar month later.
		return getNextMounthTime(this.getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;

	}

	private long getNextMounthTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		// Day overflow rolls forward: the 31st of January becomes set(year, February, 31), which
		// lands on 3 March, or 2 March in a leap year.
		cd1.set(cd.get(cd.YEAR), cd.get(cd.MONTH) + 1, cd.get(cd.DATE));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);

	}

	// 每周提醒时间-一次提醒
	@SuppressWarnings("unused")
	private long wednesdayCha(String START_TIME) {
		// Interval from START_TIME to the same time on the date getHMTime returns, which is 7 days
		// later.
		return getHMTime(this.getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;

	}

	/**
	 * 获得下一个星期的时间
	 * 
	 * @param hhmm
	 * @param mm
	 * @return
	 */
	public long getHMTime(String hhmm, long mm) {
		String d = getNextWednesday(mm) + " " + hhmm;
		return hmToDate(d);
	}

	/**
	 * 获得下一个星期时间
	 * 
	 * @return
	 */
	public String getNextWednesday(long mm) {
		// getMondayPlus returns 7 for every weekday, so this is simply the date one week after mm.
		int mondayPlus = getMondayPlus(mm);
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTimeInMillis(mm);
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String preMonday = df.format(monday);
		return preMonday;
	}

	private int getMondayPlus(long mm) {
		int a = 0;
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		cd.set(cd.get(cd.YEAR), cd.get(cd.MONTH), cd.get(cd.DATE));
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK is always 1 to 7 and each branch sets 7, so the result is 7 whatever the
		// day.
		if (dayOfWeek == 1) {
			a = 7;
		} else if (dayOfWeek == 2) {
			a = 7;

		} else if (dayOfWeek == 3) {
			a = 7;

		} else if (dayOfWeek == 4) {
			a = 7;

		} else if (dayOfWeek == 5) {
			a = 7;

		} else if (dayOfWeek == 6) {
			a = 7;

		} else if (dayOfWeek == 7) {
			a = 7;
		}
		return a;

	}

	/*---------------------内部类-----------------------*/
	class queryWeek extends AsyncTask<Void, Void, List<ProgramBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ProgramBean> doInBackground(Void... params) {
			// The end part is the last day's midnight in seconds; adding 86400 moves it to the
			// next midnight so the whole last day is covered. Example: "S,E" with E at Sunday
			// 00:00 queries up to Monday 00:00.
			long a = Long.parseLong(week.split(",")[1]);
			long b = 1 * 24 * 60 * 60;
			long c = a + b;
			// The rows are read here and handed to the list on the UI thread in onPostExecute.
			List<ProgramBean> rows = DBOPAdapter.getInstance(getActivity()).queryProGram(
					week.split(",")[0], c + "", currentUser.uid,
					currentProfile.uid);
			Log.i("lc", "uid=" + currentUser.uid + ",myruid="
					+ currentProfile.uid + ",start=" + week.split(",")[0]
					+ ",end=" + c);
			return rows;
		}

		@Override
		protected void onPostExecute(List<ProgramBean> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the adapter reads list, so the contents are swapped
			// there.
			list.clear();
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	private void getCache() {
		// Same reload as the week change, using the current week.
		new queryWeek().execute();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; getProgram posts Runnables to
	 * it, which run there without going through handleMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	class ChanageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "which" of 11 takes the label from "time" and a new range from "date", in the
			// "startSeconds,endSeconds" form queryWeek expects, then reloads. A value of 100 only
			// reloads. Other values, or a missing extra (read as -1), are ignored.
			if (intent.getAction().equals("com.query.program")) {
				if (11 == intent.getIntExtra("which", -1)) {
					mProgramWeekDate.setText(intent.getStringExtra("time"));
					week = intent.getStringExtra("date");
					new queryWeek().execute();
				} else if (100 == intent.getIntExtra("which", -1)) {
					getCache();
				}
			}
		}
	}

	/**
	 * Device-local date of a millisecond time as "yyyy.MM.dd", for comparing with formatTime's
	 * output.
	 */
	private String parseNow(long time) {

		long currentTime = time;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}

	private void initWeek() {
		Calendar c = Calendar.getInstance();
		String y = c.get(Calendar.YEAR) + "";
		String m = (c.get(Calendar.MONTH) + 1) + "";
		String d = c.get(Calendar.DAY_OF_MONTH) + "";
		// Month and day are zero-padded because getStringDate puts this string itself into the
		// week array. Without padding, the today entry would differ in form from the formatted
		// neighbours shown in the label.
		String s = y + "." + formatTime(m) + "." + formatTime(d);
		try {
			String[] a = getStringDate(s);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			String time1 = a[0];
			String time2 = a[a.length - 1];
			Date d1;
			Date d2;
			try {
				d1 = sdf.parse(time1);
				d2 = sdf.parse(time2);
				long millionSeconds1 = d1.getTime();// 毫秒
				long millionSeconds2 = d2.getTime();// 毫秒
				// Monday 00:00 to Sunday 00:00 of the current week, in local-time seconds;
				// queryWeek adds a day to the end.
				week = millionSeconds1 / 1000 + "," + millionSeconds2 / 1000;
				mProgramWeekDate.setText(a[0] + " - " + a[a.length - 1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads a one-character number with a leading zero, as "7" becomes "07"; longer strings are
	 * unchanged.
	 */
	private String formatTime(String time) {
		String temp = time;
		if (time.length() == 1) {
			temp = "0" + time;
		}
		return temp;
	}

	/**
	 * Returns the seven "yyyy.MM.dd" dates Monday to Sunday of the week containing date. For
	 * Sunday (1) the date goes in slot 6 and the loop walks back six days. Otherwise slot
	 * DAY_OF_WEEK-2 is used. Example: Wednesday (4) goes in slot 2, with two days filled before it
	 * and four after.
	 */
	public static String[] getStringDate(String date) throws ParseException {
		String[] weeks = new String[7];
		String[] a = date.split("\\.");
		int week = getDayOfWeek(a[0], a[1], a[2]);
		int minWeek = 0;// 最小日数
		int maxWeek = 7;// 最大日数
		String format = "yyyy.MM.dd";
		if (week == 1) {
			// 当天是星期天，首先加入date
			weeks[maxWeek - 1] = date;
			// 加入前六天
			for (int i = maxWeek - 2; i >= minWeek; i--) {
				weeks[i] = getFormatDateAdd(getStrToDate(date, format), -1,
						format);
				date = weeks[i];
			}
		} else {
			int temp = week - 2;
			// 加入date
			weeks[temp] = date;
			// 加入前几天
			for (int i = temp - 1; i >= minWeek; i--) {
				weeks[i] = getFormatDateAdd(getStrToDate(date, format), -1,
						format);
				date = weeks[i];
			}
			// The backward loop left date at the earliest day, so it is reset before filling
			// forward.
			date = weeks[temp];
			// 加入后几天
			for (int i = temp + 1; i < maxWeek; i++) {
				weeks[i] = getFormatDateAdd(getStrToDate(date, format), 1,
						format);
				date = weeks[i];
			}
		}
		return weeks;
	}

	/**
	 * Takes a 1-based month and subtracts 1 for Calendar; returns 1 for Sunday through 7 for
	 * Saturday.
	 */
	public static int getDayOfWeek(String year, String month, String day) {
		GregorianCalendar gCal = new GregorianCalendar(new Integer(year)
				.intValue(), new Integer(month).intValue() - 1, new Integer(day)
				.intValue());
		return gCal.get(GregorianCalendar.DAY_OF_WEEK);
	}

	public static String getFormatDateAdd(java.util.Date date, int amount,
			String format) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DATE, amount);
		return getFormatDateTime(cal.getTime(), format);
	}

	public static String getFormatDateTime(java.util.Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static java.util.Date getStrToDate(String date, String format)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parse(date);
	}

	/**
	 * True only when an active network exists and reports connected or connecting; no active
	 * network gives false.
	 */
	public static boolean NetWorkStatus(Activity activity) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		return netSataus;
	}

	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode,
			JSONObject result) {
		// Shows the reply's "msg" as a toast; a reply without "msg" is only printed.
		if (result != null) {
			try {
				Toast.makeText(getActivity(), result.getString("msg"),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
