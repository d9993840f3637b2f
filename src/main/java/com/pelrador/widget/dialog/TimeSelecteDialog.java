/*
 * Lets the user pick a date and time on five wheels (year, month, day, hour, minute) and
 * broadcasts the choice when the confirm view is clicked. The dialogType extra selects the mode:
 * type 1 sends a single time on "com.addprogram", and type 2 hides time_layout_selector and sends
 * on "com.query.program" the Monday-to-Sunday week that holds the chosen day. The year and month
 * wheels share mDYear and mDMonth, so changing either one rebuilds the day list with the right
 * month length. Leaving the screen always finishes it.
 */
package com.pelrador.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.ui.activity.imp.BaseActivity;
import com.pelrador.util.DateUtil;
import com.pelrador.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import muguo.mygrowth.R;

public class TimeSelecteDialog extends BaseActivity {
	private WheelView mYearWheelView;
	private WheelView mMonthWheelView;
	private WheelView mDayWheelView;
	private WheelView mHoursWheelView;
	private WheelView mMinutesWheelView;
	/**
	 * Index i holds month i + 1, so the month wheel selects mMonth - 1.
	 */
	private final String[] strMonth = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12" };
	/**
	 * Index equals the hour, so mHour is used directly as the selection.
	 */
	private final String[] strHours = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" };
	private int type;
	private int whichTime;
	private int titleid = 0;
	/**
	 * These defaults are read from DateUtil when the activity object is built, not when it is
	 * shown, and type 2 falls back to them when a wheel returns an empty item.
	 */
	private int mNowYear = DateUtil.getYear();
	private int mMonth = DateUtil.getMonth();
	private int mDay = DateUtil.getCurrentMonthDay();
	private int mHour = DateUtil.getHour();
	private int mMinute = DateUtil.getMinute();

