/*
 * Drives the service's report loop against the dispatch server, one timer tick at a time. Other
 * parties queue notices with party(), each report's answer is waited for with tick(n), and the
 * test then checks the activity started, the session and the shared values. The server sends a
 * queued notice in place of the normal answer, so the order of party calls sets the order of the
 * answers.
 */
package com.caltenex.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.driver.CanceltripAct;
import com.caltenex.driver.DriverTest;
import com.caltenex.driver.HomeActivity;
import com.caltenex.driver.NotificationAct;
import com.caltenex.driver.UserLoginAct;
import com.caltenex.driver.data.CommonData;
import com.caltenex.driver.utils.SessionSave;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Every 5 s the service reports to the dispatch server and acts on its answer. */
public class LocationUpdateReportTest extends DriverTest {

	@Test
	public void reportTakesTheTripDistanceAndResetsItWhenFree() throws Exception {
		// travel_km is static and outlives earlier tests, so it is reset here.
		CommonData.travel_km = 0;
		start("7", "21", "A");
		tick(1);
		fix(12.0, 77.0, 30, 10);
		fix(12.001, 77.0, 30, 10);
		tick(2);
		JSONObject report = report(1);
		assertEquals("7", report.getString("driver_id"));
		assertEquals("21", report.getString("trip_id"));
		assertEquals("A", report.getString("status"));
		assertEquals("12.0,77.0|12.001,77.0|", report.getString("locations"));
		// The server skips its first leg from (0,0), so it counts one leg of 0.001 degree of
		// latitude: 0.001 × π/180 × 6371 ≈ 0.1112 km, which the service copies into travel_km.
		assertEquals(0.1112, CommonData.travel_km, 0.0005);

		// With status "F", the next answer makes the service reset both the shared distance and
		// the saved one.
		SessionSave.saveSession("status", "F", app);
		fix(12.002, 77.0, 0, 10);
		tick(3);
		assertEquals(0.0, CommonData.travel_km, 0);
		assertEquals(0f, SessionSave.getDistance(app), 0);
	}

	@Test
	public void tripRequestThenCancel() throws Exception {
		// Both notices are queued before the service starts. The first report is answered with the
		// status-5 booking and the second with the status-7 cancel.
		String tripId = party("type=book&driver_id=7");
		party("type=cancel&trip_id=" + tripId);
		start("7", tripId, "A");

		Intent request = nextActivity();
		assertEquals(NotificationAct.class.getName(), request.getComponent().getClassName());
		String answer = request.getStringExtra("message");
		assertEquals(tripId, new JSONObject(answer).getJSONObject("message").getString("trip_id"));
		NotificationAct shown = Robolectric.buildActivity(NotificationAct.class, request).setup().get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		// NotificationAct shows the raw answer as the only child of its content view.
		assertEquals(answer, ((TextView) content.getChildAt(0)).getText().toString());

		tick(2);
		Intent cancel = nextActivity();
		assertEquals(CanceltripAct.class.getName(), cancel.getComponent().getClassName());
		assertEquals("Trip " + tripId + " was cancelled", cancel.getStringExtra("message"));
		// The cancel sets the driver free and clears the trip id in the session.
		assertEquals("F", SessionSave.getSession("status", app));
		assertEquals("", SessionSave.getSession("trip_id", app));
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void blockedDriverIsSentToLogin() throws Exception {
		// A status-15 answer sends the driver to login, stops the service and shows the server's
		// message as a toast.
		party("type=block&driver_id=7");
		start("7", "", "F");
		tick(1);
		assertEquals(UserLoginAct.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(LocationUpdate.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor(() -> ShadowToast.showedToast("Your account is blocked"));
	}

	@Test
	public void loggedOutDriverIsSentToLoginWithABlankSession() throws Exception {
		party("type=logout&driver_id=7");
		// Name is saved before start, so the check at 522 proves the logout clears the whole
		// session, not only the keys the service wrote.
		SessionSave.saveSession("Name", "Ravi", app);
		start("7", "", "F");
		tick(1);
		assertEquals(UserLoginAct.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(LocationUpdate.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", SessionSave.getSession("Id", app));
		assertEquals("", SessionSave.getSession("status", app));
		assertEquals("", SessionSave.getSession("Name", app));
	}

	@Test
	public void rejectedReportWhileFreeRestartsAtTheCurrentPoint() throws Exception {
		// These are static, so they set the current point without any GPS fix.
		LocationUpdate.latitude1 = 12.3;
		LocationUpdate.longitude1 = 77.3;
		start("7", "", "F");
		tick(2);
		// An empty first report gets status -3, and the next report then carries the current point
		// 12.3,77.3.
		assertEquals("", report(0).getString("locations"));
		assertEquals("12.3,77.3|", report(1).getString("locations"));
	}

	@Test
	public void pointsOfAReportThatHangsGoWithTheNext() throws Exception {
		String dispatch = CommonData.BasePath;
		start("7", "21", "A");
		tick(1);
		// The socket accepts connections but never answers, so the report sent at tick 2 hangs
		// until the socket closes.
		try (ServerSocket silent = new ServerSocket(0)) {
			CommonData.BasePath = "http://localhost:" + silent.getLocalPort() + "/?";
			fix(12.0, 77.0, 30, 10);
			tick(2);
		}
		CommonData.BasePath = dispatch;
		fix(12.001, 77.0, 30, 10);
		waitFor(() -> server.reports.size() == 2);
		// The point from the failed report is sent again, ahead of the new one.
		assertEquals("12.0,77.0|12.001,77.0|", report(1).getString("locations"));
	}

	@Test
	public void offlineSendsNothingAndAFailedRequestIsToasted() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, NetworkStatus.isOnline is false, so nothing reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start("7", "", "F");
		tick(1);
		waitFor(() -> ShadowToast.showedToast("Internet Connection Failed"));
		assertTrue(server.reports.isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// A port opened and then closed has no listener, so the next request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			CommonData.BasePath = "http://localhost:" + closed.getLocalPort() + "/?";
		}
		tick(2);
		waitFor(() -> ShadowToast.showedToast("Failed to update your location"));
	}
}
