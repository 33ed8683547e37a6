package com.dradenor.TheNews.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-state on/off control of the former main screen's sharing dialog.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
