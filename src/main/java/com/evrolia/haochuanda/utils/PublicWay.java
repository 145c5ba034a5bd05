/*
 * Holds an app-wide static list of activities and an int initialised to 9, both mutable.
 */
package com.evrolia.haochuanda.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：PublicWay.java<br/>
 *
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 9;
	
}
