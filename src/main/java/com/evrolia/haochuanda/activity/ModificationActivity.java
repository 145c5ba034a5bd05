/*
 * Shows one circle's details, fetched by session id, and lets the user edit the description and
 * replace the head image when the launching Intent's flag is true. onCreate calls initView, which
 * reads the extras and wires the edit controls, and then initData. initData loads the detail JSON
 * on a worker thread and fills the views from getDataMap on the UI thread. A new image goes
 * through showDialog, then a gallery or camera activity, then startPhotoZoom's crop activity, and
 * finally onActivityResult, which stores the cropped bitmap. upData posts the description, the
 * bitmap as base64 and the session id, and closes the screen when the server returns true.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModificationActivity extends Activity {
	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to chain the
	 * camera or gallery result into the crop step.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Index order matters: showDialog's switch treats 0 as the gallery and 1 as the camera.
	 */
	private String[] items = new String[] { "相册", "拍照" };
	private String sessionID;
	private TextView title;
	private TextView type;
	private EditText content;
	private Button modify;
	/**
	 * Last cropped image; it stays null until a crop returns a bitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Outgoing edit form for upData; getDataMap holds the fields parsed from the detail response.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();
	private Map<String, String> getDataMap = new HashMap<String, String>();
	private ImageView modifyHeadImg;
	/**
	 * Edit mode, read from the Intent extras; false leaves the screen read-only.
	 */
	private boolean flag = false;
	private TextView top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	public void initData() {
		// Created on the UI thread so handleMessage can update views; a JSON failure skips every
		// view update, because all of them sit inside one try.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					parseJsonBBS((String) msg.obj);
					title.setText(getDataMap.get("sessionName"));
					type.setText(getDataMap.get("categoryStr"));
					content.setText(getDataMap.get("statement"));
					// sesnImgpath is treated as a path relative to the server host and prefixed
					// with it.
					String imgUrl = "http://circle.example"+getDataMap.get("sesnImgpath");
					// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, at the
					// cost of transparency.
					DisplayImageOptions options = new DisplayImageOptions.Builder() 
							.showImageOnLoading(R.drawable.icon_addpic_unfocused) //设置图片下载期间显示的图片
							.showImageOnFail(R.drawable.hand) //设置图片加载或解码过程中发生错误显示的图片
							.cacheInMemory(true) //设置下载的图片是否缓存在内存中
							.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
							.bitmapConfig(Bitmap.Config.RGB_565)  
							.build();  //构建完成
					ImageLoader.getInstance().displayImage(imgUrl, modifyHeadImg, options); //图片来源，加载到哪个空间，图片加载的配置	
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				String urlStr = "http://circle.example/bBSSessionAction!detailUI.action?sessionID="+sessionID;
				mHandler.sendMessage(mHandler.obtainMessage(0,HttpUtil.queryStringForPost(urlStr)));
			};
		}.start();

	}

	/**
	 * 初始化view
	 */
	public void initView() {
		// The launching Intent must carry extras; sessionIdC, flag and topname are all read from
		// them.
		sessionID = getIntent().getExtras().getString("sessionIdC");
		title = (TextView) findViewById(R.id.modify_cirecle_add_title);
		type = (TextView) findViewById(R.id.modify_cirecle_category);
		modify = (Button) findViewById(R.id.modify);
		content = (EditText) findViewById(R.id.modify_cirecle_add_content);
		flag = getIntent().getExtras().getBoolean("flag");
		top = (TextView) findViewById(R.id.top_name);
		String topName = getIntent().getExtras().getString("topname");
		top.setText(topName);
		modifyHeadImg = (ImageView) findViewById(R.id.modify_circle_head_img);
		// In edit mode the button and the image become clickable; otherwise the button is hidden
		// and a null key listener stops typing into content.
		if(flag){
			modify.setVisibility(View.VISIBLE);
			modify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					upData();
				}
			});
			modifyHeadImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog();
				}
			});
		}else{
			modify.setVisibility(View.GONE);
			content.setKeyListener(null);
		}
	}

	/**
	 * 解析圈子详情数据
	 * 
	 * @param infojson
	 * @throws Throwable
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject json = new JSONObject(infojson);
		// Each getString throws on a missing key; keys stored before the throw stay in getDataMap.
		getDataMap.put("sesnImgpath", json.getString("sesnImgpath"));
		getDataMap.put("sessionName", json.getString("sessionName"));
		getDataMap.put("statement", json.getString("statement"));
		getDataMap.put("categoryStr", json.getString("categoryStr"));
	}

	/**
	 * 弹出对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes items: 0 opens the gallery picker and 1 opens the camera.
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent(
							Intent.ACTION_PICK);
					intentFromGallery.setType("image/*"); // 设置文件类型
					startActivityForResult(intentFromGallery,
							PHOTO_REQUEST_GALLERY);
					break;
				case 1:
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件
					if (Tools.hasSdcard()) {
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME)));
					}

					startActivityForResult(intentFromCapture,
							PHOTO_REQUEST_CAMERA);
					break;
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}).show();
	}



	/**
	 * activity返回结果的处理类
	 * data返回的data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch is gated on data being present and the camera branch on RESULT_OK,
		// since the camera writes to the file instead of returning data.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 相册选择图片
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Tools.hasSdcard()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(ModificationActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {// 裁剪结束  
			try {
				// The crop returns the bitmap in the data extra because return-data is true; if
				// data is null, the exception is caught and the previous bitmap stays.
				bitmap = data.getParcelableExtra("data");
				modifyHeadImg.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	public void startPhotoZoom(Uri uri) {
		// Crop is requested square (aspect 1:1) and scaled to 120 by 120 pixels; return-data puts
		// the result in the returned Intent, which is read under PHOTO_REQUEST_CUT.
		Intent intent  = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	public void upData(){
		// Only an exactly empty description is rejected; text made only of whitespace is sent.
		final String contents = content.getText().toString();
		if("".equals(contents)){
			Toast.makeText(this, "圈子简介不能为空", Toast.LENGTH_SHORT).show();
		}else{
			dataMap.put("statement", contents);
			// Null when no image has been cropped yet, since imgToBase64 returns null on failure.
			dataMap.put("sesnImgMobile", imgToBase64());
			dataMap.put("sesnImgFileName", PHOTO_FILE_NAME);
			dataMap.put("sessionID", sessionID);

			// Created on the UI thread; finish runs only when the worker sends Boolean.TRUE, any
			// other result shows the failure toast, and an exception in the worker sends nothing.
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what == 0 && Boolean.TRUE.equals(msg.obj)){
						finish();
					}else{
						Toast.makeText(ModificationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				};
			};

			new Thread(){
				@Override
				public void run() {
					String url = "http://circle.example/bBSSessionAction!editUI.action?";
					try {
						handler.sendMessage(handler.obtainMessage(0, HttpUtil.submitDataByDoPost(dataMap, url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns it as base64; Base64.DEFAULT wraps
	 * lines, so the string contains newlines. A null bitmap makes compress throw, and the method
	 * then returns null.
	 */
	public String imgToBase64() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// toByteArray still works after close, because closing a ByteArrayOutputStream has no
			// effect.
			byte[] imageData = out.toByteArray();
			return Base64.encodeToString(imageData, Base64.DEFAULT);

		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * data 裁剪返回的数据
	 */
	private void getImageToView(Intent data) {
		// Reads the same data extra that the crop result carries and shows it through a
		// BitmapDrawable.
		Bundle extras = data.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(bitmap);
			modifyHeadImg.setImageDrawable(drawable);
		}
	}

	/** 返回按钮 */
	public void back(View v) {
		finish();
	}
}
