/*
 * Wrapper over one xUtils HttpUtils that runs GET or POST requests and reports to an IHttpNet
 * listener, tagging each callback with the caller's type number and, for results, the method name.
 * The constructor sets a 5-second timeout and no retries, and when caching is off cuts cache
 * expiry to 1 ms and cache size to 0. Each request first goes through isNetConn; the anonymous
 * callbacks forward through private helpers that drop everything when no listener was given.
 */
package com.pelrador.listener;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelrador.BaseApplication;

public class HttpNet {
	// --------加载网络------------
	// getNetData①网络请求地址
	// ②网络请求全局参数
	// ③方法标志（成功后调用）
	// ④标记
	// ⑤是否可缓存

	private IHttpNet mHttpNet;

	/**
	 * getNetData receives the raw response body, getLoading byte progress, getError a message
	 * ready to show; type echoes the number the caller passed.
	 */
	public interface IHttpNet {
		void getNetData(String result, int type, String method);

		void getLoading(long total, long current, boolean isUploading,
				int type);

		void getError(String msg, int type);

	}

	private HttpUtils httpUtils = new HttpUtils();

	/**
	 * 网络访问构造方法
	 * 
	 * @param http
	 */
	public HttpNet(IHttpNet http, boolean iscache) {
		super();
		this.mHttpNet = http;
		// 设置连接超时时间
		httpUtils.configTimeout(5000);
		// 设置失败重连次数
		httpUtils.configRequestRetryCount(0);
		// With caching off, responses expire after 1 ms in a zero-size cache, so stored copies are
		// effectively never reused.
		if (!iscache) {
			// 设置缓存时间
			httpUtils.configCurrentHttpCacheExpiry(1l);
			// 修改默认缓存的过期时间
			httpUtils.configDefaultHttpCacheExpiry(1l);
			// 设置默认缓存的大小
			httpUtils.configHttpCacheSize(0);

		}
	}

	/**
	 * 网络加载get
	 * 
	 * @param context
	 * @param host
	 *            访问地址
	 * @param method
	 *            方法名称
	 * @param type
	 *            方法标志
	 */
	public void getNetData(Context context, String host, final String method,
			final int type) {
		if (isNetConn(context, type)) {
			httpUtils.send(HttpRequest.HttpMethod.GET, host, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// Every failure, whatever the HttpException, is reported as the method name
					// followed by a timeout message.
					getError(method + "超时！", type);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					getNetData(responseInfo.result, type, method);
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					getLoading(total, current, isUploading, type);
				}
			});
		}
	}

	/**
	 * 网络加载post
	 * 
	 * @param httpNet
	 * @param iscache
	 *            是否需要缓存
	 * @param context
	 * @param host
	 *            访问地址
	 * @param requestParams
	 *            请求参数
	 * @param method
	 *            方法名称
	 * @param type
	 *            方法标志
	 */
	public void getNetData(IHttpNet httpNet, boolean iscache, Context context,
			String host, RequestParams requestParams, final String method,
			final int type) {
		if (isNetConn(context, type)) {
			httpUtils.send(HttpRequest.HttpMethod.POST, host, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							getError(method + "超时！", type);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							getNetData(responseInfo.result, type, method);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							getLoading(total, current, isUploading, type);
						}
					});
		}
	}

	/**
	 * When BaseApplication.isNet returns true and a listener exists, the listener gets the
	 * network-unavailable message and the request is skipped; with no listener it goes ahead. When
	 * isNet returns false, the static sHttpCache is cleared, which affects every HttpUtils user,
	 * and the request goes ahead.
	 */
	private boolean isNetConn(Context context, int type) {
		// 判断网络连接情况
		if (BaseApplication.GetInstance().isNet(context)) {
			if (mHttpNet != null) {
				mHttpNet.getError("亲,当前网络不可用哦!", type);
				return false;
			}
		} else {
			// 设置清除缓存
			HttpUtils.sHttpCache.clear();
		}
		return true;
	}

	// 加载网络成功后回调的方法
	private void getNetData(String result, int type, String method) {
		// With a null listener, results, progress and errors are silently dropped.
		if (mHttpNet != null)
			mHttpNet.getNetData(result, type, method);
	}

	private void getLoading(long total, long current, boolean isUploading,
			int type) {
		if (mHttpNet != null)
			mHttpNet.getLoading(total, current, isUploading, type);
	}

	private void getError(String msg, int type) {
		if (mHttpNet != null)
			mHttpNet.getError(msg, type);
	}
}
