/*
 * Works out which audio outputs a call can be routed to and which one is in use, from the device
 * features and the phone controller's current routing and headset state. getAvailableDevices
 * builds that set, and getActiveDevice then scans it for the entry flagged active. Entries are
 * AudioOutputInfo values whose equality and hash depend only on the device, so the set holds at
 * most one entry per output.
 */
package com.lanvino.common.controller.phone.utils;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AudioOutputHelper {
	private final static String TAG = "AudioOutputHelper";
    
    public static Set<AudioOutputInfo> getAvailableDevices(
    		DeviceFeatures aFeatures, PhoneController aController) {
    	// Sized to the number of outputs, because each output appears at most once.
    	Set<AudioOutputHelper.AudioOutputInfo> devices = new HashSet<AudioOutputInfo>(EPhoneAudioOutput.values().length);

    	boolean hasEarpiece = aFeatures.getHasEarpiece();
    	// Telephony support is read from the global device features, not from aFeatures.
    	boolean hasTelephony = BriaGraph.INSTANCE.getDeviceFeatures().getHasTelephony();

        EPhoneAudioOutput currentAudioOutput  = aController.getPhoneAudioOutput();
        // eDefault is resolved to a concrete output before any comparison: earpiece on telephony
        // devices, speaker otherwise.
        if (currentAudioOutput == EPhoneAudioOutput.eDefault) {
        	if (hasTelephony) {
        		currentAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;
        	} else {
            	currentAudioOutput = EPhoneAudioOutput.eSpeakerPhone;
			}
        }
        
    	boolean hasWiredHeadset = aController.isWiredHeadsetOn() || aController.isWiredHeadsetWithoutMic();

    	boolean hasBluetoothHeadset = aController.isBluetoothConnected();
		
		Log.d(TAG, "hasBluetoothHeadset = " + hasBluetoothHeadset
				+ " , hasWiredHeadset = " + hasWiredHeadset
				+ ", isWiredHeadsetWithoutMic = " + aController.isWiredHeadsetWithoutMic());

		// Tablet mode means no telephony and no wired headset.
		boolean isTabletActive = !hasTelephony && !hasWiredHeadset;
		boolean isBluetoothActive = hasBluetoothHeadset && currentAudioOutput == EPhoneAudioOutput.eBluetooth;
		// False only in tablet mode without an earpiece. In that case neither an earpiece nor a
		// wired headset entry is listed, so the speaker is the only wired output.
		boolean isHandsetInCek = (hasEarpiece) || (!isTabletActive);
		
		// The speaker is always listed. It is active when it is the chosen output, or in tablet-only
		// mode (no telephony, no wired headset, no earpiece and no active bluetooth headset).

		boolean isSpeakerActive = ((currentAudioOutput == EPhoneAudioOutput.eSpeakerPhone))
				                  || ((isTabletActive && !(isBluetoothActive || hasEarpiece)));
    	devices.add(new AudioOutputInfo(EPhoneAudioOutput.eSpeakerPhone, isSpeakerActive));
    	
    	// Excluding the speaker keeps speaker and handset from both being active. For example,
    	// current output eWiredHeadset with the speaker not chosen gives an active handset entry.
    	boolean isHandsetActive = (currentAudioOutput == EPhoneAudioOutput.eHandsetEarpiece || 
    			currentAudioOutput == EPhoneAudioOutput.eWiredHeadset) && !isSpeakerActive;
    	// A wired headset replaces the earpiece entry, and either one takes the same active flag.
    	// So a current eHandsetEarpiece with a headset plugged in marks the wired headset active.
    	if (hasWiredHeadset)
    		devices.add(new AudioOutputInfo(EPhoneAudioOutput.eWiredHeadset, isHandsetActive));
    	else if (isHandsetInCek)
    		devices.add(new AudioOutputInfo(EPhoneAudioOutput.eHandsetEarpiece, isHandsetActive));

    	// Bluetooth is listed only while connected and is active only when it is the chosen
    	// output.
    	if (hasBluetoothHeadset) {
    		boolean isBtActive = isBluetoothActive;
    		devices.add(new AudioOutputInfo(EPhoneAudioOutput.eBluetooth, isBtActive));
    	}
    		

		Log.d(TAG, "getAvailableDevices: " + devices);
		
        return devices;
    }
    
	/**
	 * The build rules leave at most one entry active, so the first match is the only one. Returns
	 * null when none is active, e.g. current output eBluetooth with no connected headset on a
	 * telephony device.
	 */
	public static EPhoneAudioOutput getActiveDevice(Set<AudioOutputInfo> aDevices) {
		 for (AudioOutputInfo info : aDevices) {
			if (info.isActive) {
				Log.d(TAG, "getActiveDevice: " + info.device);
				return info.device;
			}
		}
		return null;
	}
    
    
    public static final class AudioOutputInfo {
    	public EPhoneAudioOutput device;
    	public boolean isActive;
    	
    	AudioOutputInfo(EPhoneAudioOutput aDevice, boolean aIsActive) {
    		device = aDevice;
    		isActive = aIsActive;
    	}
    	
    	AudioOutputInfo(EPhoneAudioOutput aDevice) {
    		this(aDevice, false);
    	}

		@Override
		public int hashCode() {
			// Hashes the enum name so the hash agrees with equals, which compares only the device.
			return device.name().hashCode();
		}

		@Override
		public boolean equals(Object aO) {
			if (!(aO instanceof AudioOutputInfo)) {
				return false;
			}
			
			AudioOutputInfo ao = (AudioOutputInfo) aO;
			// isActive is ignored, so adding a second entry for the same device is a no-op in a
			// HashSet.
			return ao.device == device ? true : false;
		}

		@Override
		public String toString() {
			return device.name() + (isActive ? ": ACTIVE" : ": INACTIVE");
		}
    	
    }
}
