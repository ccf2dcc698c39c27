/*
 * Maps a device name to a known type when the name contains that type's match text. A null name,
 * or a name with no match, gives Unknown.
 */
package com.lanvino.common.controller.phone.telecom.bt;

public enum BtDeviceType {
	PolyElara("Poly Elara"),
	Unknown("");
	
	private String mNameMatch;
	
	private BtDeviceType(String nameMatch){
		mNameMatch = nameMatch;
	}
	
	public static BtDeviceType matchDevice(String name) {
		for (BtDeviceType device : values()) {
			if (device != Unknown && name != null && name.contains(device.mNameMatch)) {
				return device;
			}
		}
		return Unknown;
	}
}
