/*
 * Wraps an activity's ActionBar so that showing or hiding it also switches the system bars between
 * visible and low-profile.
 */
package com.garteza.n64.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

public class ActionBarHelper {

	private ActionBar actionBar;

	private ActionBarHelper(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/**
	 * Returns null when the activity has no action bar, so callers must check before calling show,
	 * hide or isShowing.
	 */
	public static ActionBarHelper forActivity(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		return (actionBar == null ? null : new ActionBarHelper(actionBar));
	}

	public void show(View decorView) {
		actionBar.show();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public boolean isShowing() {
		return actionBar.isShowing();
	}

	public void hide(View decorView) {
		actionBar.hide();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
