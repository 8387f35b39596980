package com.caltenex.driver;

/*
 * Shows the "message" extra of a cancelled trip.
 */
public class CanceltripAct extends NotificationAct {
}
