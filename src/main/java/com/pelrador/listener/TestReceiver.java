/*
 * Rings program reminders from AlarmManager broadcasts. An alarm broadcast carries a program id;
 * the program is loaded from DBOPAdapter, and if its start time (epoch seconds) has not passed and
 * reminding is on, a notification is posted and PlayService is restarted. Dismissing that
 * notification sends the cancel action back to this receiver, which stops PlayService. setAlarm
 * schedules the repeating broadcasts, with the interval computed as the gap between the start time
 * and the same HH:mm on the next day, week, month or year. It uses the am field, which is only
 * assigned in the alarm branch of onReceive, so that branch must run first on the same instance.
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
import android.util.Log;

import com.pelrador.bean.ProgramBean;
import com.pelrador.db.DBOPAdapter;
import com.pelrador.ui.activity.LoginActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import muguo.mygrowth.R;

public class TestReceiver extends BroadcastReceiver {
	MediaPlayer mMediaPlayer;
	/**
	 * Set from the system service on each alarm broadcast; setAlarm relies on it being non-null.
	 */
	AlarmManager am;

	public TestReceiver() {
	}

	/**
	 * "com.cancle.sound" stops PlayService. "com.muguo.alarm" shows a notification and rings when the
	 * stored program's start time is not yet past and its remind flag is not "0".
	 */
	public void onReceive(Context context, Intent in) {
		if (in.getAction() != null) {
			if (in.getAction().equals("com.cancle.sound")) {
				Intent i = new Intent(context, PlayService.class);
				context.stopService(i);
			} else if (in.getAction().equals("com.muguo.alarm")) {
				am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			    // A missing or non-numeric "f" extra throws here, outside the try block below.
			    int f = Integer.parseInt(in.getStringExtra("f"));
			    String start_time = in.getStringExtra("start_time");
			    String end_time = in.getStringExtra("end_time");
				String title = in.getStringExtra("title");
				String pid = in.getStringExtra("pid");
				try {
					ProgramBean program = DBOPAdapter.getInstance(context).queryOneProGram(pid);
					if(program!=null){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						long time = Long.parseLong(program.getStart_time())*1000;
						Date curDate = new Date(time);
						// Compares whole epoch seconds and parses both through int, so the values
						// must fit in an int. With now 1000 and a start time of 1060 the reminder
						// fires; with a start time of 940 nothing happens.
						if(Integer.parseInt(System.currentTimeMillis()/1000+"")<=Integer.parseInt(program.getStart_time())){
							Log.i("lc", "当前分钟："+Integer.parseInt(System.currentTimeMillis()/1000+"")+"---闹铃分钟："+Integer.parseInt(program.getStart_time()));
							// A remind flag of "0" suppresses the notification and the ring.
							if(!program.getIsremind().equals("0")){//未取消
								System.out.println("闹铃时间："+program.getStart_time());
								showNotif(context, title);
								startAlarm(context);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Cancels any existing alarm with the same PID request code, then schedules a repeating alarm
	 * according to f, first at START_TIME (seconds).
	 */
	private void setAlarm(String PID,String f,String START_TIME,String TITLE,String END_TIME,Context ctx){
		Intent intent = new Intent(ctx, TestReceiver.class);
		intent.putExtra("title", TITLE);
		intent.putExtra("end_time", END_TIME);
		intent.putExtra("pid", PID);
		intent.putExtra("f", f);
		intent.putExtra("start_time", START_TIME);
		// Using the numeric pid as request code gives each program its own PendingIntent, so
		// cancel removes only that program's earlier alarm before it is rescheduled.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, Integer.parseInt(PID), intent, 0);
		am.cancel(sender);
		// f codes: 2 daily, 3 weekly, 4 monthly, 5 yearly. Any other value leaves the alarm
		// cancelled and schedules nothing.
		if(Integer.parseInt(f)==2){//每天执行
			// The interval is computed once from the first occurrence and then stays fixed for
			// every repeat.
			am.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(START_TIME)*1000, DayCha(START_TIME), sender);
		}else if(Integer.parseInt(f)==3){//每周
			am.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(START_TIME)*1000, wednesdayCha(START_TIME), sender);
		}else if(Integer.parseInt(f)==4){//每月
			am.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(START_TIME)*1000, mounthCha(START_TIME), sender);
		}else if(Integer.parseInt(f)==5){//每年
			am.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(START_TIME)*1000, yearCha(START_TIME), sender);
		}
	}
	/**
	 * Parses local "yyyy-MM-dd HH:mm" to epoch milliseconds, returning 0 if parsing fails.
	 */
	private long hmToDate(String d) {
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long t=0;
		try {
			t = sf.parse(d).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * Formats epoch seconds as local HH:mm, dropping the seconds.
	 */
	private String getHHMM(String time){
		SimpleDateFormat sf=new SimpleDateFormat("HH:mm");
		Date date=new Date(Long.parseLong(time)*1000);
		return sf.format(date);
	}
	
	/**
	 * Because getHHMM drops seconds, a start at 08:30:15 gives a next-day target of 08:30:00. The
	 * interval is then 86,385,000 ms instead of 86,400,000.
	 */
	private long DayCha(String START_TIME){
		return getNextDayTime(getHHMM(START_TIME),Long.parseLong(START_TIME)*1000)-Long.parseLong(START_TIME)*1000;
	}
	private long getNextDayTime(String hhmm,long mm){
		Calendar cd=Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1=Calendar.getInstance();
		// Calendar is lenient by default, so day-of-month plus one past month end rolls into day 1
		// of the following month.
		cd1.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH)+1);
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		String date=sf.format(cd1.getTime())+" "+hhmm;
		return hmToDate(date);
	}
	private long yearCha(String START_TIME){
		return getNextYearTime(getHHMM(START_TIME),Long.parseLong(START_TIME)*1000)-Long.parseLong(START_TIME)*1000;
	}
	private long getNextYearTime(String hhmm,long mm){
		Calendar cd=Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1=Calendar.getInstance();
		// A start on day 29 of February rolls forward to day 1 of March in a non-leap following
		// year.
		cd1.set(cd.get(Calendar.YEAR)+1, cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		String date=sf.format(cd1.getTime())+" "+hhmm;
		return hmToDate(date);
	}
	private long mounthCha(String START_TIME){
		return getNextMounthTime(getHHMM(START_TIME),Long.parseLong(START_TIME)*1000)-Long.parseLong(START_TIME)*1000;
	}
	private long getNextMounthTime(String hhmm,long mm){
		Calendar cd=Calendar.getInstance();
		cd.setTimeInMillis(mm);
		Calendar cd1=Calendar.getInstance();
		// A start on day 31 whose following month has 30 days rolls to day 1 of the month after
		// that, lengthening the interval.
		cd1.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH)+1, cd.get(Calendar.DAY_OF_MONTH));
		// The date alone: hmToDate reads "yyyy-MM-dd HH:mm" with the time added below.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		String date=sf.format(cd1.getTime())+" "+hhmm;
		return hmToDate(date);
	}
	private long wednesdayCha(String START_TIME){
		return getHMTime(getHHMM(START_TIME),Long.parseLong(START_TIME)*1000)-Long.parseLong(START_TIME)*1000;
	}
	/**
	 * Combines the date one week on with the original HH:mm, then subtracts nothing; wednesdayCha
	 * takes the difference.
	 */
	public long getHMTime(String hhmm,long mm){
		String d=getNextWednesday(mm)+" "+hhmm;
		return hmToDate(d);
	}
	/**
	 * The date one week after mm, as "yyyy-MM-dd", the date part that hmToDate reads.
	 */
	public String getNextWednesday(long mm){
		int mondayPlus = this.getMondayPlus(mm);
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTimeInMillis(mm);
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(monday);
	}
	/**
	 * Returns 7 for every day of the week, so the weekly target is always exactly seven days
	 * later.
	 */
	private int getMondayPlus(long mm) {
		Calendar cd=Calendar.getInstance();
		cd.setTimeInMillis(mm);
		cd.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		int re=0;
		if(dayOfWeek==Calendar.SUNDAY){
			re=7;
		}else if(dayOfWeek==Calendar.MONDAY){
			re=7;
		}else if(dayOfWeek==Calendar.TUESDAY){
			re=7;
		}else if(dayOfWeek==Calendar.WEDNESDAY){
			re=7;
		}else if(dayOfWeek==Calendar.THURSDAY){
			re=7;
		}else if(dayOfWeek==Calendar.FRIDAY){
			re=7;
		}else if(dayOfWeek==Calendar.SATURDAY){
			re=7;
		}
		return re;
	}


	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotif(Context context,String title){
		String ns = Context.NOTIFICATION_SERVICE; 

		 // Notification id 1 is reused, so each new reminder replaces the previous one on screen.
		 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns); 

		 int icon = R.drawable.default_mygorwth; 

		 CharSequence tickerText = title; 

		 long when = System.currentTimeMillis(); 

		 @SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, tickerText, when); 

		 Context appContext = context.getApplicationContext(); 
		 CharSequence contentTitle = "木果"; 
		 CharSequence contentText = title; 
		 Intent notificationIntent = new Intent(context, LoginActivity.class); 
		 // A tap opens LoginActivity (which stops the ring); dismissing it stops the ring here.
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0); 
		 // Explicit broadcast back to this receiver with the action handled in onReceive as the
		 // stop-sound request.
		 Intent cancel = new Intent(appContext, TestReceiver.class);
		 cancel.setAction("com.cancle.sound");
		 Notification noti = new Notification.Builder(appContext)
				 .setContentTitle(contentTitle)
				 .setContentText(contentText)
		          .setSmallIcon(R.drawable.ic_launcher)
		          .setContentIntent(contentIntent)
		          .setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, cancel, 0))
		          .build();
		 mNotificationManager.notify(1, noti); 
	 }
	/**
	 * 开启闹铃服务
	 * @param ctx
	 */
	private void startAlarm(Context ctx) {
		// Stopping before starting means an already running PlayService is stopped and then
		// started again with this intent.
		Intent i = new Intent(ctx, PlayService.class);
		i.setAction("com.alarm.play");
		ctx.stopService(i);
		ctx.startService(i);
	}
	
	
	/**
	 * Returns the user's current default ringtone URI, not the notification or alarm sound.
	 */
	private Uri getSystemDefultRingtoneUri(Context ctx) {
		return RingtoneManager.getActualDefaultRingtoneUri(ctx,
				RingtoneManager.TYPE_RINGTONE);
	}
}
