/*
 * Shows another user's profile and lets the viewer send a friend request. onCreate binds the views
 * and reads the target user id, then initData fetches the profile on a background thread and posts
 * the reply to a Handler made on the main thread. That Handler parses the reply into dataMap,
 * fills the text fields, sets up the friend button and loads the avatar, adding its URL to urls. A
 * tap on the avatar passes urls to ImagePagerActivity, and upData sends the contact request with
 * the parsed loginname. The avatar pager and the friend request depend on data that only exists
 * once the reply has been parsed.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人详情
 *
 */
public class PersonalDetailsActivity extends Activity {

    //申请好友的Button
    private Button addFriends;
    //取到的用户的头像
    private ImageView personaldetails_headimg;
    //取到的用户姓名
    private TextView personaldetails_name;
    //取到的用户毕业的学校
    private TextView personaldetails_colleage;
    //取到的用户所在的公司
    private TextView personaldetails_grade;
    //取到的毕业年份
    private TextView personaldetails_year;
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_details);
        initView();
        // urls gets its avatar entry only when the profile reply arrives, so a tap before then
        // sends an empty list.
        personaldetails_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(1, urls);
            }
        });
    }

    //用户点击头像后放大头像的方法
    protected void imageBrower(int position, ArrayList<String> urls) {
        // Passes the URL list and the starting index as the extras "image_urls" and "image_index";
        // the pager reads what to show from these.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Filled by parseJsonBBS under fixed keys, then read by the Handler for the views and by
     * upData for the contact name.
     */
    private Map<String, String> dataMap = new HashMap<String, String>();
    /**
     * Each parsed profile reply appends one avatar URL here.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    //初始化控件及数据的方法
    @SuppressWarnings({"unchecked", "static-access"})
    public void initView() {
        addFriends = (Button) findViewById(R.id.add_friends);
        personaldetails_headimg = (ImageView) findViewById(R.id.personaldetails_headimg);
        // The intent must carry an extras Bundle; without one, getExtras() is null and this line
        // throws.
        loginName = this.getIntent().getExtras().getString("loginName");
        personaldetails_name = (TextView) findViewById(R.id.personaldetails_name);
        personaldetails_grade = (TextView) findViewById(R.id.personaldetails_grade);
        personaldetails_colleage = (TextView) findViewById(R.id.personaldetails_colleage);
        personaldetails_year = (TextView) findViewById(R.id.personaldetails_year);
        topicUser = this.getIntent().getExtras().getString("topicUserID");
        // With no "topicUserID" extra the page shows the logged-in user's own profile, using the
        // id stored in the "PD" preferences.
        if (topicUser == null){
            //未传入用户ID时 直接从SharedPreferences中获得
            topicUser = getSharedPreferences("PD", MODE_PRIVATE).getString("cust_userId", "");
        }
        String myuser = getSharedPreferences("PD", MODE_PRIVATE).getString("cust_userId", "");
        // Hides the friend button on the user's own profile, which includes the fallback case
        // above, since both ids then come from the same preference.
        if (topicUser.equals(myuser)) {
            addFriends.setVisibility(View.GONE);
        }
        boolean flag = getIntent().getBooleanExtra("flag", false);
        if (flag) {
            initData();
        } else {
            initData();
        }
    }


    private String topicUser;
    private String userId;


    //加载数据的方法
    @SuppressWarnings("unused")
    private void initData() {
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread and
        // may update views with the background thread's result.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any parse or view failure is only printed; the fields then keep their layout
                // text and no click listener is set.
                try {
                    parseJsonBBS((String) msg.obj);
                    personaldetails_name.setText(dataMap.get("customerName"));
                    personaldetails_grade.setText(dataMap.get("company"));
                    personaldetails_colleage.setText(dataMap.get("college"));
                    personaldetails_year.setText(dataMap.get("year"));
                    friendship = dataMap.get("friendship");
                    // Only the value "stranger" gets a working add button; any other value,
                    // including a missing one, shows the already-friends label with no listener.
                    if ("stranger".equals(friendship)) {
                        addFriends.setText("添加好友");
                        addFriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // upData runs in the background and reports nothing back, so the
                                // waiting label appears even when the request fails.
                                upData();
                                addFriends.setText("已添加，正在等待对方验证");
                            }
                        });
                    } else {
                        addFriends.setText("已经是好友");
                    }
                    // The server returns a path, which is joined to the API host to form the full
                    // avatar URL.
                    String imgUrl = "http://api.example" + dataMap.get("customerHeadImg");
                    urls.add(imgUrl);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.hand) //设置图片在下载期间显示的图片
                            .showImageOnFail(R.drawable.hand)  //设置图片加载/解码过程中错误时候显示的图片
                            .cacheInMemory(true)            //设置下载的图片是否缓存在内存中
                            .cacheOnDisk(true)              //设置下载的图片是否缓存在SD卡中
                            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                            .build();                          //创建配置过得DisplayImageOption对象
                    ImageLoader.getInstance().displayImage(imgUrl, personaldetails_headimg, options);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };


        // The request runs off the main thread; its response string travels as msg.obj in a what=0
        // message to the Handler above.
        new Thread() {
            public void run() {
                SharedPreferences settings;
                settings = getSharedPreferences("PD", MODE_PRIVATE);
                String loginname = settings.getString("loginname", "");
                // Uses the viewer's stored loginname and the target's topicUser; an empty
                // loginname is sent as is.
                String urlStr = "http://api.example" + "/customerAction!findOtherCustomerInfo.action?"
                        + "loginname=" + loginname
                        + "&cust_userId=" + topicUser;
                Message msg = mHandler.obtainMessage(0, HttpUtil.queryStringForPost(urlStr));
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * getString throws if any of the seven keys is missing, so the Handler's catch skips all view
     * updates; keys stored before the missing one stay in dataMap.
     */
    protected void parseJsonBBS(String infojson) throws Throwable {
        //最外面这层用JSONObject的方式
        JSONObject jsonObject = new JSONObject(infojson);
        dataMap.put("customerHeadImg", jsonObject.getString("customerHeadImg"));
        dataMap.put("customerName", jsonObject.getString("customerName"));
        dataMap.put("year", jsonObject.getString("year"));
        dataMap.put("college", jsonObject.getString("college"));
        dataMap.put("company", jsonObject.getString("company"));
        dataMap.put("friendship", jsonObject.getString("friendship"));
        dataMap.put("loginname", jsonObject.getString("loginname"));
    }

    /**
     * Starts as "stranger" and is replaced by the server's value once the profile has been parsed.
     */
    private String friendship = "stranger";

    public void upData() {

        //添加操作
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The contact is added by the parsed "loginname" with an empty reason;
                    // failures are only printed.
                    EMContactManager.getInstance().addContact(dataMap.get("loginname"), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes a View so that it can be used directly as a click handler; it just closes the screen.
     */
    public void back(View view) {
        finish();
    }
}
