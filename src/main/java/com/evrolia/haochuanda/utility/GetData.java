/*
 * Declares a single no-argument method, initData, for implementing classes to provide.
 */
package com.evrolia.haochuanda.utility;

public interface GetData {
	
	public void initData();

}
