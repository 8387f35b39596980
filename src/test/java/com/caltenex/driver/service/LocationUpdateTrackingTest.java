/*
 * Feeds GPS fixes through the location provider and checks which ones the service adds to the trip
 * path, how it sums the trip distance, and what the next report carries. Trip status "A" and free
 * status "F" are switched through the session between fixes. It also checks the service's helpers:
 * the saved address, the notifications and the trip file.
 */
package com.caltenex.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.caltenex.driver.DriverTest;
import com.caltenex.driver.HomeActivity;
import com.caltenex.driver.utils.SessionSave;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;

/** GPS fixes reach the service through the phone's GPS provider and the location client. */
public class LocationUpdateTrackingTest extends DriverTest {
	/** km of 0.001 degree of latitude, with the service's earth radius. */
	private static final double STEP_KM = 0.111226;

	@Test
	public void tripJoinsFastAccurateFixesAndSumsTheirLegs() throws Exception {
		start("7", "21", "A");
		tick(1);
		// Counts for distance as the start point, but the assert at 615 shows it is not in the
		// reported path.
		fix(12.0, 77.0, 3, 10); // slow, before any accepted fix: only the start point
		fix(12.001, 77.0, 30, 10);
		// A fix must be faster than 5 km/h to join the path.
		fix(12.5, 77.5, 5, 10); // exactly 5 km/h: refused
		// An accuracy of 100 m is still accepted, and 100.5 m is not.
		fix(12.002, 77.0, 30, 100);
		fix(12.9, 77.9, 30, 100.5f); // rougher than 100 m: refused
		// Two legs of 0.001 degree each: 12.0 to 12.001, then 12.001 to 12.002.
		assertEquals(2 * STEP_KM, SessionSave.getDistance(app), 0.0001);
		tick(2);
		// Each accepted fix appears twice in the reported path.
		assertEquals("12.001,77.0|12.001,77.0|12.002,77.0|12.002,77.0|", report(1).getString("locations"));
	}

	@Test
	public void freeKeepsOnlyTheNewestPointAsTheTripStart() throws Exception {
		start("7", "", "F");
		tick(1);
		fix(12.0, 77.0, 30, 10);
		// While free, the newest fix replaces the trip start even when it is slow and 500 m rough,
		// so 12.0 is dropped.
		fix(12.01, 77.0, 1, 500);
		SessionSave.saveSession("status", "A", app);
		fix(12.011, 77.0, 30, 10);
		// One leg only, from 12.01 to 12.011, after the status turns to "A".
		assertEquals(STEP_KM, SessionSave.getDistance(app), 0.0001);
		tick(2);
		assertEquals("12.01,77.0|12.011,77.0|", report(1).getString("locations"));
	}

	@Test
	public void gpsOffDropsFixesUntilFiveAccurateOrOneRoughClearTheCheck() throws Exception {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start("7", "21", "A");
		tick(1);
		waitFor(() -> ShadowToast.showedToast("GPS Connection Failed"));
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// While the GPS check is pending, these five accurate fixes are dropped, and only the
		// sixth, 12.01, is kept.
		for (int i = 1; i <= 5; i++)
			fix(12.0 + i / 1000.0, 77.0, 30, 10);
		fix(12.01, 77.0, 30, 10);
		tick(2);
		assertEquals("12.01,77.0|", report(1).getString("locations"));

		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tick(3);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A single rough fix (150 m) clears the check but is not kept itself.
		fix(12.02, 77.0, 30, 150);
		fix(12.03, 77.0, 30, 10);
		tick(4);
		assertEquals("12.03,77.0|", report(3).getString("locations"));
	}

	@Test
	public void destroyDisconnectsTheClientAndStopsTheReports() throws Exception {
		start("7", "", "F");
		tick(1);
		destroy();
		assertTrue(gps().getLocationUpdateListeners().isEmpty());
		fix(13.0, 78.0, 30, 10);
		// Sleeps longer than one 5 s tick, so a timer still running would have sent a second
		// report.
		Thread.sleep(6000);
		assertEquals(1, server.reports.size());
		assertTrue(LocationUpdate.latitude1 != 13.0);
	}

	/** The phone's geocoder, giving one address for any position. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, lat + "," + lng + " MG Road");
			address.setAddressLine(1, "Bengaluru");
			address.setAddressLine(2, "India");
			return List.of(address);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void currentAddressIsSaved() throws Exception {
		start("7", "", "F").getCurrentAddress(12.97, 77.59);
		// The address lines are saved joined by newlines.
		assertEquals("12.97,77.59 MG Road\nBengaluru\nIndia", SessionSave.getSession("Driver_locations_home", app));
	}

	@Test
	public void notificationsArePostedUnderOneId() throws Exception {
		LocationUpdate service = start("7", "", "F");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		service.generateNotification(service, "Trip started");
		ShadowNotification shown = shadowOf(shadowOf(manager).getAllNotifications().get(0));
		assertEquals("Caltenex Driver", shown.getContentTitle());
		assertEquals("Trip started", shown.getContentText());

		// The same id is used again, so this notification replaces the first one rather than
		// adding a second.
		service.generateNotification(service, "Trip cancelled", HomeActivity.class);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("Trip cancelled", shadowOf(all.get(0)).getContentText());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void writeAppendsToTheTripFile() throws Exception {
		LocationUpdate service = start("7", "", "F");
		new File("/sdcard").mkdirs();
		File file = new File("/sdcard/trip_t9.txt");
		// Deleted first so that a file left by an earlier run can't add to the appended text.
		file.delete();
		service.write("t9", "12.0,77.0|");
		service.write("t9", "12.001,77.0|");
		assertEquals("12.0,77.0|12.001,77.0|", Files.readString(file.toPath()));
		file.delete();
	}
}
