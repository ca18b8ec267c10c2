/*
 * Robolectric tests that launch the manifest's launcher activity with chosen GPS and network
 * provider states and feed simulated fixes through the shadow location service. They then compare
 * the lines logged under the activity's tag with the single expected report. Each test sets
 * providers before launching. It moves time forward with the main looper, so queued deliveries and
 * callbacks run before each check.
 */
package org.egret.java.phoneHallProApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class phoneHallProAppTest {

	/**
	 * Shadow of the application's location manager; tests switch providers and inject fixes
	 * through it.
	 */
	private ShadowLocationManager device;

	@Before
	public void setUp()
	{
		Application app = RuntimeEnvironment.getApplication();
		device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void reportsFirstGpsFixOnce() throws Exception
	{
		setProviders(true, true);
		launch();
		feed(LocationManager.GPS_PROVIDER, 116.4, 39.9);
		feed(LocationManager.GPS_PROVIDER, 121.5, 31.2);
		// Exactly one line is expected, from the first fix; the second fix at 121.5, 31.2 must add
		// nothing.
		assertEquals(List.of("onLocationState gpsEnabled=1 state=-1 longitude=116.4 latitude=39.9 provider=gps"), reports());
	}

	@Test
	public void reportsNetworkFixWhenGpsIsOff() throws Exception
	{
		setProviders(false, true);
		launch();
		feed(LocationManager.NETWORK_PROVIDER, 2.35, 48.85);
		assertEquals(List.of("onLocationState gpsEnabled=0 state=-1 longitude=2.35 latitude=48.85 provider=network"), reports());
	}

	@Test
	public void reportsZerosAtOnceWithNoProvider() throws Exception
	{
		setProviders(false, false);
		launch();
		// No fix is fed here, yet a zero-coordinate report naming network is expected straight
		// after launch.
		assertEquals(List.of("onLocationState gpsEnabled=0 state=-1 longitude=0 latitude=0 provider=network"), reports());
	}

	@Test
	public void fallsBackToNetworkWhenGpsIsSilent() throws Exception
	{
		setProviders(true, true);
		launch();
		// Sleeps in real time rather than moving the looper clock, then idles, so work due after
		// about 5 s of wall time runs; that alone must log nothing.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), reports());
		feed(LocationManager.NETWORK_PROVIDER, -0.12, 51.5);
		assertEquals(List.of("onLocationState gpsEnabled=1 state=-1 longitude=-0.12 latitude=51.5 provider=network"), reports());
	}

	@Test
	public void reportsOnceWhenFixMeetsQueuedTimeout() throws Exception
	{
		setProviders(true, true);
		launch();
		// The GPS fix is injected without idling, so its delivery is still queued when the sleep
		// ends and one idle() runs it alongside the timeout.
		simulate(LocationManager.GPS_PROVIDER, 116.4, 39.9);
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		feed(LocationManager.NETWORK_PROVIDER, -0.12, 51.5);
		// Only the GPS line is expected; neither the timeout nor the later network fix may add a
		// second.
		assertEquals(List.of("onLocationState gpsEnabled=1 state=-1 longitude=116.4 latitude=39.9 provider=gps"), reports());
	}

	private void setProviders(boolean gps, boolean network)
	{
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	// Starts the activity that the manifest's launch intent names, as the launcher would.
	private void launch() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so onCreate starts the
		// controller before any fix is fed.
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	// Each fix comes 2 s after the last, past GpsController's 1000 ms minimum interval.
	private void feed(String provider, double longitude, double latitude)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		simulate(provider, longitude, latitude);
		// Delivers the fix just queued by simulate, so reports() sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Hands a fix to the location service; its delivery waits on the main looper.
	private void simulate(String provider, double longitude, double latitude)
	{
		Location location = new Location(provider);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		// Stamps the fix with the current simulated clock, which feed has just moved forward by 2
		// s.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		device.simulateLocation(location);
	}

	private List<String> reports()
	{
		List<String> lines = new ArrayList<>();
		// Collects every message under the activity's tag in this test; any other line logged
		// under that tag would break the equality checks.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("phoneHallProApp"))
			lines.add(item.msg);
		return lines;
	}
}
