/*
 * Keeps one static stack of activities so any code can find the newest one or finish them all.
 * Activities push themselves when created and remove themselves when destroyed, and
 * currentActivity returns the last one pushed, or null when the stack is empty.
 */
package com.bm.corelibs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/** 单一实例 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 获取当前Activity（堆栈中最后一个压入的），没有时返回null */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 把（已销毁的）Activity移出堆栈 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		// The loop runs over a copy, and the stack is cleared first, so removeActivity calls made
		// while activities finish cannot change the list being looped over.
		List<Activity> all = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
