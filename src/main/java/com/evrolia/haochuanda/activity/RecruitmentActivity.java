/*
 * Shows a paged, pull-to-refresh list of posts for one module, whose endpoint arrives in the "url"
 * extra. initData moves to the next page and fetches 10 rows on a background thread. A main-thread
 * Handler then parses them into two lists kept in the same order, turns pull-to-load on or off by
 * comparing against total, and either creates the adapter or refreshes it. onRefresh clears both
 * lists and resets the page count before it loads again, while onLoadMore just fetches the next
 * page; both wait one second on the activity's own Handler. Coming back to the screen through
 * onRestart runs a full refresh.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.RecruitmentAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class RecruitmentActivity extends Activity implements XListView.IXListViewListener {

    //每个模块的名称
    private TextView titleName;
    //每个模块的帖子总数（用于判断是否还能加载更多）
    private int total;
    //页码
    private int page = 0;
    //listview
    private XListView mrecruitmentlist;
    private RecruitmentAdapter recruitmentadapter; //自定义的数据适配器
    /**
     * One map per post for the adapter; index i here and in itemEntities always refer to the same
     * post, because parseJsonTopics appends to both together.
     */
    ArrayList<HashMap<String, String>> recruitmentlist = new ArrayList<HashMap<String, String>>();
    //传过来的网址，不同模块的url不同
    private String url;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment);
        initView();
        // Blocks the screen until the first reply; the Handler dismisses it because every request
        // is sent with what=0.
        pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
        initData();
    }

    //初始化控件
    private void initView() {
        mrecruitmentlist = (XListView) findViewById(R.id.recruitment_list);
        // Turned on here so that a first load is possible; each reply then sets it again from
        // total.
        mrecruitmentlist.setPullLoadEnable(true);
        mrecruitmentlist.setXListViewListener(this);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(getIntent().getExtras().getString("titleName"));
        url = getIntent().getExtras().getString("url");
    }

    private ProgressDialog pdDialog;

    @SuppressWarnings({"static-access", "unchecked"})
    private void initData() {
        // Moves to the next page before the request: the first call fetches page 1, and after
        // onRefresh sets page to 0 the next call fetches page 1 again.
        page++;
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    pdDialog.dismiss();
                }
                try {
                    parseJsonTopics((String) msg.obj);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                //没有数据或已全部加载时关闭上拉加载
                if (total == 0 || total == recruitmentlist.size()) {
                    mrecruitmentlist.setPullLoadEnable(false);
                } else {
                    mrecruitmentlist.setPullLoadEnable(true);
                }
                // page is read when the reply arrives, so only a page-1 reply builds a new adapter
                // over the shared lists; later pages just notify it.
                if (page == 1) {
                    recruitmentadapter = new RecruitmentAdapter(RecruitmentActivity.this, recruitmentlist, itemEntities);
                    mrecruitmentlist.setAdapter(recruitmentadapter);
                } else {
                    recruitmentadapter.notifyDataSetChanged();
                }
                // Set again after every reply; the listener reads the lists live, so it always
                // sees the current rows.
                mrecruitmentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(RecruitmentActivity.this, RecruitmentInfosActivity.class);

                        // Click positions run one ahead of list indices (position 1 maps to index
                        // 0), so the same offset is applied to both lists.
                        if (recruitmentlist.get(position - 1) != null) {
                            intent.putExtra("title", recruitmentlist.get(position - 1).get("title"));
                            intent.putExtra("topicID", recruitmentlist.get(position - 1).get("topicID"));
                            intent.putExtra("content", recruitmentlist.get(position - 1).get("content"));
                            intent.putExtra("createDate", recruitmentlist.get(position - 1).get("createDate"));
                            intent.putExtra("praisecount", recruitmentlist.get(position - 1).get("praisecount"));
                            intent.putExtra("praise", recruitmentlist.get(position - 1).get("praise"));
                            intent.putExtra("titleName", getIntent().getExtras().getString("titleName"));
                            Bundle bundle = new Bundle();
                            //传递当前的对象
                            bundle.putSerializable("itemEntity", itemEntities.get(position - 1));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The "url" extra must already contain a query string, since "&page=" is appended;
                // for example, page 2 adds "&page=2&rows=10". page is read when the thread runs.
                Message msg = mHandler.obtainMessage(0, HttpUtil.queryStringForPost("http://api.example" + url + "&page=" + page + "&rows=10"));
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    //传递给详情页的数据集合
    private ArrayList<ItemEntity> itemEntities = new ArrayList<ItemEntity>();
    //解析帖子列表数据的方法
    public void parseJsonTopics(String infojson) throws Throwable {
        //最外面这层用JSONObject的方式
        JSONObject object = new JSONObject(infojson);
        // The server's count of all posts in the module; the Handler compares it with the number
        // of rows loaded so far.
        total = object.getInt("total");

        //获得我们要取得完整的Json信息,这个字段是rows
        JSONArray topics = object.getJSONArray("rows");
        //循环我们需要信息的那一层
        for (int i = 0; i < topics.length(); i++) {
            HashMap<String, String> topicMap = new HashMap<String, String>();
            //获得完整的Json信息的第一个元素
            JSONObject obj = topics.getJSONObject(i);
            String title = obj.getString("title");
            topicMap.put("title", title);
            String content = obj.getString("content");
            topicMap.put("content", content);
            String createDate = obj.getString("createDate");
            topicMap.put("createDate", createDate);
            String topicID = obj.getString("topicID");
            topicMap.put("topicID", topicID);
            // Stored as "0" when the post is praised and "1" when it is not.
            String praise = isTrueOrFalse(obj.getBoolean("praise"));
            topicMap.put("praise", praise);
            String topicUserHead = obj.getString("topicUserHead");
            topicMap.put("topicUserHead", topicUserHead);
            String praisecount = obj.getString("praisecount");
            topicMap.put("praisecount", praisecount);
            String topicReplyCount = obj.getString("topicReplyCount");
            topicMap.put("topicReplyCount", topicReplyCount);
            String topicImg = obj.getString("topicImg");
            topicMap.put("topicImg", topicImg);
            String topicUserID = obj.getString("topicUserID");
            topicMap.put("topicUserID", topicUserID);
            String custIdentity = obj.getString("custIdentity");
            topicMap.put("custIdentity", custIdentity);
            // Joins the avatar path to the API host and splits the comma-separated topicImg into
            // full URLs.
            ItemEntity itemEntity = new ItemEntity(
                    "http://api.example" + topicUserHead,
                    title, content, getImagUrl(topicImg));
            itemEntities.add(itemEntity);
            recruitmentlist.add(topicMap);
        }
    }

    /**
     * Maps true to "0" and false to "1"; the value always comes from getBoolean, so it is never
     * null here.
     */
    public String isTrueOrFalse(Boolean value) {
        String isOk = "1";
        if (value) {
            isOk = "0";
        }
        return isOk;
    }

    //获得图片的地址并添加到集合中的方法
    public ArrayList<String> getImagUrl(String topicImg) {
        ArrayList<String> urls = new ArrayList<String>();
        // StringTokenizer skips empty pieces, so "a.jpg,,b.jpg" gives two URLs and an empty string
        // gives an empty list.
        StringTokenizer st = new StringTokenizer(topicImg, ",");
        while (st.hasMoreElements()) {
            urls.add("http://api.example" + st.nextToken().toString());
        }
        return urls;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, for example after posting, shows the dialog and reloads
        // from page 1.
        pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
        onRefresh();
    }

    public void posting(View view) {
        Intent intent = new Intent(this, NopicturePostContentActivity.class);
        // Builds the add-topic URL from the "sessionID" extra and the user's stored cust_userId,
        // then hands it to the posting screen.
        intent.putExtra("url", "http://api.example" + "/evrolia/bBSTopicAction!addMobile.action?"
                + getIntent().getExtras().getString("sessionID") + "&topicUserID=" + getSharedPreferences("PD", Activity.MODE_PRIVATE).getString("cust_userId", ""));
        startActivity(intent);
    }

    public void back(View view) {
        finish();
    }

    //用于延迟执行刷新和加载更多的Handler
    private Handler mHandler = new Handler();

    /**
     * Stops the refresh and load-more animations and stamps the header with the current time as
     * HH:mm:ss.
     */
    private void onLoad() {
        // Called right after the request starts, not when the reply arrives, so the animations
        // stop before the data is loaded.
        mrecruitmentlist.stopRefresh();
        mrecruitmentlist.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        long timestr = System.currentTimeMillis();
        String current_time = sdf.format(timestr);
        mrecruitmentlist.setRefreshTime(current_time, timestr);
    }

    @Override
    public void onRefresh() {
        // Clears both lists together and notifies the adapter first, so neither stale rows nor
        // mismatched indices stay on screen before page 1 returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recruitmentlist.clear();
                itemEntities.clear();
                if (recruitmentadapter != null) {
                    recruitmentadapter.notifyDataSetChanged();
                }
                page = 0;
                initData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the loaded rows; initData adds one to page, and the reply's rows are
                // appended to the end of both lists.
                initData();
                onLoad();
            }
        }, 1000);
    }
}
