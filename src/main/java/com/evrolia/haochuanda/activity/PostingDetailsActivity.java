/*
 * Shows the detail of a community post or a public-welfare item. The title comes from intent
 * extras, and the body is fetched on a background thread from one of two endpoints, chosen by the
 * "gongyi" extra. A main-thread Handler parses the reply, and when "success" is "true", upData
 * renders the HTML in "obj" through Html.fromHtml with imageGetter. imageGetter loads images
 * already saved on disk and starts a download for the rest. Each finished download renders the
 * HTML again so the new image appears, and because downLoadUtils is only created in upData,
 * imageGetter must not run before upData.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.DownLoadUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区帖子的详情
 */
public class PostingDetailsActivity extends Activity {

    //帖子的标题
    private TextView postingdetails_title;
    //帖子内容的标题
    private TextView postingdetails_content_title;
    //帖子内容
    private TextView postingdetails_content;
    //图片下载保存的路径
    private final String path = "/mnt/sdcard/downimg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acticity_postingdetails);
        initView();
        initData();
    }


    // 工具类
    private DownLoadUtils downLoadUtils;
    /**
     * Holds the post's HTML, which every render after a download reuses.
     */
    private String introduce;
    protected JSONObject jsonObject;

    @SuppressLint("SdCardPath")
    private void upData() {
        // Creates the download directory, if it is not already there, before any image is fetched.
        File file = new File(path);
        file.mkdirs();
        downLoadUtils = new DownLoadUtils();
        downLoadUtils.setOnDownloadListener(onDownloadListener);
        try {
            // On a JSONException, introduce keeps whatever it held before, which is null on the
            // first reply.
            introduce = jsonObject.getString("obj");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postingdetails_content.setText(Html.fromHtml(introduce, imageGetter, null));//转换HTML
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // A missing "gongyi" extra reads as false, which selects the ordinary post endpoint.
        gongyi = this.getIntent().getExtras().getBoolean("gongyi");
        postingdetails_title = (TextView) findViewById(R.id.postingdetails_title);
        postingdetails_content = (TextView) findViewById(R.id.postingdetails_content);
        postingdetails_content_title = (TextView) findViewById(R.id.postingdetails_content_title);
        postingdetails_title.setText(getIntent().getStringExtra("title"));
        postingdetails_content_title.setText(getIntent().getStringExtra("title"));

    }

    /**
     * 是否为公益内容
     */
    private boolean gongyi = false;

    /**
     * 网络显示帖子的详细信息
     */
    private void initData() {

        // Created on the main thread, so upData and its text changes run on the UI thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    jsonObject = new JSONObject((String) msg.obj);
                    // getString throws if "success" is absent; the catch below then leaves the
                    // content empty.
                    if (jsonObject.getString("success") != null && jsonObject.getString("success").equals("true")) {
                        upData();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        new Thread() {
            private String urlStr;

            public void run() {
                // Both endpoints take the same "contentId" extra; only the action path differs.
                if (gongyi) {
                    urlStr = "http://api.example" + "/commonwealAction!commonwealDetail.action?" +
                            "contentId=" + getIntent().getStringExtra("contentId");
                } else {
                    urlStr = "http://api.example" + "/cMSContentAction!cmsContentUI.action?" +
                            "contentId=" + getIntent().getStringExtra("contentId");
                }
                Message msg = mHandler.obtainMessage(0, HttpUtil.queryStringForPost(urlStr));
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    //文字和图片的混排（HTML）
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // The file name comes from the source URL's hashCode, so a given URL always maps to
            // the same file, and a later render finds an image saved by an earlier download.
            String fileString = path + String.valueOf(source.hashCode());
            File file = new File(fileString);
            if (file.exists()) {//检查是文件是否存在
                Log.i("DEBUG", fileString + "  eixts");
                drawable = Drawable.createFromPath(fileString);
                if (drawable != null) {
                    // Scales to the screen width minus 60 px and keeps the aspect ratio; for
                    // example, on a 1080 px screen a 400×300 image gets width 1020, ratio 0.75 and
                    // height 765.
                    int width = getScreenWidth() - 60;
                    double imgHeight = drawable.getIntrinsicHeight();
                    double imgWidth = drawable.getIntrinsicWidth();
                    double ratio = imgHeight / imgWidth;
                    int height = (int) (width * ratio);
                    drawable.setBounds(0, 0, width, height);
                }
            } else {
                //如果不存在就下载
                downLoadUtils.download(source, path + String.valueOf(source.hashCode()));
            }
            return drawable;
        }
    };

    /**
     * Callbacks from DownLoadUtils; only completion changes the screen.
     */
    DownLoadUtils.OnDownloadListener onDownloadListener = new DownLoadUtils.OnDownloadListener() {
        @Override
        public void onDownloadUpdate(DownLoadUtils manager, int precent) {
            Log.i("DEBUG", precent + "");
        }

        @Override
        public void onDownloadError(DownLoadUtils manager, Exception error) {

        }

        @Override
        public void onDownloadConnect(DownLoadUtils manager) {
            Log.i("DEBUG", "Start  //////");
        }

        @Override
        public void onDownloadComplete(DownLoadUtils manager, Object response) {
            Log.i("DEBUG", response.toString());
            // Renders the whole HTML again so that imageGetter now finds the newly saved file for
            // that image.
            postingdetails_content.setText(Html.fromHtml(introduce, imageGetter, null));//转换HTML
        }
    };

    /**
     * 获取屏幕的宽度
     */
    private int getScreenWidth() {
        // Returns the default display's width in pixels, read through the deprecated
        // Display.getWidth.
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        return width;
    }

    public void back(View view) {
        finish();
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
