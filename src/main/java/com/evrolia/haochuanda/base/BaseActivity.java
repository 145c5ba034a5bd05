/*
 * Common base for screens: each one registers itself with ActivityTaskManager when created.
 * Subclasses get HTTP callbacks that return false by default, and they must implement the three
 * init hooks.
 */
package com.evrolia.haochuanda.base;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

public abstract class BaseActivity extends Activity implements HttpCallBack{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTaskManager.getInstance().saveActivity(this);
		if (filterSystemkill(savedInstanceState)) {
		}
	}

	public abstract void initData();

	public abstract void initView();

	public abstract void initListener();

	@Override
	public boolean doSucess(Object res, String respCode, String mothodType) {
		return false;
	}

	@Override
	public boolean doFailure(HttpException error, String description,
			String mothodType) {
		return false;
	}

	// 是否为进程被系统回收后重建
	private boolean filterSystemkill(Bundle savedInstanceState) {
		// True when the system passed a saved state, meaning the activity is being recreated.
		return savedInstanceState != null;
	}
}
