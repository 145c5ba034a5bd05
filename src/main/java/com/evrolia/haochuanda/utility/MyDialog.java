/*
 * Shows a non-cancelable progress dialog and dismisses it on request, or from its handler, which
 * also toasts a message when it receives what 1.
 */
package com.evrolia.haochuanda.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evrolia.haochuanda.R;

public class MyDialog {
	
	private Context context;
	
	private Dialog dialog;
	
	public MyDialog(Context context) {
		super();
		this.context = context;
	}
	
	public void show(){
		// Each call builds a fresh dialog, and dismiss clears the reference so a repeated dismiss
		// does nothing.
		dialog = new Dialog(context,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Created along with the object, so it binds to the Looper of the thread that constructed this
	 * MyDialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "访问超时", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	

}
