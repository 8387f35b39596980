package com.caltenex.driver.utils;

import android.content.Context;

/*
 * The location store of the service; the service only creates it.
 */
public class LocationDb {

	public LocationDb(Context context) {
	}
}
