/*
 * Lists, in a plain ListView, the nicknames of the contacts held by DemoApplication. The two
 * special entries keyed by Constant.NEW_FRIENDS_USERNAME and Constant.GROUP_USERNAME are left out.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.DemoApplication;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.domain.User;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored with "isConflict" set, the method returns before setContentView, so the
		// screen stays blank.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
		setContentView(R.layout.activity_contacts);
		// 登录时存入的联系人，不含"申请与通知"、"群聊"两个条目
		List<String> names = new ArrayList<String>();
		// Names appear in the order the contact map's values() yields them; no sorting is done.
		for (User user : DemoApplication.getInstance().getContactList().values()) {
			if (!Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername()) && !Constant.GROUP_USERNAME.equals(user.getUsername()))
				names.add(user.getNick());
		}
		((ListView) findViewById(R.id.contacts_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

}
