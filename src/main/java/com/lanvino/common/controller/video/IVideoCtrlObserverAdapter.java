/*
 * Gives empty bodies for the video observer callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.lanvino.common.controller.video;

public class IVideoCtrlObserverAdapter implements IVideoCtrlObserver {

	@Override
	public void onVideoStateChanged(VideoData.EVideoState type, VideoData data) {}

	@Override
	public void onCaptureDevicesListUpdated() {}

	@Override
	public void onDeviceOrientationChanged(VideoData.EOrientation orientation) {}
}
