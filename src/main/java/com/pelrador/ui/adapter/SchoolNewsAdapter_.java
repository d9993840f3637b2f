package com.pelrador.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.Message;

import org.androidannotations.api.BackgroundExecutor;

public final class SchoolNewsAdapter_ extends SchoolNewsAdapter {
	private Context context_;
	private Handler handler_ = new Handler(Looper.getMainLooper());

	private SchoolNewsAdapter_(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	public static SchoolNewsAdapter_ getInstance_(Context context) {
		return new SchoolNewsAdapter_(context);
	}

	private void init_() {
		ctx = context_;
		init();
	}

	/**
	 * Swaps the context and runs init again, which rebuilds bitmapUtils and sharedPreferences with
	 * the new context.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void deleteResult(final Message bean,
			final CommonResponse commonResponse) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				SchoolNewsAdapter_.super.deleteResult(bean, commonResponse);
			}
		});
	}

	@Override
	public void deleteMessage(final Message bean) {
		// An empty id and zero delay queue the task for immediate execution without serial
		// grouping.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SchoolNewsAdapter_.super.deleteMessage(bean);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
