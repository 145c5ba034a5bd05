/*
 * Shows replies in an expandable list: each group is a Reply with avatar, name, URL-decoded
 * content, time and a reply button, and its children are the UserReply entries from
 * getToReplyList. Tapping an avatar or child name opens PersonalDetailsActivity. The reply button
 * opens a dialog that caps input at 30 characters and fills the shared replyMap from the "PD"
 * preferences and the chosen group. On confirm it URL-encodes the text and posts it on a worker
 * thread. On success, a local UserReply is inserted at the top of that group's children and the
 * list is redrawn. replyMap, eText, string_num and username are reused by every dialog.
 */
package com.evrolia.haochuanda.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;
import com.evrolia.haochuanda.entity.Reply;
import com.evrolia.haochuanda.entity.UserReply;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	
	private List<Reply> group_list;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<UserReply> itemList;
	/**
	 * One map reused for every reply: createDialog overwrites the target and author keys, the
	 * confirm button adds "content", and sendreply posts the map and builds the local entry from
	 * it.
	 */
	private Map<String, String> replyMap;
	/**
	 * Point at the views of the most recently opened dialog; the TextWatcher and the confirm
	 * button read them through these fields.
	 */
	private EditText eText;
	private TextView string_num;
	private String content;
	private String replyUserID;
	private String username;
	public ExpandableListViewAdapter(Context _context,
			List<Reply> _group_list, LayoutInflater _layoutInflater,String replyUserID) {
		this.context = _context;
		this.group_list = _group_list;
		this.layoutInflater = _layoutInflater;
		this.replyMap= new HashMap<String, String>();
		this.replyUserID=replyUserID;
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	/**
	 * If reading the reply list throws, for example because it is null, the exception is swallowed
	 * and the group reports 0 children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		
		int i = 0;
		
		try{
			
			i = group_list.get(groupPosition).getToReplyList().size();
			
		}catch(Exception e){
			
		}
		
		return i;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group_list.get(groupPosition).getToReplyList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs repeat across groups; hasStableIds returning false tells the list not to rely
		// on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if(convertView == null){
			convertView=layoutInflater.inflate(R.layout.reply_list_item, null);
			groupHolder = new GroupHolder();
			groupHolder.headImg = (ImageView)convertView.findViewById(R.id.reply_head_img);
			groupHolder.name = (TextView)convertView.findViewById(R.id.reply_user_name);
			groupHolder.content = (TextView)convertView.findViewById(R.id.repaly_user_content);
			groupHolder.time = (TextView)convertView.findViewById(R.id.repaly_user_time);
			groupHolder.reply = (TextView)convertView.findViewById(R.id.user_reply_btn);
			groupHolder.view = convertView.findViewById(R.id.line_group);
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupHolder)convertView.getTag();
		}
		groupHolder.name.setText(group_list.get(groupPosition).getReplyUserName());
		try {
			// Stored content is URL-encoded and decoded here as UTF-8; for example "a+b%21"
			// becomes "a b!".
			groupHolder.content.setText( URLDecoder .decode(group_list.get(groupPosition).getContent(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		groupHolder.time.setText(group_list.get(groupPosition).getReplytime());
		String imgUrl = group_list.get(groupPosition).getReplyUserHead();
		
		//显示网络图片
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)//设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.hand)//设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true)//是否緩存都內存中
				.cacheOnDisk(true)//是否緩存到sd卡上
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

				ImageLoader.getInstance().displayImage(
						"http://bbs.example" + imgUrl,
						groupHolder.headImg, options);// 普通显示图片
				groupHolder.headImg.setOnClickListener(new MyClick(groupPosition));
				groupHolder.reply.setOnClickListener(new UserReplyClick(groupPosition));
				// Reset to GONE first because views are recycled; the group's line is shown only
				// when the group has no children.
				groupHolder.view.setVisibility(View.GONE);
				if(group_list.get(groupPosition).getToReplyList().size()==0){
					groupHolder.view.setVisibility(View.VISIBLE);
				}
				return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		if(null == convertView){
			convertView = layoutInflater.inflate(R.layout.user_reply_item,null);
			itemHolder = new ItemHolder();
			itemHolder.name = (TextView) convertView.findViewById(R.id.user_reply_name);
			itemHolder.content = (TextView) convertView.findViewById(R.id.user_reply_content);
			itemHolder.view = convertView.findViewById(R.id.line);
			convertView.setTag(itemHolder);
		}else{
			itemHolder = (ItemHolder)convertView.getTag();
		}
		// Overwrites the shared itemList with this group's children on every child bind.
		itemList=group_list.get(groupPosition).getToReplyList();                  
		itemHolder.name.setText(itemList.get(childPosition).getReplyUserName()+":");
		try {
			itemHolder.content.setText( URLDecoder.decode(itemList.get(childPosition).getContent(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}                                                                                                                                
		// The listener keeps this list and position and, when tapped, opens the profile of the
		// entry's replytoUserID.
		itemHolder.name.setOnClickListener(new UserNameClick(childPosition,itemList));
		itemHolder.view.setVisibility(View.GONE);
		// The line is shown only under the last child; with 3 children it appears only at
		// childPosition 2.
		if(childPosition==itemList.size()-1){
			itemHolder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder
	{
		public ImageView headImg;
		public TextView name;
		public TextView content;
		public TextView time;
		public TextView reply;
		public View view;
	}
	class ItemHolder
	{
		public TextView name;
		public TextView content;
		public View view;
	}
	class MyClick implements View.OnClickListener{
		private int position;
		public MyClick(int position) {
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, PersonalDetailsActivity.class);
			intent.putExtra("topicUserID", group_list.get(position).getReplyUserID());
			intent.putExtra("flag", true);
			context.startActivity(intent);
		}
		
	}
	class UserNameClick implements View.OnClickListener{
		private int position;
		private List<UserReply> dataList;
		public UserNameClick(int position,List<UserReply> dataList) {
			this.position=position;
			this.dataList=dataList;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, PersonalDetailsActivity.class);
			intent.putExtra("topicUserID", dataList.get(position).getReplytoUserID());
			intent.putExtra("flag", true);
			context.startActivity(intent);
		}

	}
	class UserReplyClick implements View.OnClickListener {
		private int position;
		public UserReplyClick(int position) {
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// Opens the reply dialog for this group, with a 30-character limit.
			createDialog("回复", "请输入回复", 30, position);

		}

	}
	public void createDialog(String titleName, String hint, final int strnum,
			final int position) {
		// The author ID and name come from the "PD" preferences under "cust_userId" and
		// "customerName", and the group's reply ID and user ID become the reply target.
		replyMap.put("replyUserID", context.getSharedPreferences("PD",
			Context.MODE_PRIVATE).getString("cust_userId", ""));
		replyMap.put("replyToID", group_list.get(position).getReplyID());
		replyMap.put("replyToUserID", group_list.get(position).getReplyUserID());
		username=context.getSharedPreferences("PD",Context.MODE_PRIVATE).getString("customerName", "");
		replyMap.put("replyTitle", username);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
		builder.setView(dialogView);

		eText = (EditText) dialogView.findViewById(R.id.edit_content);
		string_num = (TextView) dialogView.findViewById(R.id.userinfo_string_num);
		eText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against the limit, e.g. "(12/30)".
				string_num.setText("(" + s.length() + "/" + strnum + ")");
				selectionStart = eText.getSelectionStart();
				selectionEnd = eText.getSelectionEnd();
				// Typing a 31st character with the cursor at 31 deletes range 30 to 31, sets the
				// text back and puts the cursor at 30. The setText call fires this watcher again,
				// but at 30 characters nothing more is removed.
				if (temp.length() > strnum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					eText.setText(s);
					eText.setSelection(tempSelection);
				}
			}
		});
		eText.setHint(hint);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				content = eText.getText().toString();
				// Empty input only shows a toast and nothing is sent; whitespace-only text is not
				// empty and is sent.
				if ("".equals(content)) {
					Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
				try {
					// Sent percent-encoded; the list decodes content when drawing, so the locally
					// added entry keeps this encoded form too.
					replyMap.put("content", URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sendreply(position);
				}
			}
		});
		builder.show();
	}

	protected void sendreply(final int position) {

		// Created on the thread that calls sendreply, the UI thread when reached from the dialog
		// button, so handleMessage can update the list and show toasts.
		final Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Boolean.TRUE.equals treats a null or non-Boolean result as failure.
				if(Boolean.TRUE.equals(msg.obj)){
					// Only the encoded content and the author name are filled; the other fields
					// are null.
					UserReply userReply=new UserReply(replyMap.get("content"), null, null,username, null, null, null);
					itemList=group_list.get(position).getToReplyList();
					// Inserted at index 0 so the new reply appears first in the group, and
					// notifyDataSetChanged redraws the list.
					itemList.add(0, userReply);
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				}
			}

		};
		new Thread() {
			@Override
			public void run() {
				String urlStr = "http://bbs.example/bBSReplyAction!bbsReplyToUI.action?";
				try {
					mHandler.sendMessage(mHandler.obtainMessage(0,
							HttpUtil.submitDataByDoPost(replyMap, urlStr)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}
}
