/*
 * Gets one location fix and passes it to the app object, trying GPS first and then the network
 * provider. start asks for GPS. If no fix arrives before the timer fires, the handler calls
 * updateProvider with null, which restarts listening on network. A network fix or timeout reports
 * longitude and latitude (or zeros), plus whether GPS is enabled. stopListener then removes the
 * listener and timer. initData must run before start, because the system service is fetched
 * through the stored app object.
 */
package com.prinonia.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.java.phoneHallProApp.phoneHallProApp;

public class GpsController {

	private phoneHallProApp main;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private String providerType;
	private Timer sleepTimer;
	/**
	 * Handler() binds to the creating thread's looper, so the timeout from the Timer's own thread
	 * reaches updateProvider through a message instead of a direct call.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			updateProvider(null);
		}
	};

	public void initData(phoneHallProApp main)
	{
		this.main = main;
	}

	public void start()
	{		
		startListener("gps");
	}
	
	public void startListener(String type)
	{
		// Clears any earlier listener and timer so a restart never leaves two running.
		stopListener();
		
		if(locationManager == null)
			locationManager = (LocationManager)main.getSystemService(Context.LOCATION_SERVICE); 
		
		List<String> providerList = locationManager.getProviders(true);
		// For example, if only network is enabled, a gps request becomes network, and the saved
		// providerType later decides whether a null result retries or reports.
		if (type == "gps"){
			if(!providerList.contains("gps"))
			{
				type = "network";
			}
		}
		providerType = type;
		
		// With no network provider either, zeros are reported at once instead of waiting.
		if(type == "network" && !providerList.contains("network"))
		{
			updateProvider(null);
		}
		else
		{
			//提供者、监听器、时间、距离、地理信息
			locationListener = new LocationListener(){  
		        @Override  
		        public void onLocationChanged(Location _location) {  
	        		updateProvider(_location);
		        }  

		        @Override  
		        public void onProviderDisabled(String provider) {  
		        }  

		        @Override  
		        public void onProviderEnabled(String provider) {  
		        }  

		        @Override  
		        public void onStatusChanged(String provider, int status, Bundle extras) {  
		        }
		       
		    };
		    // Falls back when no location arrives within 5 seconds
		    sleepTimer = new Timer();
		    sleepTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 5000);
			// Asks for updates at most every 1000 ms or 10 m. The first fix ends listening,
			// because updateProvider calls stopListener.
			locationManager.requestLocationUpdates(type, 1000, 10 , locationListener);
		}
	}

	public void updateProvider(Location location) {
		// A null at the gps stage means its timeout fired, so network is tried once. A null at the
		// network stage is reported as coordinates 0,0.
		if (location == null && providerType == "gps"){
			startListener("network");
		}else{
			Boolean enabled = locationManager.isProviderEnabled("gps");
			if(location != null)
			{
				main.onLocationState(enabled ? "1" : "0", "-1", location.getLongitude() + "",location.getLatitude() + "",providerType);
			}else{
				main.onLocationState(enabled ? "1" : "0", "-1", "0","0",providerType);
			}
			stopListener();
		}
	}

	public void stopListener()
	{
		if(locationListener != null)
		{
			locationManager.removeUpdates(locationListener);
			locationListener = null;
			// Clearing the manager too makes the next startListener fetch it again.
			locationManager = null;
		}
		if(sleepTimer != null)
		{
			sleepTimer.cancel();
			sleepTimer = null;
			// A timeout already handed to the handler is dropped too.
			handler.removeMessages(0);
		}
	}
}
