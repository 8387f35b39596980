package com.caltenex.driver.data;

import java.util.ArrayList;

public class CommonData {
	/**
	 * Base URL of the dispatch server; request parameters are appended to it.
	 */
	public static String BasePath = "http://localhost:8080/?";
	public static double km_calc = 0.0;
	/**
	 * Distance of the current trip in km, as the server last reported it.
	 */
	public static double travel_km = 0.0;
	/**
	 * Logs of the fixes that joined the trip path, and of those that were refused.
	 */
	public static ArrayList<String> onArrayup = new ArrayList<String>();
	public static ArrayList<String> onArrayavoid = new ArrayList<String>();
}
