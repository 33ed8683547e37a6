// Stand-in for the Facebook SDK sample's sign-in button: there is no sign-in service, so a click
// reports a failed sign-in to the session listeners.
package com.dradenor.TheNews.sso;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

	private Facebook facebook;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int activityCode, Facebook facebook, String[] permissions) {
		this.facebook = facebook;
	}

	public void click() {
		if (!facebook.isSessionValid()) {
			SessionEvents.onLoginError("Facebook sign-in is not available");
		}
	}
}
