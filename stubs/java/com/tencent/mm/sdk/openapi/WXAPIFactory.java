/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): the API it creates logs the page, title, description and scene
 * of each share request and sends nothing. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public void sendReq(SendMessageToWX.Req req) {
				Log.i("WXAPI", "sendReq (not sent, " + appId + "): page=" + req.message.mediaObject.webpageUrl
						+ " title=" + req.message.title + " description=" + req.message.description
						+ " scene=" + req.scene);
			}
		};
	}
}
