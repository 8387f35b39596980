package com.caltenex.driver;

import android.app.Activity;

/*
 * The driver's home screen, opened by the trip-cancelled notification.
 */
public class HomeActivity extends Activity {
}
