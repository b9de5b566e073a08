/*
 * Assigns three views from a source view to SettingActivity's fields and clears them again in
 * unbind.
 */
package com.taltedex.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

/**
 * Butter Knife binding for SettingActivity: the version panel and the title it is opened from.
 */
public class SettingActivity_ViewBinding implements Unbinder {

	private SettingActivity target;

	@UiThread
	public SettingActivity_ViewBinding(SettingActivity target) {
		// Searches the whole window through the decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SettingActivity_ViewBinding(SettingActivity target, View source) {
		this.target = target;
		// findRequiredViewAsType fails with the quoted field name if the id is missing or the view
		// has another type.
		target.appInfoLayout = Utils.findRequiredViewAsType(source, R.id.app_info_layout, "field 'appInfoLayout'", RelativeLayout.class);
		target.appInfoText = Utils.findRequiredViewAsType(source, R.id.app_info_text, "field 'appInfoText'", TextView.class);
		target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SettingActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes any second unbind hit the exception above.
		this.target = null;

		// Afterwards the activity's fields are null, so reading them then would throw
		// NullPointerException.
		target.appInfoLayout = null;
		target.appInfoText = null;
		target.titleText = null;
	}
}
