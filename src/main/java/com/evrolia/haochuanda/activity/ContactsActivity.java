package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evrolia.haochuanda.R;

public class ContactsActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
		setContentView(R.layout.activity_contacts);
		
	}

}
