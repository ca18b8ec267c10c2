/*
 * Launch activity that builds a GpsController at creation, passes it this activity, and starts it,
 * then logs the location report it gets back as one line.
 */
package org.egret.java.phoneHallProApp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.prinonia.gps.GpsController;

public class phoneHallProApp extends Activity {

	/**
	 * The tests read reports back by this exact tag, so renaming it breaks them.
	 */
	private static final String TAG = "phoneHallProApp";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GpsController gpsController = new GpsController();
		gpsController.initData(this);
		gpsController.start();
	}

	// Receives GpsController's single report; the game that consumes it is not part of this code.
	public void onLocationState(String gpsEnabled, String state, String longitude, String latitude, String provider)
	{
		Log.i(TAG, "onLocationState gpsEnabled=" + gpsEnabled + " state=" + state + " longitude=" + longitude + " latitude=" + latitude + " provider=" + provider);
	}
}
