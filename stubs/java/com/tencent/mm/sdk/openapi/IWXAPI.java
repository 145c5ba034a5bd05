/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): sharing needs the WeChat app, so the API only logs what it is asked to send. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	void sendReq(SendMessageToWX.Req req);
}
