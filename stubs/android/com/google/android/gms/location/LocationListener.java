package com.google.android.gms.location;

/*
 * Stand-in for Google Play services' old location client, which no registry serves: only what the
 * app calls, with the location work handed on to Android's own LocationManager.
 */
public interface LocationListener extends android.location.LocationListener {
}
