/*
 * Sends GET and POST requests through xUtils HttpUtils to one fixed server address, checking
 * connectivity first and reporting the outcome to an HttpCallBack. A response body goes through
 * JsonUtil.parseJson before doSucess, and a failure reaches doFailure with the xUtils error and
 * message. POST requests share a static cookie: a Set-Cookie header from a POST response is kept
 * and sent with later POSTs. The static context is set only by the constructor, so an instance
 * must be built before either request method runs.
 */
package com.evrolia.haochuanda.base;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrolia.haochuanda.DemoApplication;

import org.apache.http.Header;

/**
 * 
 * 网络请求统一封装类,请求统一走这里
 * 
 * 
 */
public class HttpManager {
	private static final String TAG = "httpsLog";// log tag
	private static HttpUtils httpUtils;
	private static Context context; // 上下文对象

	/**
	 * Last Set-Cookie value seen in a POST response; when several such headers arrive, the last
	 * one wins. GET requests neither send nor update it.
	 */
	public static String Cookie = null;

	

	private static String wybbtoken = "";
	
	

	public HttpManager() {
		context = DemoApplication.getContext();

	}

	// =================================请求封装（get post）

	/**
	 * post请求
	 * 
	 * @param requestParams
	 * @param callBack
	 * @param url
	 */
	public static void requestPost(final RequestParams requestParams,
			final HttpCallBack callBack, final String url) {
		// When offline the method returns without sending, so neither callback runs.
		if (!NetUtils.isOnline(context)) {
			T.show(context, "请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}

		// 服务器地址.
		final String requestUrl = ("http://server.example" + url).trim();

		// 打印请求日志
		L.v(TAG, "url = " + requestUrl + "\n ");

		httpUtils = new HttpUtils();
		if(Cookie!=null){
			requestParams.addHeader("Cookie", Cookie);
		}
		
		RequestCallBack<String> ajaxCallBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;
				Header[] headers = responseInfo.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					
					Header header=headers[i];
					if(header.getName().equals("Set-Cookie")){
						Cookie=header.getValue();
					}
				}
				
				L.v(TAG, result);
				// The boolean the callback returns is not used, and the third argument is the path
				// as passed in, not the full address.
				callBack.doSucess(JsonUtil.parseJson(result), "", url);
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error,
					String msg) {
				L.e(TAG, "error Code = " + error.getExceptionCode() + "error msg= "
						+ msg);
				callBack.doFailure(error, msg, url);
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, requestParams, ajaxCallBack);
	}

	/**
	 * get请求
	 * 
	 * @param methodPath
	 * @param pragmaer
	 * @param callBack
	 */
	public static void requestGet(final String methodPath,
			final String pragmaer, final HttpCallBack callBack) {

		if (!NetUtils.isOnline(context)) {
			T.show(context, "请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}
		String url = "http://server.example" + methodPath + pragmaer;
		// 打印请求日志
		L.v(TAG, "url = " + url + "\n ");

		// GET reuses one lazily created HttpUtils, whereas each POST builds a new one and stores
		// it in the same field.
		if (httpUtils == null)
			httpUtils = new HttpUtils();
		// 发送请求
		RequestCallBack<String> ajaxCallBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				L.v(TAG, "result = " + result);
				callBack.doSucess(JsonUtil.parseJson(result), "", methodPath);

			}

			@Override
			public void onFailure(
					com.lidroid.xutils.exception.HttpException error, String msg) {

				L.e(TAG, "error Code = " + error.getExceptionCode()
						+ "error msg= " + msg);
				callBack.doFailure(error, msg, methodPath);
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.GET, url, null, ajaxCallBack);

	}
}
