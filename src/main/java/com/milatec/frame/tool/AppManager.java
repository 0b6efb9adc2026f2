/*
 * Process-wide singleton that tracks open activities in creation order; BaseAty adds itself in
 * onCreate and removes itself in onDestroy, so the last element is the newest live activity.
 */
package com.milatec.frame.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 活动中的Activity栈
 */
public class AppManager {

	private static final AppManager INSTANCE = new AppManager();
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶（最后打开）的Activity */
	public Activity getTopActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 结束所有Activity */
	public void killAllActivity() {
		// Iterates over a copy so changes to the stack cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared at once, since onDestroy of the finished activities runs later and their
		// removeActivity calls then find nothing to remove.
		activityStack.clear();
	}
}
