/*
 * Shows a paged list of schoolmates filtered by province, city and a name fragment. The filters
 * and the page number are written into the shared dataSource map, which RequestCenter sends.
 * doSucess appends the returned rows to dataList, and getDataSource binds or refreshes the adapter
 * and turns pull-to-load on or off. Refreshes reset page to 0, and initData then raises it to 1,
 * so page 1 always marks a fresh query. Province and city spinners start at the indexes saved
 * under "PD", and a city selection triggers a refresh.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.MemberAdapter;
import com.evrolia.haochuanda.base.RequestCenter;
import com.evrolia.haochuanda.utility.XListView;
import com.evrolia.haochuanda.utils.GetCitysAndProvince;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地同学录
 */
public class LocalSchoolmatenActivity extends com.evrolia.haochuanda.base.BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    private XListView mbbslist;
    private MemberAdapter adapter;
    private Handler mHandler;

    private Spinner province, city_spinner;
    private ArrayAdapter<CharSequence> province_adapter;
    private ArrayAdapter<CharSequence> city_adapter;
    private Integer provinceId = 0;
    private Integer cityId = 0;
    /**
     * Array resource ids of city lists, indexed by province spinner position.
     */
    private int[] city;
    /**
     * Last requested page; initData increments it before each request, so the first request asks
     * for page 1.
     */
    private int page = 0;
    /**
     * Row count the server reports for the whole query, compared with dataList size to decide
     * whether more pages exist.
     */
    private int total;
    private String loginName, customerID, customerName;
    private ProgressDialog pdDialog;
    private Map<String, String> map;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private ImageView search;
    private EditText username;
    private boolean flag = false;

    /**
     * Request parameters, overwritten by getData before every request.
     */
    private HashMap<Object, String> dataSource = new HashMap<Object, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_schoolmaten);
        customerName = "";
        mHandler = new Handler();
        initView();
        // Not cancelable by the user; only doSucess or doFailure dismiss it.
        pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
        // Sends the first request with province and city 0, before loadProAndCity restores the
        // saved selection; later spinner selections trigger their own refreshes.
        initData();
        loadProAndCity();
    }

    @Override
    public void initView() {

        province = (Spinner) findViewById(R.id.province);
        city_spinner = (Spinner) findViewById(R.id.city);
        mbbslist = (XListView) findViewById(R.id.schoolmate);
        username = (EditText) findViewById(R.id.username);
        mbbslist.setPullLoadEnable(true);
        mbbslist.setXListViewListener(this);

        city = GetCitysAndProvince.instanse().getCity();

        SharedPreferences sp = getSharedPreferences("PD",
                Activity.MODE_PRIVATE);
        // Empty string when no customerID was saved at login.
        customerID = sp.getString("customerID", "");

        search = (ImageView) findViewById(R.id.serach);
        search.setOnClickListener(this);

        username.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke schedules its own delayed refresh, and none are cancelled, so
                // fast typing queues one request per change.
                customerName = username.getText().toString();
                onRefresh();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void loadProAndCity() {

        province.setPrompt("请选择省份");
        province_adapter = ArrayAdapter.createFromResource(this,
                R.array.province_item, android.R.layout.simple_spinner_item);
        province_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(province_adapter);
        // Restores the province index that login stored from the server profile.
        province.setSelection(getSharedPreferences("PD", Activity.MODE_PRIVATE)
                .getInt("province", 0));
        province.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The spinner position doubles as provinceId and as the index into city, so the
                // province array and city must have matching lengths.
                provinceId = province.getSelectedItemPosition();
                select(city_spinner, city_adapter, city[provinceId]);
                // A new city listener replaces the previous one on each province change.
                city_spinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // cityId is a position within the current province's city list,
                                // not a global id.
                                cityId = city_spinner.getSelectedItemPosition();
                                onRefresh();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Builds a fresh adapter from the given array resource and installs it on the spinner.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
                        int arry) {
        adapter = ArrayAdapter.createFromResource(this, arry,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        SharedPreferences sp = getSharedPreferences("PD", Activity.MODE_PRIVATE);
        // The saved city is only reused when the chosen province is the saved one; e.g. saved
        // province 3 and city 5 gives city 5 for province 3 but city 0 for province 4.
        spin.setSelection(provinceId == sp.getInt("province", 0) ? sp.getInt("city", 0) : 0);
    }

    @Override
    public void initData() {// 接口加载

        // Must run before getData, which copies page into the parameters.
        page++;
        getData();

        RequestCenter.getLocalSchoolMate(dataSource, LocalSchoolmatenActivity.this);

    }

    public void getData() {
        dataSource.put("customerID", customerID);
        dataSource.put("province", String.valueOf(provinceId));
        dataSource.put("city", String.valueOf(cityId));
        dataSource.put("customerName", customerName);
        dataSource.put("page", String.valueOf(page));
        // Fixed page size of 10 rows.
        dataSource.put("rows", String.valueOf(10));

    }

    /**
     * 请求结果，用于处理数据,网络请求成功后返回的数据
     */
    @Override
    public boolean doSucess(Object result, String message, String url) {
        // 在此处处理返回的数据
        if (pdDialog != null) {
            pdDialog.dismiss();
        }
        // Expects result to be a map whose "data" map holds an Integer "total" and a "rows" list;
        // any other shape throws a cast or null-pointer exception.
        total = (Integer) ((HashMap<String, Object>) ((HashMap<String, Object>) result).get("data")).get("total");
        ArrayList<HashMap<String, Object>> rows = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) ((HashMap<String, Object>) result).get("data")).get("rows");
        if (rows != null) {
            // A first page replaces earlier results; later pages are appended.
            if (page == 1) {
                dataList.clear();
            }
            for (int i = 0; i < rows.size(); i++) {
                dataList.add(rows.get(i));
            }
            getDataSource();
        }
        return super.doSucess(result, message, url);
    }

    @Override
    public boolean doFailure(HttpException error, String message, String url) {
        if (pdDialog != null) {
            pdDialog.dismiss();
        }
        return super.doFailure(error, message, url);
    }

    /**
     * Ends both pull animations and stamps the header with the current time as HH:mm:ss.
     */
    private void onLoad() {
        mbbslist.stopRefresh();
        mbbslist.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        long timestr = System.currentTimeMillis();
        String current_time = sdf.format(timestr);
        mbbslist.setRefreshTime(current_time, timestr);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying first empties the visible list until the new page
                // arrives.
                dataList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Reset to 0 so that initData's increment requests page 1.
                page = 0;
                initData();
                // Runs right after the request is sent, not after its response.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page keeps its value, so initData requests the next page and doSucess appends
                // it.
                initData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.serach:
                if (!"".equals(username.getText().toString()) || username.getText().toString() != null) {
                    customerName = username.getText().toString();
                    onRefresh();
                }

                break;
        }
    }

    @Override
    public void initListener() {

    }

    public void getDataSource() {
        if (adapter == null) {
            // Created once; later responses only notify it.
            adapter = new MemberAdapter(dataList, LocalSchoolmatenActivity.this, false);
        } else {
            adapter.notifyDataSetChanged();
        }

        // E.g. total 23 at 10 rows a page: after three pages the size is 23 and loading more is
        // turned off; an empty result also turns it off.
        if (dataList.size() == 0 || dataList.size() == total) {
            mbbslist.setPullLoadEnable(false);
        } else {
            mbbslist.setPullLoadEnable(true);
        }

        // Only a fresh query attaches the adapter to the list.
        if (page == 1) {
            mbbslist.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // 条目点击事件
        mbbslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(LocalSchoolmatenActivity.this,
                        PersonalDetailsActivity.class);
                // The list position is shifted down by one to index dataList, so position 1 opens
                // the first row.
                loginName = dataList.get(position - 1).get("customerName").toString();
                intent.putExtra("loginName", loginName);
                intent.putExtra("customerName", dataList.get(position - 1).get("customerName").toString());
                intent.putExtra("customerHeadImg", dataList.get(position - 1).get("customerHeadImg").toString());
                intent.putExtra("college", dataList.get(position - 1).get("college").toString());
                intent.putExtra("year", dataList.get(position - 1).get("year").toString());
                intent.putExtra("major", dataList.get(position - 1).get("major").toString());
                // The detail screen gets the row's cust_userId as topicUserID.
                intent.putExtra("topicUserID", dataList.get(position - 1).get("cust_userId").toString());
                intent.putExtra("company", dataList.get(position - 1).get("company").toString());
                startActivity(intent);
            }
        });

    }
}
