/* Stand-in for xUtils 2 (com.lidroid.xutils): the form body parameters and the headers of an HttpUtils request. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<Header> headers = new ArrayList<Header>();

	/**
	 * xUtils 2 also has overloads that take a File to upload; this stub takes strings only.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public List<Header> getHeaders() {
		return headers;
	}
}
