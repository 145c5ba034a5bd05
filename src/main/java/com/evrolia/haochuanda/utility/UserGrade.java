/*
 * Checks a customer's status by fetching it from a server and caching it in the "PD" preferences.
 * getCustIdentity sends the request on a new thread, then a handler on the calling thread runs
 * parseJson to put the "obj" field into the static custIdentity and writes that under
 * "custIdentity". isComplete and isIdentify start such a fetch and then compare the stored string
 * with fixed codes, while the two dialog builders open the activities reached from that status.
 */
package com.evrolia.haochuanda.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.evrolia.haochuanda.activity.IdentityActivity;
import com.evrolia.haochuanda.activity.UserInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGrade {
	/**
	 * Shared by parseJson, the fetch handler and both checks; the handler stores whatever
	 * parseJson last set here.
	 */
	private static String custIdentity;

	public static boolean isComplete(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PD",
				Context.MODE_PRIVATE);
		String CustomerID = sp.getString("customerID", "");
		UserGrade.getCustIdentity(CustomerID,context);
		// The fetch started above finishes later on another thread, so this read sees the
		// preference as it stood before that reply, or the empty default if none was stored.
		sp = context.getSharedPreferences("PD", Context.MODE_PRIVATE);
		custIdentity = sp.getString("custIdentity", "");
		// Only an exact "00" gives true; an empty or missing value gives false.
		if ("00".equals(custIdentity)) {
			return true;
		}else{
			return false;
		}
	}

	public static boolean isIdentify(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PD",
				Context.MODE_PRIVATE);
		String CustomerID = sp.getString("customerID", "");
		UserGrade.getCustIdentity(CustomerID,context);
		sp = context.getSharedPreferences("PD", Context.MODE_PRIVATE);
		custIdentity = sp.getString("custIdentity", "");
		if ("03".equals(custIdentity)) {
			return true;
		}else{
			return false;
		}
	}

	public static void createCompleteDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您尚未完善信息(若已完善信息，请等待管理员审核)，请完善信息后继续浏览");
		builder.setPositiveButton("完善信息", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens UserInfoActivity from the given context; the cancel button only closes the
				// dialog.
				Intent intent = new Intent(context, UserInfoActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	public static void createIdentifyDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您尚未认证信息(若已申请认证，请等待管理员审核)，请认证后继续浏览");
		builder.setPositiveButton("认证信息", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, IdentityActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
	
	public static void getCustIdentity(String customerID, final Context context) {
		final String uri = "http://service.example/customerAction!justifyIdentifyUI.action?customerID="
				+ customerID;
		// A Handler built with no Looper binds to the calling thread, so this method must be
		// called on a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = (String) msg.obj;
				try {
					parseJson(result);
					SharedPreferences sp =context.getSharedPreferences("PD", Context.MODE_PRIVATE);
					SharedPreferences.Editor spEd = sp.edit();
					spEd.putString("custIdentity", custIdentity);
					spEd.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		// The request runs off the calling thread, and its string result reaches the handler as
		// msg.obj with what 0.
		new Thread() {
			public void run() {
				String result = HttpUtil.queryStringForPost(uri);
				handler.sendMessage(handler.obtainMessage(0, result));
			};
		}.start();
	}

	/**
	 * Throws JSONException when the text is not a JSON object or has no "obj" key, and otherwise
	 * overwrites the shared custIdentity.
	 */
	public static void parseJson(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		custIdentity = jsonObject.getString("obj");
	}

}
