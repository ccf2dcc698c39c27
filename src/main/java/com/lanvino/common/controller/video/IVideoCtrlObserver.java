/*
 * Callback set for video changes: per-call state with its data, a refreshed capture device list,
 * and the device orientation.
 */
package com.lanvino.common.controller.video;

/**
 * Told about video state changes of calls, capture devices and the device orientation.
 */
public interface IVideoCtrlObserver {

	void onVideoStateChanged(VideoData.EVideoState state, VideoData data);

	void onCaptureDevicesListUpdated();

	void onDeviceOrientationChanged(VideoData.EOrientation orientation);
}
