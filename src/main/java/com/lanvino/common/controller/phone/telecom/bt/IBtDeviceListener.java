package com.lanvino.common.controller.phone.telecom.bt;

/**
 * Told by a Bluetooth device (headset) about commands and buttons it sends.
 */
public interface IBtDeviceListener {

	/**
	 * The device asks for a phone command (dial, mute, call action, DTMF) with its argument.
	 */
	void onExecuteCommand(BtDevice device, int command, Object argument);

	/**
	 * A button of the device without a phone command was pressed.
	 */
	default void onButtonPressed(BtDevice device, int buttonId) {
	}
}
