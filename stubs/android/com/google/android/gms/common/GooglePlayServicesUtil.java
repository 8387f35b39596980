package com.google.android.gms.common;

import android.content.Context;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public class GooglePlayServicesUtil {

	/**
	 * SUCCESS where the device has the location service that the client hands its work to.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return context.getSystemService(Context.LOCATION_SERVICE) != null
				? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}
