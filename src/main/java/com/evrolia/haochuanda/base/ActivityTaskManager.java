/*
 * Keeps one process-wide list of soft references to the activities passed to saveActivity, which
 * BaseActivity.onCreate calls, so code can reach the newest screen or finish them all. The single
 * instance is created lazily under a lock, but the list itself is not synchronized.
 */
package com.evrolia.haochuanda.base;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 
 * Activity 任务栈管理类
 * 
 */
public class ActivityTaskManager {
	/**
	 * Soft references let the collector reclaim an activity under memory pressure, so any entry
	 * may yield null.
	 */
	private ArrayList<SoftReference<BaseActivity>> mActivityList = null;

	private static ActivityTaskManager mActivityTaskManager = null;

	private ActivityTaskManager() {
		mActivityList = new ArrayList<SoftReference<BaseActivity>>();
	}

	/**
	 * 获取实例化对象
	 * 
	 * @return
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (mActivityTaskManager == null) {
			mActivityTaskManager = new ActivityTaskManager();
		}
		return mActivityTaskManager;
	}

	/**
	 * 将Baseactivity压入栈中
	 * 
	 * @param activity
	 */
	public void saveActivity(BaseActivity activity) {
		mActivityList.add(new SoftReference<BaseActivity>(activity));
	}

	/**
	 * 清除Activity栈中所有的Activity
	 */
	public void clearActivityTask() {
		for (int i = 0; i < mActivityList.size(); i++) {
			// Reclaimed entries are skipped and finish is called on each live one before the list
			// is emptied.
			if (mActivityList.get(i).get() != null) {
				mActivityList.get(i).get().finish();
			}
		}
		mActivityList.clear();
	}

	/**
	 * 获得 当前Activity ,应用于 弹出对话框时。
	 * 
	 * @return
	 */
	public BaseActivity getActivity() {
		// Returns the newest entry; throws IndexOutOfBoundsException on an empty list and returns
		// null if that activity was reclaimed.
		return mActivityList.get(mActivityList.size() - 1).get();
	}

	/**
	 * 清除当前任务栈中的Activity
	 */
	public void clearCurrentActivity() {
		if (mActivityList != null && !mActivityList.isEmpty()) {
			// Drops only the last reference; the activity itself is not finished.
			mActivityList.remove(mActivityList.size() - 1);
		}
	}

}
