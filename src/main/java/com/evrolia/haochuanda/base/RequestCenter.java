/*
 * Builds the query strings or form bodies for each server call and passes them to HttpManager,
 * which sends them and reports to the given HttpCallBack. GET parameters are concatenated as they
 * are, with no URL encoding, and list requests fix the page size at 10 rows. POST calls copy
 * values from a map into body parameters.
 */
package com.evrolia.haochuanda.base;

import com.evrolia.haochuanda.Constant;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求中心,所有的接口方法都在这里
 * 
 */
public class RequestCenter {
	
	
	/**
	 * 获取我的圈子
	 * 
	 * @param customerID
	 * @param page 
	 * @param httpCallBack
	 */
	public static void getMyCircle(String customerID, String page,
			HttpCallBack httpCallBack) {
		// -------------------get请求----------------------------
		String parametersUrl = Constant.MYCIRCLE_URL+"?userID="+customerID+"&page="+page+"&rows=10";
		
		// The whole path with its query goes in methodPath and the second part is empty, so
		// doSucess and doFailure also receive the query in their third argument.
		HttpManager.requestGet(parametersUrl, "", httpCallBack);
	}

	/**
	 * 发现界面列表
	 * 
	 * @param page
	 * @param httpCallBack
	 */
	public static void getdatagridUINew(String channelId, int page,
			HttpCallBack httpCallBack) {
		// -------------------get请求----------------------------
		String url = Constant.DATAGRIDUINEW_URL;
		// For channelId "5" and page 2 this gives ?channelId=5&page=2&rows=10; the callback's
		// third argument is only the base path.
		String pragmaer = "?channelId="+channelId+"&page=" + page + "&rows=10";
		HttpManager.requestGet(url, pragmaer, httpCallBack);
	}

	/**
	 * 发现界面所有分类
	 * 
	 * @param httpCallBack
	 */
	public static void getClassification(HttpCallBack httpCallBack) {
		// -------------------get请求----------------------------
		String url = Constant.CLASSIFICATION_URL;
		String pragmaer = "";
		HttpManager.requestGet(url, pragmaer, httpCallBack);
	}
	
	
	/**
	 * 获取全部分类
	 * 
	 * @param httpCallBack
	 */
	public static void getcombobox(HttpCallBack httpCallBack) {
		// -------------------get请求----------------------------
		String url = Constant.COMBOBOX_URL;
		String pragmaer = "";
		HttpManager.requestGet(url, pragmaer, httpCallBack);
	}

	/**
	 * 获取同乡校友
	 * 
	 * @param data
	 * @param httpCallBack
	 */
	public static void getLocalSchoolMate(HashMap<Object, String> data,
			HttpCallBack httpCallBack) {
		// --------------------------post请求------------------------------
		RequestParams params = new RequestParams();
		// Keys are looked up by their string names, and a missing key yields null for that body
		// parameter.
		params.addBodyParameter("customerID", data.get("customerID"));
		params.addBodyParameter("province", data.get("province"));
		params.addBodyParameter("city", data.get("city"));
		params.addBodyParameter("customerName",
				data.get("customerName"));
		params.addBodyParameter("page", data.get("page"));
		params.addBodyParameter("rows", data.get("rows"));
		HttpManager.requestPost(params, httpCallBack, Constant.SCHOOL_URL);
	}

	/**
	 * 发布帖子
	 * 
	 * @param dataMap
	 * @param hasClass
	 * @param httpCallBack
	 */
	public static void postTopic(Map<String, String> dataMap, boolean hasClass,
			HttpCallBack httpCallBack) {
		// --------------------------post请求------------------------------
		RequestParams params = new RequestParams();
		params.addBodyParameter("topicUserID", dataMap.get("topicUserID"));
		params.addBodyParameter("title", dataMap.get("title"));
		params.addBodyParameter("sessionID", dataMap.get("sessionID"));
		params.addBodyParameter("content", dataMap.get("content"));
		params.addBodyParameter("topicType", dataMap.get("topicType"));
		params.addBodyParameter("topicEssence", dataMap.get("topicEssence"));
		// topicClassify is sent only when hasClass is true; every other field is always added, as
		// null when it is absent from the map.
		if (hasClass) {
			params.addBodyParameter("topicClassify",
					dataMap.get("topicClassify"));
		}
		params.addBodyParameter("topicImg", dataMap.get("topicImg"));
		HttpManager.requestPost(params, httpCallBack, Constant.TOPIC_URL);
	}

}
