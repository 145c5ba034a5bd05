package com.evrolia.haochuanda.base;

import com.lidroid.xutils.exception.HttpException;

/**     
 * http请求的回调处理
 */
public interface HttpCallBack {
	/**
	 * 请求成功时
	 * 
	 * @param res
	 */
	public boolean doSucess(Object res, String code, String url);

	/**
	 * 请求失败时
	 * 
	 * @param error
	 * @param msg
	 */
	public boolean doFailure(HttpException error, String msg, String url);
}
