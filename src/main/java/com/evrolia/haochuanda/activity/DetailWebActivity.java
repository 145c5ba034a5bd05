package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utils.FileUtil;
import com.evrolia.haochuanda.widget.ActionSheetDialog;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class DetailWebActivity extends Activity {
	/**
	 * Set by ViewUtils.inject in onCreate and null before that call.
	 */
	@ViewInject(R.id.detail_web)
	private WebView detail_web;
	@ViewInject(R.id.postingdetails_title)
	private TextView postingdetails_title;

	private String weburl, tplContent, imgtype;
	private File tempFile;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String PHOTO_FILE_NAME = "canera_img.jpg";
	/**
	 * Item 1 calls wechatShare(0), a chat session; item 2 calls wechatShare(1), the timeline.
	 */
	public static final String[] ITEMSELECT = { "分享给微信好友", "分享到微信朋友圈" };
	public static final String[] ITEMSELECT1 = { "相册选取照片", "相机拍摄照片" };
	private final String APP_ID = Constant.APP_ID;
	private IWXAPI api;
	/**
	 * url and description stay empty unless tplContent is "3"; wechatShare sends whatever they
	 * hold.
	 */
	private String url = "", title = "中国好川大——四川大学全球校友联谊互动平台", description = "";
	/**
	 * Share result set by WxReceiver and passed to the page by sendInfoToJs().
	 */
	private boolean flag = false;
	/**
	 * Only one of the two callbacks is set per chooser request: the array form by
	 * onShowFileChooser, the single form by the openFileChooser overloads. onActivityResult
	 * answers it and then clears it.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_web);
		ViewUtils.inject(this);
		// getExtras() is dereferenced directly, so the activity must be started with these extras.
		weburl = getIntent().getExtras().getString("webViewUrl");
		postingdetails_title.setText(getIntent().getExtras().getString("title"));
		tplContent = getIntent().getExtras().getString("tplContent");
		if ("3".equals(tplContent)) {
			description = "来吧，川大的兄弟姐妹，我们一直在等你，在这里，和同窗叙旧；在这里，和同行交流；在这里，和同城烫烫火锅……这是忠于咱们校友心窝里的情怀！";
			url = weburl;
			setWebView();
		} else {
			initWebView();
		}
		api = WXAPIFactory.createWXAPI(this.getApplicationContext(), APP_ID,
				true);
	}

	public void initWebView() {
		// Here the URL is loaded before the settings below are applied.
		detail_web.loadUrl(weburl);
		WebSettings webSettings = detail_web.getSettings();
		detail_web.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);// 设置缓存

		detail_web.getSettings().setJavaScriptEnabled(true);// 设置支持javascript
		detail_web.getSettings().setDomStorageEnabled(true);// 开启DOM storage
															// API功能
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
	}

	private void setWebView() {
		detail_web.getSettings().setJavaScriptEnabled(true);
		detail_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级

		// 设置使用够缩放的功能
		WebSettings settings = detail_web.getSettings();
		settings.setUseWideViewPort(true);
		// setUseWideViewPort方法设置webview推荐使用的窗口
		settings.setLoadWithOverviewMode(true);
		// setLoadWithOverviewMode方法是设置webview加载的页面的模式
		settings.setJavaScriptEnabled(true);
		// 支持JS
		settings.setSupportZoom(true);

		// Issued before the page load at the end of this method.
		detail_web.loadUrl("javascript:buttonClick('')");
		// 页面请求该地址时弹出分享菜单
		detail_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL except the bridge marker is loaded inside this WebView, and the marker
				// opens the share sheet instead; returning true keeps the system from handling
				// either.
				if (!url.equals("ios://appbridge")) {
					view.loadUrl(url);
				} else {
					share();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loads of the bridge marker skip the base page callbacks.
				if (!url.equals("ios://appbridge")) {
					super.onPageStarted(view, url, favicon);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!url.equals("ios://appbridge")) {
					super.onPageFinished(view, url);
				}
			}
		});

		detail_web.setWebChromeClient(new WebChromeClient() {
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Saved so onActivityResult can answer it; returning true tells the WebView that a
				// result will be delivered.
				mUploadCallbackAboveL = filePathCallback;
				take();
				return true;
			}

			// These overloads carry no @Override; each saves the single-Uri callback and opens the
			// same chooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				take();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				take();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				take();
			}
		});

		// Both values come from the "PD" preferences, and a missing one becomes an empty string in
		// the query.
		String loginname = getSharedPreferences("PD", Context.MODE_PRIVATE)
				.getString("loginname", "");
		String loginpassword = getSharedPreferences("PD", Context.MODE_PRIVATE)
				.getString("loginpassword", "");
		detail_web.loadUrl(weburl + "?loginName=" + loginname + "&passWord=" + loginpassword
				+ "&appChannel=Android");

	}

	private void take() {
		upimg();
	}

	private void upimg() {
		new ActionSheetDialog(this).builder().setTitle("请选择操作")
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem(ITEMSELECT1, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Cases 1 and 2 match the first (gallery) and second (camera) ITEMSELECT1
						// labels.
						switch (which) {
						case 1:
							gallery();
							break;
						case 2:
							camera();
							break;
						}
					}
				}).show();
	}

	public void gallery() {
		// 选择图片
		imgtype = "galery";
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		imgtype = "camera";
		// 拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed file under FileUtil.getRootDir(), and onActivityResult
			// rebuilds the same path, so each new shot replaces the last one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(FileUtil.getRootDir(),
							PHOTO_FILE_NAME)));
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void share() {
		 new ActionSheetDialog(this).builder().setTitle("请选择操作")
		 .setCancelable(false).setCanceledOnTouchOutside(false)
		 .addSheetItem(ITEMSELECT, ActionSheetDialog.SheetItemColor.Blue,
		 new ActionSheetDialog.OnSheetItemClickListener() {
		 @Override
		 public void onClick(int which) {
		 switch (which) {
		 case 1:
		 wechatShare(0);
		 break;
		 case 2:
		 wechatShare(1);
		 break;
		 }
		 }
		 }).show();
	}

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.tubiao2);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 selects the chat-session scene; any other value selects the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	class WxReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this exact action is handled, and the extras must be present because
			// getExtras() is dereferenced.
			if ("com.weiyunbaobei.wybbzhituanbao.wxapi.WXEntryActivity"
					.equals(intent.getAction())) {
				flag = intent.getExtras().getBoolean("isShare");
				sendInfoToJs();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 把选取或拍摄的照片交给网页的上传控件（取消时交回空值）
		Uri result = null;
		if (resultCode == RESULT_OK) {
			// Camera results use the fixed file written by camera(), since the returned data may
			// carry no Uri when EXTRA_OUTPUT is set; gallery results use data.getData().
			result = requestCode == PHOTO_REQUEST_CAMERA ? Uri.fromFile(new File(FileUtil.getRootDir(), PHOTO_FILE_NAME)) : data.getData();
		}
		// The array callback takes priority when both are set; each is cleared after answering so
		// a later result never reaches a finished request.
		if (mUploadCallbackAboveL != null) {
			mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[] { result });
			mUploadCallbackAboveL = null;
		} else if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detail_web != null) {
			// The null check covers an onCreate that ended before injection.
			detail_web.destroy();
		}
	}

	// 把分享结果传给页面中的 ocCallJsHasParamsFunction
	public void sendInfoToJs() {
		// flag is written inside quotes, so the page receives the string "true" or "false".
		detail_web.loadUrl("javascript:ocCallJsHasParamsFunction('" + flag
				+ "')");
	}

	public void back(View view) {
		finish();
	}
}
