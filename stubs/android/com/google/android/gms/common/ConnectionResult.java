package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
