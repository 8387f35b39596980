/*
 * Plain holder for the driver's status and the current trip's details: passenger, drop place, and
 * pickup, drop and driver coordinates, all kept as strings. It has setters only, each of which
 * overwrites one field.
 */
package com.caltenex.driver.data;

/*
 * The driver's status and the current trip's details.
 */
public class MyStatus {
	/**
	 * Every field starts as the empty string, so a field that was never set holds "" rather than
	 * null.
	 */
	private String status = "", tripId = "", onstatus = "", onPassengerImage = "",
			onpassengerName = "", ondropLocation = "", onpickupLatitude = "",
			onpickupLongitude = "", ondropLatitude = "", ondropLongitude = "",
			ondriverLatitude = "", ondriverLongitude = "";

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Callers must use this spelling, with a lower-case "t", unlike the other setters.
	 */
	public void settripId(String tripId) {
		this.tripId = tripId;
	}

	public void setOnstatus(String onstatus) {
		this.onstatus = onstatus;
	}

	public void setOnPassengerImage(String onPassengerImage) {
		this.onPassengerImage = onPassengerImage;
	}

	public void setOnpassengerName(String onpassengerName) {
		this.onpassengerName = onpassengerName;
	}

	public void setOndropLocation(String ondropLocation) {
		this.ondropLocation = ondropLocation;
	}

	public void setOnpickupLatitude(String onpickupLatitude) {
		this.onpickupLatitude = onpickupLatitude;
	}

	public void setOnpickupLongitude(String onpickupLongitude) {
		this.onpickupLongitude = onpickupLongitude;
	}

	public void setOndropLatitude(String ondropLatitude) {
		this.ondropLatitude = ondropLatitude;
	}

	public void setOndropLongitude(String ondropLongitude) {
		this.ondropLongitude = ondropLongitude;
	}

	public void setOndriverLatitude(String ondriverLatitude) {
		this.ondriverLatitude = ondriverLatitude;
	}

	public void setOndriverLongitude(String ondriverLongitude) {
		this.ondriverLongitude = ondriverLongitude;
	}
}
