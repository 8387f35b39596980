package com.caltenex.driver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/*
 * Shows the "message" extra: the server's answer of a trip request.
 */
public class NotificationAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("message"));
		setContentView(message);
	}
}
