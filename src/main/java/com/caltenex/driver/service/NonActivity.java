package com.caltenex.driver.service;

import android.content.Context;
import android.content.Intent;

/*
 * Service control for callers that are not activities.
 */
public class NonActivity {

	public void stopServicefromNonActivity(Context context) {
		context.stopService(new Intent(context, LocationUpdate.class));
	}
}
