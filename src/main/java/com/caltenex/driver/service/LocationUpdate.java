/*
 * Runs as a background service that gathers the device's position through the Play services
 * location client and uploads it every five seconds. onCreate starts a fixed-rate Timer whose task
 * launches one Gcmupdate AsyncTask at a time. That task calls DriverStatusUpdate, which moves the
 * pending "lat,lng|" buffer sLocation into the session key "Driver_locations", posts it with trip
 * and status data, and reacts to the server's status code by opening activities, ending the trip
 * or logging out. onLocationChanged fills the buffer: while the session status is "A" it keeps
 * only moving, accurate fixes and adds each leg's haversine length to the stored distance, and in
 * other statuses it keeps just the newest point. The two threads share sLocation under the
 * service's monitor, and the static latitude1, longitude1 and speed expose the last fix.
 */
package com.caltenex.driver.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.caltenex.driver.CanceltripAct;
import com.caltenex.driver.HomeActivity;
import com.caltenex.driver.MainActivity;
import com.caltenex.driver.NotificationAct;
import com.caltenex.driver.R;
import com.caltenex.driver.UserLoginAct;
import com.caltenex.driver.data.CommonData;
import com.caltenex.driver.utils.LocationDb;
import com.caltenex.driver.utils.NetworkStatus;
import com.caltenex.driver.utils.SessionSave;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/*
 * A subsclass of Service that creates and manages location requests
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LocationUpdate extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Runs LocationUpdateTask on its own thread until onDestroy cancels it.
	 */
	private final Timer mTimer = new Timer();
	/**
	 * Earth radius in kilometres, so the distances haversine adds to the session total are in km.
	 */
	public static final double Rad = 6372.8;
	private static NotificationManager notificationManager;
	private LocationClient mLocationClient;
	/**
	 * Latest fix and its speed in km/h, kept static so they can be read without a reference to the
	 * service; they stay 0.0 until a fix arrives.
	 */
	public static double latitude1 = 0.0, longitude1 = 0.0, speed = 0.0;
	/**
	 * Fixed id, so each notification posted by either generateNotification replaces the previous
	 * one.
	 */
	private static int Notification_ID = 1;
	private LocationRequest mLocationRequest;
	private Handler mhandler;
	/**
	 * 5000 ms, used both as the timer period and as the HTTP connect and read timeout.
	 */
	int locationUpdate = 1000 * 5;
	LocationDb objLocationDb;
	/**
	 * Pending points as "lat,lng|" entries, written by onLocationChanged and onConnected and
	 * drained into the session by DriverStatusUpdate.
	 */
	private String sLocation = "";
	private String cLoctions = "";
	/**
	 * Length in km of the last leg measured by haversine.
	 */
	private double haverdistance = 0.0;
	/**
	 * Previous accepted point; 0.0 means none yet, which skips the distance step.
	 */
	private double lastlatitude = 0.0, lastlongitude = 0.0;
	/**
	 * Set to 1 from the timer task when the GPS provider is off; while it is non-zero, trip-mode
	 * fixes are not buffered.
	 */
	private int connectionCheck = 0;
	/**
	 * Counts accurate fixes while connectionCheck is set; reset by onConnected and by each
	 * accepted fix.
	 */
	private int avoidLatLng = 0;
	/**
	 * Session buffer plus the new points; emptied after a status-1 reply.
	 */
	private String updateLocation = "";
	/**
	 * Current upload task, checked by the timer so that only one runs at a time.
	 */
	private Gcmupdate gcmupdate;
	@Override
	public void onStart(Intent intent, int startid) {
		try {
			mLocationClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart(intent, startid);
	}
	@Override
	public void onCreate() {
		// The timer starts with delay 0, so the first upload may run before any fix has filled
		// sLocation.
		super.onCreate();
		mhandler = new Handler();
		objLocationDb = new LocationDb(this);
		// Fixed-rate scheduling makes a late run followed by quicker ones; the task itself skips
		// launching while an upload is still running.
		mTimer.scheduleAtFixedRate(new LocationUpdateTask(), 0, locationUpdate);
		// Without Play services no request or client is created and no fixes are delivered, though
		// the timer keeps uploading.
		if (servicesConnected()) {
			// Create a new global location parameters object
			mLocationRequest = LocationRequest.create();
			/*
			 * Set the update interval
			 */
			mLocationRequest.setInterval(5000);
			// Use high accuracy
			mLocationRequest
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the fastest update interval to one second
			mLocationRequest.setFastestInterval(1000);
			mLocationClient = new LocationClient(this, this, this);
		}

	}
	private boolean GPSEnabled(Context mContext) {
		// Checks only the GPS provider; network location being on does not count.
		LocationManager manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

		@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service can only be started and stopped.
		return null;
	}

	/**
	 * Runs on the Gcmupdate background thread and builds the request from session values. The
	 * session key "Driver_locations" grows across calls and is emptied only when the server
	 * answers status 1, so points from failed or rejected uploads are resent with the next one.
	 * Returns the raw reply, or "" if the request fails before reading it.
	 */
	public String DriverStatusUpdate(String id, String status, String gcmid) {
		String r_message = "";
		try {
			if (NetworkStatus.isOnline(this)) {
				// The buffered points are added to the saved ones not yet sent, and saved to the
				// session before sending. Under the lock that onLocationChanged holds, the buffer is
				// then cleared, except with status "F", where it keeps the single current point.
				synchronized (this) {
					updateLocation = SessionSave.getSession("Driver_locations", this) + sLocation;
					SessionSave.saveSession("Driver_locations", updateLocation,this);
					System.out.println("Location update onlocange latlng offline in  :"+ sLocation);
					if(!SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("F"))
					sLocation = "";
				}
				HttpClient httpclient = new DefaultHttpClient();
				// Connecting and each wait for the answer give up after locationUpdate ms.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), locationUpdate);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), locationUpdate);
				// The base path is followed by query parameters for the language and the request
				// type.
				String history_Url = CommonData.BasePath
						+ "lang="+ SessionSave.getSession("Lang", LocationUpdate.this)+ "&type=driver_location_history";
				System.err.println("Location update url:" + history_Url);
				HttpPost httppost = new HttpPost(history_Url);
				JSONObject j = new JSONObject();
				j.put("driver_id", SessionSave.getSession("Id", this));
				j.put("trip_id", SessionSave.getSession("trip_id", this));
				// Any literal "null" text is removed from the saved buffer before it is sent.
				j.put("locations", SessionSave.getSession("Driver_locations",this).replace("null", ""));
				j.put("status", SessionSave.getSession("status", this));
				j.put("travel_status",SessionSave.getSession("travel_status", this));
				j.put("device_token", "");
				j.put("above_min_km", ""+ CommonData.km_calc);
				j.put("device_type", "1");
				System.err.println("Driver Request data:" + j);
				// The JSON text is sent as the raw body, while the header declares form encoding.
				StringEntity se = new StringEntity(j.toString());
				httppost.setEntity(se);
				httppost.setHeader("Content-type","application/x-www-form-urlencoded;charset=UTF-8");
				HttpResponse response = httpclient.execute(httppost);
				InputStream in = response.getEntity().getContent();
				r_message = inputStreamToString(in).toString();
				httpclient.getConnectionManager().shutdown();
				// A reply that is not JSON throws here and ends in the failure toast below.
				JSONObject json = new JSONObject(r_message);
				Log.e("Driver service", "" + json.toString());
				System.out.println("serviceresult\t" + r_message);
				if (json != null) {
					// Status 5 brings NotificationAct to the front, carrying the whole reply as
					// "message".
					if (json.getInt("status") == 5) {
						Intent intent = new Intent();
						intent.putExtra("message", r_message);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ComponentName cn = new ComponentName(this,
								NotificationAct.class);
						intent.setComponent(cn);
						startActivity(intent);
					} else if (json.getInt("status") == 7	|| json.getInt("status") == 10) {
						generateNotification(LocationUpdate.this,json.getString("message"), HomeActivity.class);
						String cancelmsg = json.getString("message");
						MainActivity.mMyStatus.setStatus("F");
						SessionSave.saveSession("status", "F",LocationUpdate.this);
						MainActivity.mMyStatus.settripId("");
						SessionSave.saveSession("trip_id", "",LocationUpdate.this);
						MainActivity.mMyStatus.setOnstatus("");
						MainActivity.mMyStatus.setOnPassengerImage("");
						MainActivity.mMyStatus.setOnpassengerName("");
						MainActivity.mMyStatus.setOndropLocation("");
						MainActivity.mMyStatus.setOnpickupLatitude("");
						MainActivity.mMyStatus.setOnpickupLongitude("");
						MainActivity.mMyStatus.setOndropLatitude("");
						MainActivity.mMyStatus.setOndropLongitude("");
						MainActivity.mMyStatus.setOndriverLatitude("");
						MainActivity.mMyStatus.setOndriverLongitude("");
						Intent cancelIntent = new Intent();
						Bundle bun = new Bundle();
						bun.putString("message", cancelmsg);
						cancelIntent.putExtras(bun);
						cancelIntent.setAction(Intent.ACTION_MAIN);
						cancelIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ComponentName cn = new ComponentName(this,CanceltripAct.class);
						cancelIntent.setComponent(cn);
						startActivity(cancelIntent);
					} else if (json.getInt("status") == 1) {
						updateLocation = "";
						SessionSave.saveSession("Driver_locations", "",LocationUpdate.this);
						if(SessionSave.getSession("status", LocationUpdate.this).equals("A"))
							CommonData.travel_km = json.getDouble("distance");
						else{
							CommonData.travel_km = 0.0;
							SessionSave.setDistance(0.0f, LocationUpdate.this);
						}
						if (latitude1 != 0.0 && longitude1 != 0.0) {
							Log.i("", "lat lng updating :" + latitude1 + ","
									+ longitude1);
						}
					} else if (json.getInt("status") == 15) {
						// Status 15 opens login and stops the service; the toast goes through the
						// main-thread handler because this code runs on a background thread.
						final String message = json.getString("message");

						Intent loginIntent = new Intent();
						loginIntent.setAction(Intent.ACTION_MAIN);
						loginIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ComponentName cn = new ComponentName(this,
								UserLoginAct.class);
						loginIntent.setComponent(cn);
						startActivity(loginIntent);

						Intent locationService = new Intent(this,
								LocationUpdate.class);
						stopService(new Intent(locationService));
						mhandler.post(new Runnable() {
							public void run() {
								Toast.makeText(LocationUpdate.this, message,
										Toast.LENGTH_SHORT).show();
							}
						});

					} else if (json.getInt("status") == 16) {
						// Status 16 opens login, stops the service via NonActivity and clears the
						// stored driver identity and location buffer; any failure here is only
						// printed.
						try {
							Intent loginIntent = new Intent();
							loginIntent.setAction(Intent.ACTION_MAIN);
							loginIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							loginIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
											| Intent.FLAG_ACTIVITY_NO_ANIMATION);
							ComponentName cn = new ComponentName(this,
									UserLoginAct.class);
							loginIntent.setComponent(cn);
							startActivity(loginIntent);
							Log.e("LocationUpdateLogout", "LocationUpdateLogout");
							NonActivity nonactiityobj = new NonActivity();
							nonactiityobj
									.stopServicefromNonActivity(LocationUpdate.this);
							SessionSave.saveSession("status", "",LocationUpdate.this);
							SessionSave.saveSession("Id", "",LocationUpdate.this);
							SessionSave.saveSession("Driver_locations", "",LocationUpdate.this);
							SessionSave.saveSession("driver_id", "",LocationUpdate.this);
							SessionSave.saveSession("Name", "",LocationUpdate.this);
							SessionSave.saveSession("company_id", "",LocationUpdate.this);
							SessionSave.saveSession("bookedby", "",LocationUpdate.this);
							SessionSave.saveSession("p_image", "",LocationUpdate.this);
							SessionSave.saveSession("Email", "",LocationUpdate.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (json.getInt("status") == -4 || json.getInt("status") == -3){
						// For -4 or -3 while status is "F", the pending buffer is reset to the
						// current point so the next call sends only that.
						if(SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("F")){
						sLocation = latitude1+","+longitude1+"|";
						}
					}
				} else {
					mhandler.post(new Runnable() {
						public void run() {
							Toast.makeText(LocationUpdate.this,"Internet Connection Failed",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				System.out.println("Location update onlocange latlng offline  out :"+ sLocation);
				mhandler.post(new Runnable() {
					public void run() {
						Toast.makeText(LocationUpdate.this,"Internet Connection Failed",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			SessionSave.saveSession("status", SessionSave.getSession("status", this), LocationUpdate.this);
		} catch (Exception e) {
			// Any failure (network, parsing, missing key) shows a toast; when online, the points
			// have already been moved into the session buffer, so they are sent again next time.
			Log.i("Exception", "" + e.toString());
			e.printStackTrace();
			mhandler.post(new Runnable() {
				public void run() {
					Toast.makeText(LocationUpdate.this,
							"Failed to update your location", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
		return r_message;
	}
	/**
	 * Joins the lines without their line breaks; a read error returns what was read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			String rLine;
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}
	@Override
	public void onDestroy() {
		// Stops location updates and the timer; an upload task already running still finishes.
		try {
			// If the client is connected
			if (mLocationClient != null && mLocationClient.isConnected()) {
				mLocationClient.disconnect();
			}
			mTimer.cancel();
			Log.e("", "Location update service Stopped");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}
	// Saves the address of the given position in the session
	public void getCurrentAddress(double lat, double lon) {
		// An empty geocoder result throws at get(0) and nothing is saved; an address line that
		// does not exist is null and appears as the text "null".
		String add =null;
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			String address1 = addresses.get(0).getAddressLine(0);
			String city = addresses.get(0).getAddressLine(1);
			String country = addresses.get(0).getAddressLine(2);
			add= address1+"\n"+city +"\n"+country;
			SessionSave.saveSession("Driver_locations_home", add, LocationUpdate.this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		// After registering for updates, seeds the buffer with the last known position, replacing
		// anything pending; if none is known, getLastLocation returns null and the exception is
		// only logged.
		try {
			if (mLocationClient.isConnected()) {
				mLocationClient.requestLocationUpdates(mLocationRequest, this);
				avoidLatLng = 0;
				/*
				 * Get the current location
				 */
				Log.i("", "location getting on connected :");

				if (servicesConnected()) {
					latitude1 = mLocationClient.getLastLocation().getLatitude();
					longitude1 = mLocationClient.getLastLocation().getLongitude();
					sLocation =  latitude1 + "," + longitude1 + "|";

					Log.i("", "location getting on connected :" + latitude1 + ","+ longitude1);
				}
			}
		} catch (Exception e) {
			Log.e("", "mlocation exception" + e.getMessage());
		}
	}

	@Override
	public void onDisconnected() {
	}
	@Override
	public synchronized void onLocationChanged(Location location) {
		try {
			if (mLocationClient.isConnected()) {
				// Location speed is in m/s; for example 1.5 m/s becomes 5.4 km/h, which passes the
				// 5 km/h gate below.
				speed = roundDecimal(convertSpeed(location.getSpeed()), 2);
				latitude1 = location.getLatitude();
				longitude1 = location.getLongitude();
				String mLastUpdateTime = DateFormat.getTimeInstance().format(
						new Date());
				System.err.println("Location update onlocange  last :"
						+ latitude1 + " , " + longitude1 + "," + "" + ""
						+ location.getAccuracy() + mLastUpdateTime);
				// A 0.0 coordinate is treated as no fix.
				if (latitude1 != 0.0 && longitude1 != 0.0) {

					if (SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("A")) {
						// Status "A" path: fixes are buffered only while GPS has not been reported
						// off.
						if (connectionCheck == 0) {

							// Only moving (above 5 km/h) and accurate (within 100 m) fixes are
							// recorded and measured; for example 4 km/h at 20 m accuracy takes the
							// else branch.
							if (speed > 5 && location.getAccuracy() <= 100) {
								avoidLatLng = 0;
								sLocation = sLocation +latitude1 + "," + longitude1 + "|";
								CommonData.onArrayup.add(" LatLong= " + latitude1 + " , " + longitude1 
										+ " Accuracy : " + location.getAccuracy()
										+ " UpdatedTime : " + mLastUpdateTime
										+ " Speed : " + speed
										+ " Connection Checked : "+ connectionCheck 
										+ " Internet : "+ NetworkStatus.isOnline(this));

								System.out.println("Location update onlocange latlng in  :"+ lastlatitude +" , "+ lastlongitude);
								// The first accepted fix has no predecessor and adds no distance.
								if (lastlatitude != 0.0&& lastlongitude != 0.0) {
									haversine(lastlatitude, lastlongitude, latitude1, longitude1);
								}
								lastlatitude = latitude1;
								lastlongitude = longitude1;
								System.out.println("Location update onlocange latlng out  :"+ lastlatitude + " , "+ lastlongitude);
							} else {
								// For a slow or inaccurate fix, the previous accepted point is
								// repeated in the buffer, so the upload still carries a sample
								// without adding distance; with no previous point, an accurate fix
								// only becomes the starting point.
								CommonData.onArrayavoid.add(" LatLong= "+ lastlatitude + " , "+ lastlongitude 
										+ " Accuracy : "+ location.getAccuracy()
										+ " UpdatedTime : "+ mLastUpdateTime
										+ " Speed : "+ speed
										+ " Connection Checked : "+ connectionCheck 
										+ " Internet : "+ NetworkStatus.isOnline(this));
								if (lastlatitude != 0.0 && lastlongitude != 0.0) {
									sLocation =  sLocation +lastlatitude + "," + lastlongitude + "|";
								} else {
									if (location.getAccuracy() <= 100) {
										lastlatitude = latitude1;
										lastlongitude = longitude1;
									}
								}
							}
						} else {
							// After GPS was reported off, fixes are ignored until one has accuracy
							// over 100 m, which clears the flag at once, or until the count of
							// accurate fixes equals exactly 5.
							if (location.getAccuracy() <= 100) {
								avoidLatLng++;
								if (avoidLatLng == 5)
									connectionCheck = 0;
							} else
								connectionCheck = 0;
						}
					} else {
						// Outside a trip only the newest point is kept, and it becomes the
						// starting point for distance.
						sLocation =  latitude1 + "," + longitude1 + "|";
						lastlatitude = latitude1;
						lastlongitude = longitude1;
						System.out.println("Location changed connectionCheck else out 2 "+ lastlatitude);
					}
		}

			} else {
				System.out.println("Location changed false ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Background wrapper for one upload; a new instance is created each time because an AsyncTask
	 * can execute only once.
	 */
	public class Gcmupdate extends AsyncTask<Void, Void, Void> {
		public Gcmupdate() {
			System.out.println("Location update process background task constructor");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Location update process background task onPreExecute");
		}
		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("Location update process background task doInBackground");
			DriverStatusUpdate(SessionSave.getSession("Id", LocationUpdate.this), SessionSave.getSession("status", LocationUpdate.this), "");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("Location update process background task onPostExecute");
		}
	}
	
	
	
	public class MyBinder extends Binder {
		/**
		 * Returns the enclosing service instance.
		 */
		public LocationUpdate getService() {
			return LocationUpdate.this;
		}
	}
	
	
	/**
	 * Runs on the Timer's thread every locationUpdate ms.
	 */
	private class LocationUpdateTask extends TimerTask {

		@Override
		public void run() {
			try {
				System.out.println("Location update process  starting by background");
				// A new upload task is submitted only once the previous one has finished, so a slow
				// request delays the next report instead of queueing more.
				if (gcmupdate == null || gcmupdate.getStatus() == AsyncTask.Status.FINISHED) {
					gcmupdate = new Gcmupdate();
					gcmupdate.execute();
				}
				System.out.println("Location update process background task ended");
				// The flag change and toast run on the main thread through mhandler, so
				// connectionCheck is set a little after this check.
				if (!GPSEnabled(LocationUpdate.this)) {
					mhandler.post(new Runnable() {
						public void run() {
							connectionCheck = 1;
							Toast.makeText(LocationUpdate.this,
									"GPS Connection Failed", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (Exception e) {
				System.err.println("Exception @ location timer update_"+ e.getMessage());

			}catch (ExceptionInInitializerError in) {
				System.err.println("Exception @ location timer update_"+ in.getMessage());

			}
		}
	}
	
		/**
		 * Great-circle distance added to the stored total. For (0,0) to (0,1): dLon = 0.017453
		 * rad, a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.017453, so 6372.8 × 0.017453 ≈ 111.23 km.
		 */
		public void haversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians((lat2 - lat1));
		double dLon = Math.toRadians((lon2 - lon1));

		double lat1Radians = Math.toRadians(lat1);
		double lat2Radians = Math.toRadians(lat2);

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon	/ 2)* Math.sin(dLon / 2) * Math.cos(lat1Radians) * Math.cos(lat2Radians);
		double c = 2 * Math.asin(Math.sqrt(a));
		haverdistance = (Rad * c);
		// The leg is narrowed to float before it is added to the stored total.
		float predistance = (float) (haverdistance);
		SessionSave.setDistance(predistance + SessionSave.getDistance(this), this);
		System.err.println("predistance" + SessionSave.getDistance(this));
		System.out.println("predistance " + SessionSave.getDistance(this));
	}
			
	/**
	 * True only for SUCCESS; any other Play services result, including one that needs an update,
	 * counts as unavailable.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			return false;
		}
	}
	
	/**
	 * Posts a notification that opens nothing when tapped and plays the default notification
	 * sound; a missing ringtone throws NullPointerException, which is swallowed.
	 */
	public void generateNotification(Context context, String message) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_icon;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		String title = context.getString(R.string.app_name);
		CharSequence contentTitle = title;
		CharSequence contentText = message;
		PendingIntent contentIntent = null;
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(Notification_ID, notification);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try {
			Ringtone r = RingtoneManager.getRingtone(this, soundUri);
			r.play();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Like the overload above, but tapping opens class1; with request code 0 and flags 0, an
	 * existing PendingIntent for the same activity is reused.
	 */
	public void generateNotification(Context context, String message,Class<?> class1) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_icon;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		String title = context.getString(R.string.app_name);
		CharSequence contentTitle = title;
		CharSequence contentText = message;
		Intent notificationIntent = new Intent(this, class1);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(Notification_ID, notification);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try {
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
			r.play();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Method to calculate km/hr speed
	 * 
	 * @param speed
	 *            in m/s
	 * @return speed in km/hr
	 */
	private double convertSpeed(double speed) {
		// Multiplies m/s by 3.6; for example 10 m/s gives 36.0 km/h.
		return ((3600.0 * speed) * 0.001);
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below .675,
	 * rounds HALF_UP to 2.67.
	 */
	private double roundDecimal(double value, final int decimalPlace) {
		BigDecimal bd = new BigDecimal(value);

		bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
		value = bd.doubleValue();
		bd = null;
		return value;
	}
	
	@SuppressLint("SdCardPath")
	public void write(String tripid, String locations) {
		try {
			String fpath = "/sdcard/trip_" + tripid + ".txt";
			File file = new File(fpath);

			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.append(locations);
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first non-null last-known fix in provider list order, or null; passing false
	 * also includes disabled providers.
	 */
	private Location getLastKnownLoaction(boolean enabledProvidersOnly) {
		LocationManager manager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = manager.getProviders(enabledProvidersOnly);
		Location location;
		for (String provider : providers) {
			location = manager.getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}

}
