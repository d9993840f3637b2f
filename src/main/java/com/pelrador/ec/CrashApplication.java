/*
 * Application class that, as the process starts, installs the crash handler, starts JPush with
 * debug logging, builds the shared JSON helper, points the default API client at the app server,
 * sets up the logger and the global image loader, and last requests the message-type list to cache
 * it. getApplication and getBitmapUtils read the static instance, so they are only usable once
 * onCreate has begun.
 */
package com.pelrador.ec;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.pelrador.client.ApiException;
import com.pelrador.client.Configuration;
import com.pelrador.client.JSON;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonDataResponse;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.listener.TestReceiver;
import com.pelrador.manager.CacheManger;
import com.pelrador.model.MessageType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.AndroidLogTool;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;

@EApplication
public class CrashApplication extends Application {
	/**
	 * Null until onCreate assigns it; because the field is named JSON it hides the imported class
	 * here, which is why its type and constructor are written fully qualified.
	 */
	public static com.pelrador.client.JSON JSON;
	/**
	 * getApplication returns null until onCreate sets this.
	 */
	private static CrashApplication application;

	public static String[] array;
	public static int currentIMGPosition, arrayCount;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so static helpers called during or after start-up can see
		// the instance.
		application = this;
		CustomCrashHandler mCustomCrashHandler = CustomCrashHandler
				.getInstance();
		mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		JSON = new com.pelrador.client.JSON(Configuration.getDefaultApiClient());
		Configuration.getDefaultApiClient().setBasePath("http://appserver.example/index.php/Api");
		Logger.init("MUGUO").methodCount(3).hideThreadInfo()
				.logLevel(LogLevel.FULL).methodOffset(2)
				.logTool(new AndroidLogTool());
		initImageLoader(this);

		// Runs last, after JSON and the client's base path are set, because it deserializes with
		// JSON.
		cacheMessagesType();
	}

	@Background
	public void cacheMessagesType() {
		MessageApi api = new MessageApi();
		try {
			CommonDataResponse resp = api.messagetype(new CommonParameter());
			if (resp.getCode() == 200) {
				// The anonymous TypeToken subclass keeps the full List<MessageType> type, which
				// erasure would otherwise drop.
				Type listType = new TypeToken<List<MessageType>>() {
				}.getType();
				List<MessageType> types = JSON.deserialize(resp.getData(),
						listType);
				CacheManger.getInstance().cache("MESSAGE_TYPES", types);
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	public static CrashApplication getApplication() {
		return application;
	}

	/**
	 * Builds a new BitmapUtils on every call, using the loading drawable both while loading and on
	 * failure, with decoded bitmaps capped at the screen size.
	 */
	public static BitmapUtils getBitmapUtils() {
		BitmapUtils bitmapUtils = new BitmapUtils(application);
		bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(application));
		return bitmapUtils;
	}

	/**
	 * 用于发送统计信息
	 */
	public void sendCountHttp() {
		// Schedules a one-shot broadcast to TestReceiver for the current time, so it fires at
		// once; RTC_WAKEUP wakes the device if it is asleep.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(this, TestReceiver.class);
		intentAlarm.setAction("com.muguo.alarm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intentAlarm, 0);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				pendingIntent);
	}

	/**
	 * Images are cached in memory and on disk by default, with MD5-named disk files and a 50 MB
	 * (52,428,800 bytes) disk limit; threads run at NORM_PRIORITY - 2 = 3, one decoded size per
	 * image stays in memory, and LIFO loads the newest request first.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.defaultDisplayImageOptions(defaultOptions);
		config.writeDebugLogs(); // Remove for release app
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
}
