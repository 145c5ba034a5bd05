/*
 * Logs a user in and prepares their session. If the chat SDK already reports a login, it goes
 * straight to the home screen. Otherwise login validates the input, shows a progress dialog and
 * posts the credentials on a worker thread. A main-thread Handler then parses the reply, writes
 * the profile to the "PD" preferences and the "userDb" database, opens the next screen and logs in
 * to the chat service. getContactInfo fetches the friend list on another thread, and
 * processContactsAndGroups stores it in memory and in UserDao, adds the two fixed entries and
 * loads the blacklist and groups. setUserHearder gives each contact its index letter.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.DemoApplication;
import com.evrolia.haochuanda.DemoHXSDKHelper;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.db.UserDao;
import com.evrolia.haochuanda.domain.User;
import com.evrolia.haochuanda.entity.UserInfo;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 * 
 * 
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Request code whose result onActivityResult reads as the current user's nickname.
	 */
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * Cleared when the user cancels the dialog; onError checks it.
	 */
	private boolean progressShow;
	/**
	 * Set when onCreate skips the login form; onResume then returns at once.
	 */
	private boolean autoLogin = false;
	private String currentUsername;
	private String currentPassword;
	private DbUtils db;
	private UserInfo user;
	/**
	 * Replaced on every login call; it receives the raw reply string.
	 */
	protected Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果用户名密码都有，直接进入主页面
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, HomeActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		db = DbUtils.create(LoginActivity.this, "userDb");
		user = new UserInfo();

		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);

		// 如果用户名改变，清空密码
		usernameEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any username edit clears the password, including the prefill below.
				passwordEditText.setText(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		if (DemoApplication.getInstance().getUserName() != null) {
			// Prefills the username the application stored after an earlier chat login.
			usernameEditText.setText(DemoApplication.getInstance().getUserName());
		}

	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Checks run in order: network, username, password; the first failure shows a toast and
		// stops.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setCanceledOnTouchOutside(false);
		// Touching outside cannot cancel, only the back key; cancelling just clears progressShow,
		// and the request continues.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		// Runs after currentUsername is set, because its request carries that name.
		getContactInfo();
		final long start = System.currentTimeMillis();

		/**
		 * 处理登录接口返回的数据
		 */
		handler = new Handler() {
			private JSONObject jsonObject;
			private SharedPreferences.Editor spEd;
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					// A reply that is not JSON, or lacks a read key, is only logged by the catch
					// below.
					jsonObject = new JSONObject((String) msg.obj);
					int code = jsonObject.getInt("code");
					// Code 1 is success and code 0 a rejection with a "message"; any other code is
					// ignored.
					if (code == 1) {
						if (!LoginActivity.this.isFinishing())
							pd.dismiss();
						String remark = jsonObject.getString("remark");
						JSONObject information = jsonObject.getJSONObject("data");
						spEd = getSharedPreferences("PD", Activity.MODE_PRIVATE)
								.edit();
						// A logonCount of 0 sends the user to JudgeAvtivity instead of the home
						// screen.
						Integer logonCount = information.getInt("logonCount");
						spEd.putString("loginname", currentUsername);
						spEd.putString("loginpassword",
								currentPassword);
						String province = information.getString("province");
						String email = information.getString("email");
						spEd.putString("email", email);
						// Non-numeric values store 0, e.g. "12" gives 12 and "null" gives 0; the
						// local schoolmate screen uses these ints as spinner indexes.
						spEd.putInt("province", province.matches("\\d+") ? Integer.parseInt(province) : 0);
						String city = information.getString("city");
						spEd.putInt("city", city.matches("\\d+") ? Integer.parseInt(city) : 0);
						String education = information.getString("education");
						spEd.putString("education", education);
					
						String area = information.getString("area");
						spEd.putString("area", area);
						
						String selfhoodsign = information.getString("selfhoodsign");
						spEd.putString("selfhoodsign", selfhoodsign);
						user.setSelfhoodsign(selfhoodsign);
						
						String areaStr = information.getString("areaStr");
						spEd.putString("areaStr", areaStr);
						user.setAreaStr(areaStr);
						String college = information.getString("college");
						spEd.putString("college", college);
						user.setCollege(college);
						String customerID = information.getString("customerID");
						// The local schoolmate screen reads this key as the request's customerID.
						spEd.putString("customerID", customerID);
						user.setCustomerID(customerID);
						String jSESSIONID = information.getString("jSESSIONID");
						spEd.putString("jSESSIONID", jSESSIONID);
						user.setjSESSIONID(jSESSIONID);
						String cust_userId = information.getString("cust_userId");
						spEd.putString("cust_userId", cust_userId);
						user.setCust_userId(cust_userId);
						String instructor = information.getString("instructor");
						spEd.putString("instructor", instructor);
						user.setInstructor(instructor);
						String referrer = information.getString("referrer");
						spEd.putString("referrer", referrer);
						user.setReferrer(referrer);
						String major = information.getString("major");
						spEd.putString("major", major);
						user.setMajor(major);
						String relation = information.getString("relation");
						spEd.putString("relation", relation);
						user.setRelation(relation);
						String series = information.getString("series");
						spEd.putString("series", series);
						user.setSeries(series);
						String year = information.getString("year");
						spEd.putString("year", year);
						user.setYear(year);
						String customerName = information.getString("customerName");
						spEd.putString("customerName", customerName);
						user.setCustomerName(customerName);
						String gender = information.getString("gender");
						spEd.putString("gender", gender);
						user.setGender(gender);
						String genderStr = information.getString("genderStr");
						spEd.putString("genderStr", genderStr);
						user.setGenderStr(genderStr);
						String customerHeadImg = information.getString("customerHeadImg");
						spEd.putString("customerHeadImg", customerHeadImg);
						user.setCustomerHeadImg(customerHeadImg);
						String company = information.getString("company");
						spEd.putString("company", company);
						user.setCompany(company);
						String custIdentity = information.getString("custIdentity");
						spEd.putString("custIdentity", custIdentity);
						// commit writes synchronously, so the values are stored before the next
						// screen starts.
						spEd.commit();
						
						try {
							// A failed save is only logged; login continues.
							db.save(user);
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (logonCount == 0) {
							startActivity(new Intent(LoginActivity.this,
									JudgeAvtivity.class));
						} else {
							startActivity(new Intent(LoginActivity.this,
									HomeActivity.class));
						}
						// The chat login runs asynchronously after the next screen is started.
						EMChatlog();
						// An incomplete profile also opens UserInfoActivity on top of the screen
						// chosen above.
						if("userInfoImperfect".equals(remark)) {
							startActivity(new Intent(LoginActivity.this,
									UserInfoActivity.class));
							Toast.makeText(LoginActivity.this, "请完善信息后继续使用", Toast.LENGTH_SHORT).show();
							finish();
						}
						finish();

					} else if (code == 0) {
						pd.dismiss();
						// Logout runs on a worker thread with no callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DemoApplication.getInstance().logout(null);
							}
						}).start();
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("message"), Toast.LENGTH_LONG)
								.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://app-server.example/customerAction!loginNew.action";
				Map<String, String> form = new HashMap<String, String>();
				form.put("loginname", currentUsername);
				form.put("password", currentPassword);
				// Runs on the worker thread; the reply string becomes the message object for the
				// UI handler.
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(form, orderurl)));

			}
		}).start();
	}

	/**
	 * 对URL参数进行编码
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Logs in to the chat service with currentUsername and a fixed password; success stores both
	 * in the application and reloads contacts.
	 */
	protected void EMChatlog() {
		// 环信登陆
		EMChatManager.getInstance().login(currentUsername, "1", new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});

				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword("1");

				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
					getContactInfo();

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// Only acts while the dialog was not cancelled.
				if (progressShow) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
	}

	/**
	 * 从服务器获取联系人信息，进行解析后存入数据库
	 */
	private void getContactInfo() {
		// Bound to the main looper, so processing runs on the UI thread even when a chat callback
		// thread calls this method.
		final Handler contactHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					processContactsAndGroups((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The login name goes into the query string, encoded by encodeParam.
				String orderurl = "http://app-server.example/customerAction"
						+ "!myFriendsGridUI.action?loginname=" + encodeParam(currentUsername);
				contactHandler.sendMessage(contactHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_SETNICK is handled; register and forgetpassword use
		// request code 0, so their results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SETNICK:
				DemoApplication.currentUserNick = data
						.getStringExtra("edittext");
				
				break;
			}
		}

	}

	/**
	 * 进行相关处理，如存数据库，是否更新等
	 * 
	 * @param str
	 */
	private void processContactsAndGroups(String str) throws Exception {
		// Expects a "rows" array; a missing array or field throws, and contactHandler logs it.
		JSONObject rootJson = new JSONObject(str);
		JSONArray contactinfo = rootJson.getJSONArray("rows");
		// ** 转入Map结构中**/
		Map<String, User> userlist = new HashMap<String, User>();
		for (int i = 0; i < contactinfo.length(); i++) {
			JSONObject jsonObj = contactinfo.getJSONObject(i);
			User user = new User();
			user.setUsername(jsonObj.getString("loginname"));
			user.setNick(jsonObj.getString("customerName"));
			user.setAvatar(jsonObj.getString("customerHeadImg"));
			setUserHearder(jsonObj.getString("loginname"), user);
			// Keyed by loginname, so a repeated login name keeps the last row.
			userlist.put(jsonObj.getString("loginname"), user);
		}
		// ** 添加好友申请条目*/
		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		newFriends.setAvatar("");
		// The fixed entries are added after the real contacts and overwrite any contact with the
		// same username.
		userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		// ** 添加群聊条目*/

		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername(Constant.GROUP_USERNAME);
		groupUser.setNick(strGroup);
		// Only the group entry gets an explicit empty header; the new-friends entry gets no header
		// here.
		groupUser.setHeader("");
		groupUser.setAvatar("");
		userlist.put(Constant.GROUP_USERNAME, groupUser);

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 黑名单和群聊要联网获取，不能在主线程中进行
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取黑名单列表
					List<String> blackList = EMContactManager.getInstance()
							.getBlackListUsernamesFromServer();
					// 保存黑名单
					EMContactManager.getInstance().saveBlackList(blackList);

					// 获取群聊列表
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void forgetpassword(View view) {
		startActivityForResult(
				new Intent(this, ForgetpasswordActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (autoLogin) {
			return;
		}
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		// Uses the nickname when present, otherwise the username.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The new-friends entry gets an empty header; an empty name would throw at charAt below.
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			// Names starting with a digit are grouped under "#".
			user.setHeader("#");
		} else {
			
			// Takes the pinyin of the first character and upper-cases its first letter, e.g. a
			// nickname starting with 王 gives "W".
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// Any first letter outside a-z falls back to "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
