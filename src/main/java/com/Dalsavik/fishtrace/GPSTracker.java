package com.Dalsavik.fishtrace;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Follows the device position through the GPS and network providers, as far as the location
 * permission allows. Latitude and longitude stay 0 until a first position is known.
 */
public class GPSTracker implements LocationListener {

	// Updates at most every minute or every 10 metres
	static final long MIN_TIME_BW_UPDATES = 60000;
	static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	LocationManager locationManager;
	Location location;
	double latitude = 0;
	double longitude = 0;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	/**
	 * (Re)registers for updates and takes the newest last known position of the enabled providers.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return location;
			}

			for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null && (location == null || last.getTime() >= location.getTime())) {
						onLocationChanged(last);
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error", "Unable to get the location!", e);
		}
		return location;
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		latitude = newLocation.getLatitude();
		longitude = newLocation.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
