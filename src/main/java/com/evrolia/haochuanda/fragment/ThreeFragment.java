/*
 * Fetches the stored user's items from the server with initiative=participation, lists them, and
 * opens a detail screen when a row is tapped. onCreateView shows a blocking progress dialog and
 * calls initData, which clears the lists and starts a worker thread that reads the user ID, posts
 * the request and sends the response to a Handler on the UI thread. The Handler dismisses the
 * dialog, has parseJson append one map to data and one entity to itemEntities per JSON row, then
 * sets a new TimelineAdapter and a click listener. Taps route rows by sessiontype to goToEvent or
 * goToRecruitment, both of which read the row by position from data.
 */
package com.evrolia.haochuanda.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.EventInfoActivity;
import com.evrolia.haochuanda.activity.UserReplyActivity;
import com.evrolia.haochuanda.adapter.TimelineAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFragment extends Fragment {
    private ListView listView;
    private ProgressDialog pdDialog;
    private TimelineAdapter timelineAdapter;
    /**
     * Package-visible list of per-row string maps filled by parseJson and shown by the adapter;
     * goToEvent and goToRecruitment index into it.
     */
    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private int page = 0;
    /**
     * Image entities, one per row in the same order as data.
     */
    private ArrayList<ItemEntity> itemEntities = new ArrayList<ItemEntity>();
    /**
     * Never reassigned in this class, so goToEvent always sends this initial value; the request
     * reads the user ID separately on the worker thread.
     */
    private String topicUserID = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, null);
        listView = (ListView) view.findViewById(R.id.three_listview);
        listView.setDividerHeight(0);
        // Not cancelable, so it stays until the response is handled in handleMessage.
        pdDialog = ProgressDialog.show(getActivity(), null, "正在加载...", true, false);
        // Runs after listView and pdDialog are set, since the Handler built inside initData
        // dereferences both.
        initData();
        return view;
    }

    /**
     * to the event ui
     *
     * @param position
     */
    public void goToEvent(int position) {
        // Passes the row's fields as string extras; praise and participate are the "0"/"1" strings
        // from isTrueOrFalse, and flag is always true.
        Intent intent = new Intent(getActivity(), EventInfoActivity.class);
        intent.putExtra("title", data.get(position).get("title"));
        intent.putExtra("content", data.get(position).get("content"));
        intent.putExtra("createDate", data.get(position).get("createDate"));
        intent.putExtra("topicReplyCount", data.get(position).get("topicReplyCount"));
        intent.putExtra("praisecount", data.get(position).get("praisecount"));
        intent.putExtra("participatecount", data.get(position).get("participatecount"));
        intent.putExtra("praise", data.get(position).get("praise"));
        intent.putExtra("participate", data.get(position).get("participate"));
        intent.putExtra("topicID", data.get(position).get("topicID"));
        intent.putExtra("topicUserID", topicUserID);
        intent.putExtra("flag", true);
        startActivity(intent);
    }

    /**
     * to the topic reply ui
     *
     * @param position
     */
    public void goToRecruitment(int position) {
        Intent intent = new Intent(getActivity(), UserReplyActivity.class);
        // Each of these keys is written for every row by parseJson, so the lookups find values for
        // rows it built.
        intent.putExtra("titleName", data.get(position).get("titleName").toString());
        intent.putExtra("title", data.get(position).get("title").toString());
        intent.putExtra("content", data.get(position).get("content").toString());
        intent.putExtra("topicID", data.get(position).get("topicID").toString());
        intent.putExtra("praise", data.get(position).get("praise"));
        intent.putExtra("praisecount", data.get(position).get("praisecount"));
        Bundle bundle = new Bundle();
        // position selects the matching entity because parseJson adds to itemEntities and data in
        // the same loop; an empty list sends a null entity.
        if (itemEntities.size() > 0) {
            bundle.putSerializable("itemEntity", itemEntities.get(position));
        } else {
            bundle.putSerializable("itemEntity", null);
        }
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * the first request
     */
    @SuppressLint("HandlerLeak")
    private void initData() {
        page = page + 1;
        if (data != null) {
            // Clearing both lists together keeps their indices aligned when the data is rebuilt.
            data.clear();
            itemEntities.clear();
        }
        // Bound to the thread running initData, the UI thread when called from onCreateView, so
        // view updates in handleMessage run there.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // The worker sends only what 0, so the dialog closes before parsing, even if
                    // parsing then fails.
                    if (msg.what == 0) {
                        pdDialog.dismiss();
                    }
                    // A JSONException leaves any rows parsed before the failure in data, but skips
                    // creating the adapter and listener.
                    parseJson((String) msg.obj);
                    timelineAdapter = new TimelineAdapter(getActivity(), data);
                    listView.setAdapter(timelineAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Rows with sessiontype "hdong" open the event screen; every other
                            // value, including null for a missing key, opens the reply screen.
                            String sessiontype = data.get(position).get("sessiontype");
                            if ("hdong".equals(sessiontype)) {
                                if (data.get(position) != null) {   //跳转到详情详情页面
                                    goToEvent(position);
                                }
                            } else {  //跳转到主题详情页面
                                if (data.get(position) != null) {
                                    goToRecruitment(position);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The network call runs off the UI thread and posts its result string back as msg.obj with
        // what 0.
        new Thread() {
            @Override
            public void run() {
                // The user ID is read here on the worker thread each time initData runs, instead
                // of being kept in topicUserID.
                String userID = getActivity().getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", "");
                // Differs from the sibling fragments' requests only in initiative=participation.
                String urlStr = "http://api.example/bBSTopicAction!mydynamicGrid.action?topicUserID=" + userID + "&initiative=participation";
                mHandler.sendMessage(mHandler.obtainMessage(0,
                        HttpUtil.queryStringForPost(urlStr)));
            }
        }.start();
    }

    /**
     * paser the json
     *
     * @throws JSONException
     */
    public void parseJson(String json) throws JSONException {
        // Requires a top-level "rows" array and every key below in each row; getString or
        // getBoolean throwing JSONException stops the loop, with earlier rows already appended.
        JSONObject object = new JSONObject(json);
        JSONArray jsonArray = object.getJSONArray("rows");
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> dataMap = new HashMap<String, String>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String participatecount = jsonObject.getString("participatecount");
            dataMap.put("participatecount", participatecount);
            String content = jsonObject.getString("content");
            dataMap.put("content", content);
            String titleName = jsonObject.getString("titleName");
            dataMap.put("titleName", titleName);
            String dynamicDateStr = jsonObject.getString("dynamicDateStr");
            dataMap.put("dynamicDateStr", dynamicDateStr);
            String dynamicDate = jsonObject.getString("dynamicDate");
            // Stored under createDate, the key goToEvent reads, though the server field is
            // dynamicDate.
            dataMap.put("createDate", dynamicDate);
            String title = jsonObject.getString("title");
            dataMap.put("title", title);
            String praisecount = jsonObject.getString("praisecount");
            dataMap.put("praisecount", praisecount);
            String topicReplyCount = jsonObject.getString("topicReplyCount");
            dataMap.put("topicReplyCount", topicReplyCount);
            String topicImgpath = jsonObject.getString("topicImgpath");
            dataMap.put("topicImgpath", topicImgpath);
            String topicID = jsonObject.getString("topicID");
            dataMap.put("topicID", topicID);
            String sessiontype = jsonObject.getString("sessiontype");
            dataMap.put("sessiontype", sessiontype);
            boolean praise = jsonObject.getBoolean("praise");
            dataMap.put("praise", isTrueOrFalse(praise));
            boolean participate = jsonObject.getBoolean("participate");
            dataMap.put("participate", isTrueOrFalse(participate));
            data.add(dataMap);
            //封装实体数据
            ItemEntity itemEntity = new ItemEntity(getImagUrl(topicImgpath));
            itemEntities.add(itemEntity);
        }
    }

    /**
     * transient the boolen to 0 or 1
     *
     * @param value
     * @return
     */
    public String isTrueOrFalse(Boolean value) {
        String isOk;
        // Inverted encoding: true gives "0", false gives "1", so participate false becomes "1".
        if (value) {
            isOk = "0";
        } else {
            isOk = "1";
        }
        return isOk;
    }

    /**
     * 将字符串转换成图片的url;
     *
     * @param topicImg
     * @return
     */
    public ArrayList<String> getImagUrl(String topicImg) {
        ArrayList<String> urls = new ArrayList<String>();
        // Empty tokens are skipped by StringTokenizer: ",/x.png," gives one URL, and an empty
        // string gives none.
        StringTokenizer st = new StringTokenizer(topicImg, ",");
        while (st.hasMoreElements()) {
            // The host prefix and the token are joined with no separator, so the token must supply
            // any leading slash, as in "/x.png".
            urls.add("http://api.example" + st.nextToken());
        }
        return urls;
    }
}
