/*
 * Obtains the device location through Google Play services and passes each fix to a
 * LocationCallback. The constructor builds the API client and a balanced-power request every 5000
 * ms. connect starts the asynchronous connection and a location-settings check. Once connected,
 * onConnected calls requestLocation, which hands over a recent last-known fix or starts periodic
 * updates that arrive through onLocationChanged. disconnect removes the updates before closing the
 * client, and the Context is held only through a weak reference.
 */
package com.lanvino.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;

public class LocationTracker implements LocationListener,
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static final String TAG = "LocationTracker";
	/**
	 * Request code passed when starting a connection-failure resolution on the Activity.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private LocationCallback mLocationCallback;
	private LocationSettingsRequest.Builder mbuilder;
	/**
	 * 120000 ms. A last-known fix older than this triggers live updates instead.
	 */
	private long TWO_Min = 2 * 60 * 1000;
	private int REQUEST_CHECK_SETTINGS = 0x1;
	/**
	 * Held weakly so the tracker does not keep an Activity alive. getContext returns null once the
	 * Context is collected.
	 */
	private WeakReference<Context> mContextRef;
	
	public interface LocationCallback{
		public void handleNewLocation(Location location);
	}
	
	public LocationTracker(Context context, LocationCallback callback){
		mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
		
		mLocationRequest = LocationRequest.create()
			        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
			        .setInterval(5000);
		mContextRef = new WeakReference<Context>(context);
		mLocationCallback = callback;
	}
	
	private Context getContext(){
		return mContextRef.get();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Called for every update until stopLocationUpdate or disconnect runs; nothing here stops
		// updates after the first fix.
		mLocationCallback.handleNewLocation(location);
		
	}

	public void connect(){
		mGoogleApiClient.connect();
		mbuilder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
		// The settings check is issued right after connect() starts, without waiting for the
		// connection. Only RESOLUTION_REQUIRED is acted on, by showing the resolution on the
		// focused activity, and other status codes are ignored.
		LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mbuilder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
	        @Override
	        public void onResult(LocationSettingsResult result) {
	            final Status status = result.getStatus();
	            switch (status.getStatusCode()) {
	                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
	                	Log.i(TAG, "RESOLUTION_REQUIRED");
	                	try {
	                        // Show the dialog by calling startResolutionForResult(),
	                        // and check the result in onActivityResult().
	                        status.startResolutionForResult(AbstractActivity.getFocusedActivity(), REQUEST_CHECK_SETTINGS);
	                    } catch (IntentSender.SendIntentException e) {
	                    	CrashInDebug.with(TAG, e);
	                    }
	                    break;
	            }
	        }
	    });
	}
	
	public void disconnect(){
		// Updates are removed first because stopLocationUpdate does nothing once the client is no
		// longer connected.
		stopLocationUpdate();
		mGoogleApiClient.disconnect();
	}
	
	public boolean isGoogleApiconnected(){
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void requestLocation(){
		// Returns silently when the client is not connected or fine-location permission is
		// missing, and no callback fires in either case.
		if(!isGoogleApiconnected())return;
		if(PermissionHandler.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)){
			Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			// A fix from 90 seconds ago is delivered directly, while one from 3 minutes ago, or no
			// fix at all, starts updates every 5000 ms.
			if (location != null && location.getTime() >= System.currentTimeMillis() - TWO_Min) {
				mLocationCallback.handleNewLocation(location);
			} else {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				Log.i(TAG, "requestLocationUpdates");
			}
		}
	}
	
	public void stopLocationUpdate(){
		if(isGoogleApiconnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			Log.i(TAG, "removeLocationUpdates");
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Log the connection status
		Log.i(TAG, "Location services connected.");
		// Completing the connection is what first triggers a location request after connect.
		requestLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Resolution needs an Activity. If the context is not one, or has been collected so
		// getContext returns null, the error code is only logged.
		if(connectionResult.hasResolution() && getContext() instanceof Activity)
		{// If the result has a resolution, try to resolve that error
			try {
				connectionResult.startResolutionForResult((Activity) getContext(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				CrashInDebug.with(TAG, e);
			}
		}
		else
		{
			// If no resolution is available, log the error code.
			Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
		}
	}
	
}
