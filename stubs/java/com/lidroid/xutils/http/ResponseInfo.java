/* Stand-in for xUtils 2 (com.lidroid.xutils): the answer to an HttpUtils request, its body and its headers. */
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class ResponseInfo<T> {
	public final T result;
	private final Header[] headers;

	public ResponseInfo(Header[] headers, T result) {
		this.headers = headers;
		this.result = result;
	}

	public Header[] getAllHeaders() {
		return headers;
	}
}
