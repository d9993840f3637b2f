/*
 * Rings the default phone ringtone in a loop, posts a notification and reschedules itself through
 * AlarmManager. A broadcast with the action "com.cancle.sound" stops and releases the shared
 * static player. Any other broadcast starts the ring, shows the title extra, and, while end_time
 * has not passed, re-registers the same extras under the pid, with an interval chosen by f.
 * Dismissing the notification fires that cancel action back at this receiver. The Cha helpers give
 * an interval as the next occurrence minus the start, in milliseconds.
 */
package com.pelrador.listener;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.pelrador.ui.activity.LoginActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import muguo.mygrowth.R;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Set only in onReceive, just before setAlarm uses it, so setAlarm must not run before
	 * onReceive has filled it.
	 */
	AlarmManager am;
	// Static, so the cancel broadcast (delivered to a new instance) reaches the player that rings.
	static MediaPlayer mMediaPlayer;

	public void onReceive(Context context, Intent intent) {
		if ("com.cancle.sound".equals(intent.getAction())) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} else {
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			startAlarm(context);
			// The extras "f", "start_time", "end_time" and "pid" are numeric strings, so a missing
			// or non-numeric value makes the parse throw a NumberFormatException and ends the
			// broadcast.
			int f = Integer.parseInt(intent.getStringExtra("f"));
			String start_time = intent.getStringExtra("start_time");
			String end_time = intent.getStringExtra("end_time");
			String title = intent.getStringExtra("title");
			String pid = intent.getStringExtra("pid");
			showNotif(context, title);
			// end_time is in seconds and is scaled to milliseconds here, so 100 becomes 100000.
			// Once the current time is past it, no next alarm is set.
			if (System.currentTimeMillis() <= Long.parseLong(end_time) * 1000) {
				setAlarm(pid, f + "", start_time, title, end_time, context);
			}
		}
	}

	private void setAlarm(String PID, String f, String START_TIME,
			String TITLE, String END_TIME, Context ctx) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("title", TITLE);
		intent.putExtra("end_time", END_TIME);
		intent.putExtra("pid", PID);
		intent.putExtra("f", f);
		intent.putExtra("start_time", START_TIME);
		// The pid is the request code, so each pid keeps its own PendingIntent. With flags 0, a
		// matching PendingIntent that already exists is reused and keeps the extras it was first
		// built with.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				Integer.parseInt(PID), intent, 0);

		if (Integer.parseInt(f) == 1) {
			// 单次提醒，不再设置
		} else if (Integer.parseInt(f) == 2) {
			// For f of 2 this is a one-shot alarm 86400000 ms from now. Its delivery comes back
			// through onReceive, which sets the next one, so the chain runs daily until end_time.
			am.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 24 * 60 * 60 * 1000,
					pendingIntent);
		} else if (Integer.parseInt(f) == 3) {
			// The start time of day is read back as HH:mm, so seconds are dropped. A start at
			// 08:30:45 gives a next time of 08:30:00 seven days later, an interval of 604755000
			// ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					Long.parseLong(START_TIME) * 1000, wednesdayCha(START_TIME),
					pendingIntent);
		} else if (Integer.parseInt(f) == 4) {
			// The interval is worked out once, from the month after the start. A start on the 10th
			// of a 30-day month repeats every 2592000000 ms. On the 31st, the lenient Calendar
			// rolls the missing day into the month after.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					Long.parseLong(START_TIME) * 1000, mounthCha(START_TIME),
					pendingIntent);
		} else if (Integer.parseInt(f) == 5) {
			// The interval is fixed as the length of the year that follows the start, 365 or 366
			// days.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					Long.parseLong(START_TIME) * 1000, yearCha(START_TIME),
					pendingIntent);
		} else {
			// Any other value of f, f = 1 aside, cancels the alarm registered under this pid.
			am.cancel(pendingIntent);
		}
	}

	/**
	 * Returns 0 when the string does not parse, and a Cha helper then yields a negative interval.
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
	 * Converts epoch seconds to the local time of day, dropping the seconds.
	 */
	private String getHHMM(String time) {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		Date date = new Date(Long.parseLong(time) * 1000);
		return sf.format(date);
	}

	private long DayCha(String START_TIME) {
		return getNextDayTime(getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;
	}

	private long getNextDayTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		// Only the date of cd1 is formatted, so the time fields it keeps from getInstance do not
		// count. A day past the month's end rolls into the next month.
		cd1.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
				cd.get(Calendar.DAY_OF_MONTH) + 1);
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);
	}

	private long yearCha(String START_TIME) {
		return getNextYearTime(getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;
	}

	private long getNextYearTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		cd1.set(cd.get(Calendar.YEAR) + 1, cd.get(Calendar.MONTH),
				cd.get(Calendar.DATE));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);
	}

	private long mounthCha(String START_TIME) {
		return getNextMounthTime(getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;
	}

	private long getNextMounthTime(String hhmm, long mm) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1 = Calendar.getInstance();
		cd1.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1,
				cd.get(Calendar.DATE));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(cd1.getTime()) + " " + hhmm;
		return hmToDate(date);
	}

	private long wednesdayCha(String START_TIME) {
		return getHMTime(getHHMM(START_TIME),
				Long.parseLong(START_TIME) * 1000)
				- Long.parseLong(START_TIME) * 1000;
	}

	public long getHMTime(String hhmm, long mm) {
		String d = getNextWednesday(mm) + " " + hhmm;
		return hmToDate(d);
	}

	public String getNextWednesday(long mm) {
		// getMondayPlus gives 7 for every day of the week, so this date is always seven days after
		// mm.
		int mondayPlus = this.getMondayPlus(mm);
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTimeInMillis(mm);
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(monday);
	}

	private int getMondayPlus(long mm) {
		int mondayPlus = 0;
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(mm);
		cd.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
				cd.get(Calendar.DATE));
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) {
			mondayPlus = 7;
		} else if (dayOfWeek == 2) {
			mondayPlus = 7;
		} else if (dayOfWeek == 3) {
			mondayPlus = 7;
		} else if (dayOfWeek == 4) {
			mondayPlus = 7;
		} else if (dayOfWeek == 5) {
			mondayPlus = 7;
		} else if (dayOfWeek == 6) {
			mondayPlus = 7;
		} else if (dayOfWeek == 7) {
			mondayPlus = 7;
		}
		return mondayPlus;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void showNotif(Context ctx, String title) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(ns);
		int icon = R.drawable.default_mygorwth;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = ctx.getApplicationContext();
		CharSequence contentTitle = "木果";
		CharSequence contentText = title;
		// Tapping the notification opens LoginActivity.
		Intent notificationIntent = new Intent(ctx, LoginActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, 0);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// This action is what onReceive's first branch matches, so swiping the notification away
		// stops the looping ring.
		Intent i = new Intent(context, AlarmReceiver.class);
		i.setAction("com.cancle.sound");
		Notification noti = new Notification.Builder(context)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent)
				.setDeleteIntent(PendingIntent.getBroadcast(context, 0, i, 0))
				.build();
		// The id is fixed at 1, so each new alarm replaces the notification that is still showing.
		mNotificationManager.notify(1, noti);
	}

	private void startAlarm(Context ctx) {
		// A ring still going from an earlier alarm is released before the new one starts.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// create hands back a player that is already prepared. The exceptions from prepare are
		// caught and printed, and start runs either way.
		mMediaPlayer = MediaPlayer.create(ctx, getSystemDefultRingtoneUri(ctx));
		mMediaPlayer.setLooping(true);
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
	}

	/**
	 * Uses the phone's default ringtone setting, TYPE_RINGTONE, for the alarm sound.
	 */
	private Uri getSystemDefultRingtoneUri(Context ctx) {
		return RingtoneManager
				.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
	}
}
