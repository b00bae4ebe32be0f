/*
 * Activity that, once location permission is held, registers itself for GPS updates with zero
 * minimum time and distance. It keeps the latest fix in static fields that other code can read.
 * onCreate requests permission when it is missing; otherwise it seeds here, lat and log from the
 * last known location. Each onLocationChanged overwrites all three, and getLocation refreshes them
 * on demand from the last known fix.
 */
package com.pelbelor.mappingphotos;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelbelor.mappingphotos.activity.MappingPhoto;

public class MyLocation extends MappingPhoto implements LocationListener
{
	static Location here;
	static Boolean isGPSEnabled = false;
	public static LocationListener locationListener;
	public static double lat;
	public static double log;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!hasLocationPremission())
			requestPermission(PERMISSION_MY_LOCATION);
		else
		{
			locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			here = getLastKnownLocation();
			// Without a last known fix, lat and log keep their earlier values, which start at 0.
			if (here != null)
			{
				lat = here.getLatitude();
				log = here.getLongitude();
			}
		}
	}

	public void getLocation()
	{
		here = getLastKnownLocation();
		if (here != null)
		{
			lat = here.getLatitude();
			log = here.getLongitude();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		here = location;
		lat = here.getLatitude();
		log = here.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}
}
