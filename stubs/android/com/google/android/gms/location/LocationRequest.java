package com.google.android.gms.location;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public class LocationRequest {
	/** The same value as android.location.LocationRequest.QUALITY_HIGH_ACCURACY. */
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval, fastestInterval;
	int priority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
