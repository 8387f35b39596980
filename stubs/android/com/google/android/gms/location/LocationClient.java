package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private LocationListener listener;
	private boolean connected;

	public LocationClient(Context context,
			GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		if (listener != null)
			manager.removeUpdates(listener);
		listener = null;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * GPS fixes reach the listener on the main thread, at the request's intervals.
	 */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		this.listener = listener;
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				new android.location.LocationRequest.Builder(request.interval)
						.setMinUpdateIntervalMillis(request.fastestInterval)
						.setQuality(request.priority).build(),
				context.getMainExecutor(), listener);
	}

	/**
	 * The GPS provider's last fix, or null when it has none.
	 */
	public Location getLastLocation() {
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
