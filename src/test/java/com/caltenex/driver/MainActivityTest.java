/*
 * Follows the launch path: MainActivity asks for the service, and the test then starts the service
 * from that same intent. It checks that the service registers for GPS updates, follows each fix
 * and reports on its timer.
 */
package com.caltenex.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.caltenex.driver.service.LocationUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the way the README runs the app. */
public class MainActivityTest extends DriverTest {

	@Test
	public void launchStartsTheServiceThatFollowsTheGps() throws Exception {
		// Seeds the GPS provider's last fix before the service starts, so the check at 410 can see
		// that the service read it on start.
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.0, 77.0, 0, 10));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(LocationUpdate.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the intent from startService, so the test creates and starts
		// the service itself.
		start(intent);

		assertEquals(1, gps().getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(12.0, LocationUpdate.latitude1, 0);
		fix(12.5, 77.5, 30, 10);
		assertEquals(12.5, LocationUpdate.latitude1, 0);
		assertEquals(77.5, LocationUpdate.longitude1, 0);
		// One timer tick sends one report to the server.
		tick(1);
		assertEquals(1, server.reports.size());
	}
}