	private List<String> mYearNumber = new ArrayList<String>();
	private List<String> mDayNumber = new ArrayList<String>();
	private List<String> mMinuteNumber = new ArrayList<String>();
	/**
	 * The day list is built from mDYear and mDMonth: today's year and month at start, then the
	 * wheels' last choices.
	 */
	private String mDYear = mNowYear + "";
	private String mDMonth = mMonth + "";
	@ViewInject(R.id.dialog_time_title)
	private TextView mDialogTitleText;
	@ViewInject(R.id.time_layout_selector)
	private RelativeLayout mRelativeLayout;
	private static final int MSG_GET_WHEEL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_select);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		type = bundle.getInt("dialogType");
		whichTime = bundle.getInt("whichTime");
		titleid = bundle.getInt("titleid", 0);
		if (titleid != 0) {
			mDialogTitleText.setText(titleid);
		} else {
			mDialogTitleText.setText(bundle.getString("title"));
		}
		
		if (type == 2) {
			mRelativeLayout.setVisibility(View.GONE);
		}
		mYearWheelView = (WheelView) findViewById(R.id.wheel_year);
		mMonthWheelView = (WheelView) findViewById(R.id.wheel_month);
		mDayWheelView = (WheelView) findViewById(R.id.wheel_day);
		mHoursWheelView = (WheelView) findViewById(R.id.wheel_hours);
		mMinutesWheelView = (WheelView) findViewById(R.id.wheel_minutes);
		// Sizes the first day list from the current month and year, so February has 29 days when
		// mNowYear is a leap year.
		int count = getdate(Integer.parseInt(mDMonth),
				Integer.parseInt(mDYear));
		mDayNumber.clear();
		initList(count);
		initWheelView();
	}

	/**
	 * Appends years from 2005 up to mNowYear + 9, days 1 to count, and minutes 0 to 59. Callers
	 * clear mDayNumber first so the day list holds exactly count entries.
	 */
	private void initList(int count) {
		for (int i = 2005; i < mNowYear + 10; i++) {
			mYearNumber.add(i + "");
		}
		for (int i = 1; i < count + 1; i++) {
			mDayNumber.add(i + "");
		}

		for (int i = 0; i < 60; i++) {
			mMinuteNumber.add(i + "");
		}

	}

	private void initWheelView() {
		mYearWheelView.setOffset(1);
		mYearWheelView.setItems(mYearNumber);
		// The year list starts at 2005, so mNowYear - 2005 is the index of the current year.
		mYearWheelView.setSeletion(mNowYear - 2005);
		mYearWheelView
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);
						// Pairs the new year with the last chosen month, so switching between leap
						// and non-leap years while month 2 is chosen changes the day count between
						// 29 and 28.
						int count = getdate(Integer.parseInt(mDMonth),
								Integer.parseInt(item));
						mDayNumber.clear();
						initList(count);
						mDayWheelView.setOffset(1);
						mDayWheelView.setItems(mDayNumber);
						mDayWheelView.invalidate();
						// Saved only after the rebuild, so later month changes measure against
						// this year.
						mDYear = item;
					}
				});

		mMonthWheelView.setOffset(1);
		mMonthWheelView.setItems(Arrays.asList(strMonth));
		mMonthWheelView.setSeletion(mMonth - 1);
		mMonthWheelView
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);
						// Uses the last chosen year with the new month, for example month 4 gives
						// 30 days.
						int count = getdate(Integer.parseInt(item),
								Integer.parseInt(mDYear));
						mDayNumber.clear();
						initList(count);
						mDayWheelView.setOffset(1);
						mDayWheelView.setItems(mDayNumber);
						mDayWheelView.invalidate();
						mDMonth = item;
					}
				});

		mDayWheelView.setOffset(1);
		mDayWheelView.setItems(mDayNumber);
		mDayWheelView.setSeletion(mDay - 1);
		mDayWheelView
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);
					}
				});

		mHoursWheelView.setOffset(1);
		mHoursWheelView.setItems(Arrays.asList(strHours));
		mHoursWheelView.setSeletion(mHour);
		mHoursWheelView
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);
					}
				});

		mMinutesWheelView.setOffset(1);
		mMinutesWheelView.setItems(mMinuteNumber);
		mMinutesWheelView.setSeletion(mMinute);
		mMinutesWheelView
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);
					}
				});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_WHEEL:

				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Closing on pause means returning to the app never shows a stale picker.
		finish();
	}

	@OnClick({ R.id.timeselecte_over, R.id.dialog_body })
	public void onAction(View v) {
		switch (v.getId()) {
		case R.id.dialog_body:
			break;
		case R.id.timeselecte_over:
			if (type == 1) {
				Intent intent = new Intent();
				intent.setAction("com.addprogram");
				if (whichTime == 1) {
					intent.putExtra("which", 1);
				} else if (whichTime == 2) {
					intent.putExtra("which", 2);
				}
				// If parsing throws, millionSeconds stays 0 and the "date" extra becomes "0".
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd HH:mm");
				// Months, days, hours and minutes are zero-padded to match the MM, dd, HH and mm
				// fields.
				String time = mYearWheelView.getSeletedItem() + "."
						+ formatTime(mMonthWheelView.getSeletedItem()) + "."
						+ formatTime(mDayWheelView.getSeletedItem()) + "  "
						+ formatTime(mHoursWheelView.getSeletedItem()) + ":"
						+ formatTime(mMinutesWheelView.getSeletedItem());
				long millionSeconds = 0;
				try {
					Date date = sdf.parse(time);
					millionSeconds = date.getTime();
					Log.i("lc", millionSeconds/1000 + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				intent.putExtra("time", mYearWheelView.getSeletedItem() + "年"
						+ formatTime(mMonthWheelView.getSeletedItem()) + "月"
						+ formatTime(mDayWheelView.getSeletedItem()) + "日  "
						+ formatTime(mHoursWheelView.getSeletedItem()) + ":"
						+ formatTime(mMinutesWheelView.getSeletedItem()));
				// Epoch seconds, taken from the parsed milliseconds divided by 1000.
				intent.putExtra("date", millionSeconds/1000 + "");
				intent.putExtra("tdata", mYearWheelView.getSeletedItem() + "年"
						+ formatTime(mMonthWheelView.getSeletedItem()) + "月"
						+ formatTime(mDayWheelView.getSeletedItem()) + "日  "
						+ formatTime(mHoursWheelView.getSeletedItem()) + ":"
						+ formatTime(mMinutesWheelView.getSeletedItem()));
				sendBroadcast(intent);
				finish();
			} else if (type == 2) {
				// If a wheel returns an empty item, the value captured at creation is used in its
				// place.
				String strYear = mYearWheelView.getSeletedItem().equals("") ? (mNowYear + "")
						: mYearWheelView.getSeletedItem();
				String strMonth = mMonthWheelView.getSeletedItem().equals("") ? (mMonth + "")
						: mMonthWheelView.getSeletedItem();
				String strDay = mDayWheelView.getSeletedItem().equals("") ? (mDay + "")
						: mDayWheelView.getSeletedItem();
				String date = strYear + "." + formatTime(strMonth) + "."
						+ formatTime(strDay);
				try {
					// strTimes holds seven "yyyy.MM.dd" strings from Monday to Sunday, so its
					// first and last entries bound the week. The "date" extra carries both bounds
					// as epoch seconds joined by a comma.
					String[] strTimes = getStringDate(date);
					Intent intent = new Intent();
					intent.setAction("com.query.program");
					intent.putExtra("which", 11);
					intent.putExtra("time", strTimes[0] + " - "
							+ strTimes[strTimes.length - 1]);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					String time1 = strTimes[0];
					String time2 = strTimes[strTimes.length - 1];
					try {
						long millionSeconds1 = sdf.parse(time1).getTime();
						long millionSeconds2 = sdf.parse(time2).getTime();
						intent.putExtra("date", millionSeconds1 / 1000+","+millionSeconds2 / 1000);
						sendBroadcast(intent);
						finish();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the number of days in a month; year is used only for February.
	 */
	public int getdate(int month, int year) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12: {
			return 31;
		}
		case 2: {
			// Gregorian leap rule: 1900 gives 28 days because it is divisible by 100 but not 400,
			// and 2000 gives 29.
			boolean isLeapYear = (year % 4 == 0 && year % 100 != 0)
					|| year % 400 == 0;
			if (isLeapYear) {
				return 29;
			} else {
				return 28;
			}
		}
		// Covers months 4, 6, 9 and 11, and any other value outside 1 to 12.
		default: {
			return 30;
		}
		}
	}

	/**
	 * Pads one-character values, so "7" becomes "07"; longer strings are returned unchanged.
	 */
	private String formatTime(String time) {
		String padded = time;
		if (time.length() == 1) {
			padded = "0" + time;
		}
		return padded;
	}

	/**
	 * Expects "yyyy.MM.dd" and fills a seven-slot week where slot 0 is Monday and slot 6 is
	 * Sunday, stepping one day at a time from the given date.
	 */
	public static String[] getStringDate(String date) throws ParseException {
		String[] strDate = new String[7];
		String year = date.split("\\.")[0];
		String month = date.split("\\.")[1];
		String day = date.split("\\.")[2];
		// DAY_OF_WEEK is 1 for Sunday, so Sunday goes in the last slot and the six earlier slots
		// are filled backwards.
		if (getDayOfWeek(year, month, day) == 1) {
			strDate[6] = date;
			for (int i = 5; i >= 0; i--) {
				strDate[i] = getFormatDateAdd(
						getStrToDate(date, "yyyy.MM.dd"), -1, "yyyy.MM.dd");
				date = strDate[i];
			}
		} else {
			// Monday (2) maps to slot 0. For Wednesday (4), the date goes in slot 2, slots 1 and 0
			// get the two days before it, and slots 3 to 6 get the four days after it.
			strDate[getDayOfWeek(year, month, day) - 2] = date;
			for (int i = getDayOfWeek(year, month, day) - 2 - 1; i >= 0; i--) {
				strDate[i] = getFormatDateAdd(
						getStrToDate(date, "yyyy.MM.dd"), -1, "yyyy.MM.dd");
				date = strDate[i];
			}

			// The backward loop moved date onto the earliest slot, so it is reset to the chosen
			// day before stepping forward.
			date = strDate[getDayOfWeek(year, month, day) - 2];
			for (int i = getDayOfWeek(year, month, day) - 1; i < strDate.length; i++) {
				strDate[i] = getFormatDateAdd(getStrToDate(date, "yyyy.MM.dd"),
						1, "yyyy.MM.dd");
				date = strDate[i];
			}
		}
		return strDate;
	}

	public static int getDayOfWeek(String year, String month, String day) {
		GregorianCalendar calendar = new GregorianCalendar(new Integer(year),
				new Integer(month) - 1, new Integer(day));
		return calendar.get(GregorianCalendar.DAY_OF_WEEK);
	}

	public static String getFormatDateAdd(Date date, int days, String fmt) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Adding to DAY_OF_MONTH carries into the month and year, so -1 applied to the first of a
		// month gives the last day of the month before.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return getFormatDateTime(cal.getTime(), fmt);
	}

	public static String getFormatDateTime(Date date, String fmt) {
		// A new SimpleDateFormat is made on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.format(date);
	}

	public static Date getStrToDate(String str, String fmt)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.parse(str);
	}
}
