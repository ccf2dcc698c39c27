/*
 * Lists the audio routes a call can be switched to, plus eDefault.
 */
package com.lanvino.common.controller.phone;

/**
 * Where the audio of a call is played.
 */
public enum EPhoneAudioOutput {
	eDefault,
	eHandsetEarpiece,
	eSpeakerPhone,
	eWiredHeadset,
	eBluetooth
}
