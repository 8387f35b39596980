package com.google.android.gms.common;

import android.os.Bundle;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
