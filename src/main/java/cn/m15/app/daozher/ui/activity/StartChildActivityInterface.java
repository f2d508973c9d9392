package cn.m15.app.daozher.ui.activity;

import android.os.Bundle;

/**
 * Lets a child activity be opened with extras inside an activity group.
 */
public interface StartChildActivityInterface {
	/**
	 * when an activity which in the lower LocalActivityGroup layer call this function
	 * it will remove the Parent class's view and add this activity's view to this LocalActivityGroup
	 */
	public void start(Class<?> subClass, Bundle extras);
	public void startChildActivityInOtherGroup(int nextToClass, Class<?> subClass, Bundle extras);
}
