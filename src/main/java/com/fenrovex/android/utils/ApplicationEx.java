/*
 * Tracks the open activities in one list so that the app can close them all, and the constructor
 * publishes the instance for the static getInstance. clearActivity drops entries that are already
 * finishing. exit finishes every tracked activity while looping over a copy of the list, so
 * changes to the list during finish cannot break the loop, and then empties the list.
 */
package com.fenrovex.android.utils;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用类：记录打开的Activity，退出时全部关闭
 */
public class ApplicationEx extends Application {

	private static ApplicationEx instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public ApplicationEx() {
		instance = this;
	}

	public static ApplicationEx getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 移除已关闭的Activity
	 */
	public void clearActivity() {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
	}

	/**
	 * 退出应用：关闭所有打开的Activity
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
