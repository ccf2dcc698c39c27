/*
 * Lazily creates one shared DeviceManager through the SDK's asynchronous create call, blocks the
 * caller while polling for it to become ready, and then reads the device serial number or WiFi MAC
 * address through it. Both getters call initDeviceManager first. They return an empty string when
 * the platform checks fail, creation fails or the wait runs out. The static manager and the
 * initializing flag are shared by every caller and are set from the create callbacks.
 */
package com.lanvino.common.util;

import android.content.Context;
import android.os.Bundle;

import com.lanvino.common.modules.BriaGraph;
import com.honeywell.osservice.sdk.CreateListener;
import com.honeywell.osservice.sdk.DeviceManager;
import com.honeywell.osservice.sdk.HonOSException;

import java.util.Iterator;
import java.util.Set;

public class HoneywellUtils
{
	private static final String TAG			= "HoneywellUtils";
	
	/**
	 * True between the create request and either callback, so repeat calls poll instead of issuing
	 * a second create.
	 */
	private static boolean sDeviceManagerInitializing = false;
	private static DeviceManager sDeviceManager;
	
	
	
	/**
	 * Because the method is synchronized, other callers wait on the class lock for the whole poll.
	 * A manager that exists but is not yet ready skips creation and goes straight to polling.
	 */
	public static synchronized boolean initDeviceManager(final Context context, final int timeoutMs)
	{
		// Check if device manager already created
		if (sDeviceManager != null)
		{
			if (sDeviceManager.isReady())
				return true;
		}
		else
		{
			// Call create if not already initializing
			if (!sDeviceManagerInitializing)
			{
				// Make sure running on supported platform
				// and device's manufacturer is Honeywell.
				// The device could be non-Honeywell Android device.
				if (	!Utils.Build.isHoneywellBuild(context) ||
						!BriaGraph.INSTANCE.getDevice().isHoneywell())
				{
					// Returns at once, without waiting, on devices that fail either platform
					// check.
					return false;
				}
				
				Log.d(TAG, "Initializing Honeywell Device Manager");
				
				sDeviceManagerInitializing = true;
				
				// Asynchronously create a DeviceManager object
				DeviceManager.create(context, new CreateListener<DeviceManager>()
				{
					// Device Manager was successfully created
					@Override
					public void onCreate(DeviceManager deviceManager)
					{
						Log.d(TAG, "initDeviceManager success");
						sDeviceManager = deviceManager;
						sDeviceManagerInitializing = false;
					}

					// Device manager creation failed
					@Override
					public void onError(String description)
					{
						Log.e(TAG, "initDeviceManager error: " + description);
						// Clearing the flag while sDeviceManager stays null lets the next call try
						// creation again.
						sDeviceManagerInitializing = false;
					}
				});
			}
		}
		
		// Wait until initialized or timed out
		final double timeoutSec = Utils.getTimer() + (timeoutMs / 1000);
		while (Utils.getTimer() < timeoutSec)
		{
			if (sDeviceManager != null)
			{
				if (sDeviceManager.isReady())
				{
					return true;
				}
			}
			
			// Checks every 100 ms until the manager is ready or the deadline passes.
			Utils.sleep(100);
		}
		
		return false;
	}
	
	public static DeviceManager getDeviceManager()
	{
		// Null until a create callback has succeeded.
		return sDeviceManager;
	}
		
	
	/**
	 * Get device's serial number.
	 * 
	 * This will return the device's serial number on a Honeywell platform
	 * or an empty string if not a Honeywell platform or the device manager failed
	 * to initialize within the supplied timeout. The timeout will only apply
	 * the first time called.
	 * 
	 * @param context			Application context
	 * @param timeoutMs			Max ms to wait for device manager to initialize
	 * @return					Serial number string or empty string on error
	 */
	public static String getSerialNumber(final Context context, final int timeoutMs)
	{
		if (!initDeviceManager(context, timeoutMs))
			return "";
	
		String serialNumber = "";
		try
		{
			Log.d(TAG, "Requesting device serial number");
			
			serialNumber = sDeviceManager.getSerialNumber();
			// A null serial becomes the empty string, so callers get the same value as on failure.
			if (serialNumber == null)
				serialNumber = "";
		}
		catch (HonOSException e)
		{
			Log.e(TAG, "getSerialNumber error", e);
		}
		
		return serialNumber;
	}
	
	/**
	 * Get device's WiFi MAC address.
	 * 
	 * This will return the device's WiFi MAC address on a Honeywell platform
	 * or an empty string if not a Honeywell platform or the device manager failed
	 * to initialize within the supplied timeout. The timeout will only apply
	 * the first time called.
	 * 
	 * @param context			Application context
	 * @param timeoutMs			Max ms to wait for device manager to initialize
	 * @return					MAC address string or empty string on error
	 */
	public static String getWifiMacAddress(final Context context, final int timeoutMs)
	{
		if (!initDeviceManager(context, timeoutMs))
			return "";
		
		String macAddress = "";
		try
		{
			Log.d(TAG, "Requesting WiFi MAC address");
			
			final Bundle macBundle = sDeviceManager.getWifiMacAddress(null);
			
			final Set<String> macAddrs = macBundle.keySet();
			final Iterator<String> imac = macAddrs.iterator();
			while (imac.hasNext())
			{
				// Takes the value of the first key the Bundle's key set yields. An empty Bundle
				// leaves the result as the empty string.
				macAddress = macBundle.getString(imac.next());
				break;
			}
		}
		catch (HonOSException e)
		{
			Log.e(TAG, "getWifiMacAddress error", e);
		}
		
		return macAddress;
	}
}
