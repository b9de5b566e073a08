/*
 * Binds BackupsActivity's permission panel field and releases it again. The one-argument
 * constructor searches the activity's decor view, and unbind nulls the field and may run only
 * once.
 */
package com.taltedex.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;

public class BackupsActivity_ViewBinding implements Unbinder {

	private BackupsActivity target;

	@UiThread
	public BackupsActivity_ViewBinding(BackupsActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BackupsActivity_ViewBinding(BackupsActivity target, View source) {
		this.target = target;
		//解析控件
		target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BackupsActivity target = this.target;
		if (target == null) {
			// Reached on a second unbind, because the first one nulled target.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.permissionDialog = null;

	}

}
