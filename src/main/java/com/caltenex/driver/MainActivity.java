/*
 * Launch entry point: on creation it asks Android to start the LocationUpdate service, and it
 * holds one MyStatus shared by the whole process through a static field.
 */
package com.caltenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltenex.driver.data.MyStatus;
import com.caltenex.driver.service.LocationUpdate;

/*
 * The launcher activity: it starts the location service.
 */
public class MainActivity extends Activity {

	public static MyStatus mMyStatus = new MyStatus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, LocationUpdate.class));
	}
}
