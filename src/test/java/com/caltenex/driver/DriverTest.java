package com.caltenex.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.caltenex.driver.data.CommonData;
import com.caltenex.driver.service.LocationUpdate;
import com.caltenex.driver.utils.SessionSave;

import dispatch.DispatchServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the dispatch server stand-in, on a free port. The service's background
 * report task runs on a counted executor, so a test can wait for the timer's ticks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected DispatchServer server;
	private final AtomicInteger ticks = new AtomicInteger();
	private final ExecutorService reports = Executors.newSingleThreadExecutor();
	private final List<ServiceController<LocationUpdate>> services = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new DispatchServer(0);
		CommonData.BasePath = "http://localhost:" + server.port() + "/?";
		ShadowPausedAsyncTask.overrideExecutor(task -> reports.execute(() -> {
			task.run();
			ticks.incrementAndGet();
		}));
	}

	@After
	public void stopAll() throws InterruptedException {
		// The first tick runs at once on the timer's thread: let it end before the next test starts.
		if (!services.isEmpty())
			tick(1);
		for (ServiceController<LocationUpdate> service : services)
			service.destroy();
		reports.shutdownNow();
		server.stop();
	}

	/** Creates and starts the service as Android does, for a driver logged in with this session. */
	protected LocationUpdate start(String id, String tripId, String status) {
		SessionSave.saveSession("Id", id, app);
		SessionSave.saveSession("trip_id", tripId, app);
		SessionSave.saveSession("status", status, app);
		return start(new Intent(app, LocationUpdate.class));
	}

	protected LocationUpdate start(Intent intent) {
		ServiceController<LocationUpdate> service = Robolectric.buildService(LocationUpdate.class, intent);
		services.add(service);
		return service.create().startCommand(0, 1).get();
	}

	protected void destroy() {
		services.remove(0).destroy();
	}

	protected ShadowLocationManager gps() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	protected static Location location(double lat, double lng, float kmh, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(kmh / 3.6f);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** A GPS fix given to the phone, 5 s after the last. */
	protected void fix(double lat, double lng, float kmh, float accuracy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		gps().simulateLocation(location(lat, lng, kmh, accuracy));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	/** Waits until the timer's report task has run n times, and its answer is acted on. */
	protected void tick(int n) throws InterruptedException {
		waitFor(() -> ticks.get() >= n);
	}

	/** The n-th report that reached the server. */
	protected JSONObject report(int n) throws Exception {
		return new JSONObject(server.reports.get(n));
	}

	protected Intent nextActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A request of another party (the passenger's app, the office) to the dispatch server. */
	protected String party(String query) throws Exception {
		try (InputStream in = new URL(CommonData.BasePath + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
