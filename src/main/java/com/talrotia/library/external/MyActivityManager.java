/*
 * A lazily created singleton that keeps a set of registered activities. pushActivity adds an
 * activity and popActivity removes one. Callers can finish every activity whose class differs from
 * a given one, or finish them all and empty the set.
 */
package com.talrotia.library.external;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

public class MyActivityManager {
	private Set<Activity> activities;
	private static MyActivityManager instance;

	private MyActivityManager() {
		activities = new HashSet<Activity>();
	}
	@Keep
	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}
	@Keep
	public void clearBackgroundActivity(Activity currentActivity) {
		for (Activity activity : activities) {
			if (activity != null && currentActivity != null) {
				try {
					// The comparison is by exact runtime class, so other instances of the current
					// activity's class are kept. Nothing is removed from the set here, so finished
					// activities stay registered until popped.
					if (!(activity.getClass().equals(currentActivity.getClass()))) {
						activity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Keep
	public void exit() {
		for (Activity activity : activities) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		activities.clear();
	}
	@Keep
	public void popActivity(Activity activity) {
		if(activities.contains(activity)){
			activities.remove(activity);
		}
	}
	@Keep
	public void pushActivity(Activity activity) {
		activities.add(activity);
	}
}
