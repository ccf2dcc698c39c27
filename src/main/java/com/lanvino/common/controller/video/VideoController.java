/*
 * Coordinates video for SIP calls on Android: it keeps one VideoData per call, drives SDK camera
 * capture and the local and remote render surfaces, and reports changes to IVideoCtrlObserver
 * listeners. Call-list and media-status callbacks from the call manager create and update each
 * VideoData. fireOnVideoStateChanged then turns a state change on the active call into starting or
 * stopping capture, muting or unmuting outgoing video, and polling call statistics. Camera use
 * waits on the CAMERA permission and on the SDK device list; a call id that cannot start yet is
 * parked in mStartCapturePendingCallId and resumed by cameraPermissionResult or the device list
 * event. SDK access goes through getStackManager, which returns null until
 * onStackManagerInitialized, so those steps are skipped until then.
 */
package com.lanvino.common.controller.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.collaboration.CollaborationController;
import com.lanvino.common.controller.license.ILicenseCtrlActions;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EVideoFlippingMode;
import com.lanvino.common.controller.settings.branding.EVideoQualityLevel;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.VideoData.ECameraFacing;
import com.lanvino.common.controller.video.VideoData.EOrientation;
import com.lanvino.common.controller.video.VideoData.EVideoState;
import com.lanvino.common.javashims.JavaFunction1;
import com.lanvino.common.javashims.JavaSupplier;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallData.ECallType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.MediaCodecVideoDecoder;
import com.rendator.MediaCodecVideoEncoder;
import com.rendator.sdk.SipVideo;
import com.rendator.sdk.android.SipVideoAndroid;
import com.rendator.sdk.android.VideoCaptureAndroid;
import com.rendator.sdk.android.VideoRenderGLES20;
import com.rendator.sdk.android.ui.RenderSurface;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Video;
import com.rendator.sdk.pb.Video.VideoCodecInfo;
import com.rendator.sdk.pb.Video.VideoDeviceInfo;
import com.rendator.sdk.pb.Video.VideoEvents.VideoCodecListUpdatedEvent;
import com.rendator.sdk.pb.Video.VideoEvents.VideoDeviceListUpdatedEvent;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VideoController
		implements ICallManagerObserver, ISettingsObserver, SipVideoHandler, VideoOrientationManager.IOrientationChangedListener {
	private final String LOG_TAG = "VideoController";

	private final Context mContext;
	private Settings mSettingsCtrl;
	private IAccounts mAccountsCtrl;
	private NetworkStateReceiver mNetworkStateReceiver;
	
	/**
	 * Collaborating controllers are fetched through suppliers on each use rather than held as
	 * fields.
	 */
	private final JavaSupplier<ILicenseCtrlActions> mLicenseCtrlSupplier;
	/**
	 * Per-account gate; onMediaStatusUpdated ignores video status changes for accounts it rejects.
	 */
	private final JavaFunction1<Account, Boolean> mCanUseVideoWithAccount;
	private final JavaSupplier<PhoneController> mPhoneCtrlSupplier;
	private final JavaSupplier<CollaborationController> mCollaborationControllerSupplier;

	/**
	 * Held weakly and set only by onStackManagerInitialized; while unset or cleared, every SDK
	 * step below is skipped.
	 */
	private WeakReference<SipStackManager> mStackManagerRef;

	private SyncObservableDelegate<IVideoCtrlObserver> mObservers = new SyncObservableDelegate<>();

	/**
	 * One entry per call, added on a call-list Add and removed on Remove; getVideoData searches it
	 * linearly.
	 */
	private List<VideoData> mVideoDataList = new ArrayList<>();

	/**
	 * Local preview surface; a non-null handle means it is registered with the SDK as the local
	 * render target.
	 */
	private RenderSurface mCapturingSurface;
	private Integer mCapturingSurfaceHandle;
	
	/**
	 * Remote video surface; a non-null handle means it is registered as the incoming render
	 * target.
	 */
	private RenderSurface mRemoteVideoSurface;
	private Integer mRemoteVideoSurfaceHandle;
	
	/**
	 * Camera currently selected in the SDK, used for preview mirroring and for capture rotation.
	 */
	private CaptureDevice mCaptureDevice;
	/**
	 * Call id whose capture start waits for camera permission or for the device list; null when
	 * nothing waits. While set, startCapturingInternal returns early.
	 */
	private Integer mStartCapturePendingCallId;
	/**
	 * Null until a non-empty device list arrives with camera permission, and reset to null when a
	 * list arrives without permission.
	 */
	private List<CaptureDevice> mCaptureDevices;
	
	private VideoOrientationManager mOrientationManager;
	
	/**
	 * Null until the first codec event, which also flushes the callbacks queued in mOnCodecsReady.
	 */
	private List<Video.VideoCodecInfo> mVideoCodecs;
	private List<VideoCodecCallback> mOnCodecsReady = new ArrayList<>();
	private final Object mOnCodecsReadySyncObj = new Object();

	/**
	 * Set after startCapturingInternal runs the start path and cleared by stopCapturingInternal,
	 * so neither path repeats.
	 */
	private boolean mSdkCapturingStarted;
	/**
	 * Main-looper handler used for statistics polling and for the delayed stream start after a
	 * permission grant.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Call whose statistics are being polled; -1 means polling is stopped.
	 */
	private int mActiveVideoCallId;

	/**
	 * Registered in the constructor; changes to these settings arrive in onSettingsChanged.
	 */
	private final Set<ESetting> mObservedSettings = EnumSet.of(
			  ESetting.VideoQualityWifi, 
			  ESetting.VideoQualityMobile, 
			  ESetting.VideoEnabled, 
			  ESetting.FeatureVideo,
			  ESetting.SendLandscape,
			  ESetting.Qos,
			  ESetting.QosVideoDscpValue,
			  ESetting.QosRtpDscpValue);
	
	/**
	 * Called directly by startCapturingInternal and stopCapturingInternal, not posted; the
	 * arguments are set just before each run.
	 */
	private AbstractRunnableArg mStartStopCapturingRunnable = new AbstractRunnableArg(){
		@Override
		public void run() {
			final SipStackManager stackManager = getStackManager();
			if (stackManager != null) {
				// mArgs[0] is the start flag and mArgs[1] the call id; the stop path sets only the
				// flag, so mArgs[1] is read only when starting.
				if ((Boolean) mArgs[0]) {
					VideoData vdata = getVideoData((Integer) mArgs[1]);
					if(vdata != null) {
						// The camera is chosen first, so mirroring and rotation match the call's
						// wanted facing before capture starts.
						setCaptureDevice(vdata);
						// Outgoing video is unmuted only for Started video that should send and is
						// not a conference; otherwise it is muted. In both branches SDK capture is
						// started afterwards.
						if (vdata.getState() == EVideoState.Started && vdata.getSendLocalVideo() && !getPhoneCtrl().isConferenceCall()) {
							Log.d(LOG_TAG, "123qwe mStartStopCapturingRunnable - startCapturing - video state: " + vdata.getState() + " sendLocalVideo: " + vdata.getSendLocalVideo() );
							startCapturing(vdata.getCallId());
						} else {
							Log.d(LOG_TAG, "123qwe mStartStopCapturingRunnable - stopCapturing - video state: " + vdata.getState() + " sendLocalVideo: " + vdata.getSendLocalVideo() );
							stopCapturing(vdata.getCallId());
						}
						SipVideoAndroid.get(stackManager.getSipPhone()).startCapture();
					}

				} else {
					SipVideoAndroid.get(stackManager.getSipPhone()).stopCapture();
				}
			}
			
		}
		
	};

	/**
	 * Requests statistics for mActiveVideoCallId and reposts itself every 400 ms until the id
	 * becomes -1; the results arrive in onCallStatisticsUpdated.
	 */
	private Runnable mUpdateVideoStatsRunnable = new Runnable() {
		@Override
		public void run() {
			SipStackManager stackManager = getStackManager();
			if (stackManager != null) {
				stackManager.getCallManager().updateCallStatistics(mActiveVideoCallId);
			}
			if (mActiveVideoCallId != -1) {
				updateVideoStats(mActiveVideoCallId, 400);
			}
		}
	};

	private ILicenseCtrlActions getLicenseController() {
		return mLicenseCtrlSupplier.get();
	}

	private CollaborationController getCollaborationController() {
		return mCollaborationControllerSupplier.get();
	}

	private PhoneController getPhoneCtrl() {
		return mPhoneCtrlSupplier.get();
	}

	/**
	 * The SDK setup here runs before any stack manager exists, so only the orientation manager
	 * takes effect; onStackManagerInitialized repeats the setup with the SDK present.
	 */
	public VideoController(Context context,
						   Settings settingsCtrl,
						   IAccounts accCtrl,
						   NetworkStateReceiver networkStateReceiver,
						   final JavaSupplier<ILicenseCtrlActions> licenseCtrl,
						   final JavaSupplier<CollaborationController> collabSrcSupplier,
						   final JavaFunction1<Account, Boolean> canUseVideoWithAccount,
						   final JavaSupplier<PhoneController> phoneCtrlSupplier) {
		Log.d(LOG_TAG, "VideoController()");
		mContext = context;
		mSettingsCtrl = settingsCtrl;
		mAccountsCtrl = accCtrl;
		mNetworkStateReceiver = networkStateReceiver;
		mLicenseCtrlSupplier = licenseCtrl;
		mCanUseVideoWithAccount = canUseVideoWithAccount;
		mPhoneCtrlSupplier = phoneCtrlSupplier;
		mCollaborationControllerSupplier = collabSrcSupplier;
		
		mSettingsCtrl.attachWeakObserver(this, mObservedSettings);
		updateSdkVideoConfig();
		// Kept so that destroy can dispose the subscription.
		mBackgroundOrForegroundObservableDisposable = BriaGraph.INSTANCE.getBackgroundOrForegroundObservable()
				.getObservable()
				.subscribe(this::handleBackgroundForegroundChanges,
						this::onBackgroundForegroundError);
	}

	/**
	 * Returns null both before onStackManagerInitialized, logging an error, and after the weak
	 * reference is cleared, silently.
	 */
	private SipStackManager getStackManager() {
		SipStackManager ssm = null;
		if (mStackManagerRef != null) {
			ssm = mStackManagerRef.get();
		} else {
			String tr = "getStackManager: method invocation after the app is destroyed, " + "check your callbacks on " + Thread.currentThread().getName();
			Log.e(this.getClass().getSimpleName(), tr);
		}
		return ssm;
	}

	/**
	 * Registers as SDK video handler and asks for codecs and, with camera permission, for devices;
	 * the answers come back through onVideoCodecListUpdatedEvent and
	 * onVideoDeviceListUpdatedEvent.
	 */
	private void updateSdkVideoConfig() {
		SipStackManager stackManager = getStackManager();
		if (stackManager != null) {
			SipVideoAndroid.get(stackManager.getSipPhone()).addHandler(this);
			SipVideoAndroid.get(stackManager.getSipPhone()).queryCodecList();
			if (hasCameraPermission()) {
				SipVideoAndroid.get(stackManager.getSipPhone()).queryDeviceList();
			}
		}
		// Has effect only once mVideoCodecs is known; otherwise it logs and the codec event
		// applies the level later.
		setDeviceResolution(getVideoQualityLevel());
		// A new orientation manager is created on every call, and the previous one is
		// destroyed first.
		if (mOrientationManager != null) {
			mOrientationManager.destroy();
		}
		mOrientationManager = new VideoOrientationManager(mContext.getApplicationContext(), this);
		// Pushes the current orientation now, so capture rotation is correct before the first
		// change event.
		setDeviceOrientation(mOrientationManager.getOrientation());
		mOrientationManager.enableListener();
		if(stackManager != null) {
			setQosMediaVideoValue();
		}
	}

	/**
	 * Until this runs, most methods do nothing; it stores the stack manager, subscribes to call
	 * events and re-runs the SDK setup skipped in the constructor.
	 */
	public void onStackManagerInitialized(SipStackManager stackManager) {
		Log.d(LOG_TAG, "Video enabled: " + (getLicenseController().checkFeature(EFeature.Video) && mSettingsCtrl.getBool(ESetting.VideoEnabled)));
		mStackManagerRef = new WeakReference<>(stackManager);
		stackManager.getCallManager().attachWeakObserver(this);
		updateSdkVideoConfig();
	}

	/**
	 * Unregisters from the SDK, call manager, settings and foreground events, and releases the
	 * surfaces and the orientation manager created in the constructor.
	 */
	public void destroy() {
		Log.d(LOG_TAG, "onDestroyCtrl()");

		SipStackManager stackManager = getStackManager();
		if (stackManager != null) {
			SipVideoAndroid.get(stackManager.getSipPhone()).removeHandler(this);
			stackManager.getCallManager().detachObserver(this);
		}

		mOrientationManager.destroy();
		// destroy surfaces explicitly here
		destroyRemoteVideoSurface();
		destroyCapturingSurface();
		// The pending poll is removed even if mActiveVideoCallId is already -1.
		mHandler.removeCallbacks(mUpdateVideoStatsRunnable);
		mSettingsCtrl.detachObserver(this);

		if (mActiveVideoCallId != -1) {
			stopUpdatingVideoStats(mActiveVideoCallId);
		}

		if (mBackgroundOrForegroundObservableDisposable != null) {
			mBackgroundOrForegroundObservableDisposable.dispose();
		}
	}

	private final Disposable mBackgroundOrForegroundObservableDisposable;

	/**
	 * Errors from the foreground stream are handed to CrashInDebug.
	 */
	private void onBackgroundForegroundError(Throwable throwable) throws Exception {
		CrashInDebug.with(LOG_TAG, throwable);
	}
	
	/**
	 * Any state other than Foreground counts as background for the capture layer.
	 */
	private void handleBackgroundForegroundChanges(BackgroundOrForegroundState state) {
		if (state == BackgroundOrForegroundState.Foreground) {
			VideoCaptureAndroid.setAppFg(true);
		} else {
			VideoCaptureAndroid.setAppFg(false);
		}
	}

	// *** Device resolution
	private void setDeviceResolution(EVideoQualityLevel videoQualityLevel) {
		// Applies one quality level to every known codec; it needs both the stack manager and the
		// codec list.
		SipStackManager stackManager = getStackManager();

		if (stackManager != null && mVideoCodecs != null) {
			for (VideoCodecInfo videoCodecInfo : mVideoCodecs) {
				SipVideoAndroid.get(stackManager.getSipPhone()).setPreferredResolution(videoCodecInfo.getId(), videoQualityLevel.getSdkValue());
			}
		} else {
			Log.e(LOG_TAG, "Unable to set the preferred resolution");
		}
	}

	/**
	 * Returns the first entry with this call id, or null after logging an error.
	 */
	public VideoData getVideoData(int callId) {
		for (VideoData vData : mVideoDataList) {
			if (vData.getCallId() == callId) {
				return vData;
			}
		}
		Log.e(LOG_TAG, "getVideoData - video data not found for call id: " + callId);
		return null;
	}
	
	// *** addVideo and removeVideo ***
	public void addVideo(int callId) {
		// Marks the call's video Inited and, unless the account defers the stream until the camera
		// is usable, enables sending and starts the stream. Capture start is attempted even when
		// the call has no VideoData.
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}

		VideoData vdata = getVideoData(callId);
		if (vdata != null) {
			vdata.setState(EVideoState.Inited);
			CallData cdata = stackManager.getCallManager().getCall(callId);
			if (cdata != null) {
				Account acc = cdata.getAccount();
				// With InitVideoStreamWhenCameraIsReady and no camera permission the stream is
				// deferred; cameraPermissionResult starts it after a grant.
				if (!hasCameraPermission() && acc != null && acc.getBool(EAccountSetting.InitVideoStreamWhenCameraIsReady)) {
					// do nothing
				} else {
					vdata.setSendLocalVideo(true);
					stackManager.getCallManager().startVideoStream(callId);
				}
			}
		}
		startCapturingInternal(callId);
	}
	
	public void removeVideo(int callId) {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		
		final CallData callData = stackManager.getCallManager().getCall(callId);
		// The conference flag is passed to stopVideoStream; afterwards the send flag falls back to
		// the account's AutoSendVideo default.
		boolean isConf = getCollaborationController().isCollabAvailable() && getCollaborationController().isConferenceCall(callId);
		
		stackManager.getCallManager().stopVideoStream(callId, isConf);
		VideoData vdata = getVideoData(callId);

		Account acc = callData != null ? callData.getAccount() : null;
		if (vdata != null && acc != null) {
			vdata.setSendLocalVideo(acc.getBool(EAccountSetting.AutoSendVideo));
		}
	}
	
	// *** startCapturingInternal and stopCapturingInternal and startCapturing and stopCapturing ***

	@Override
	public void onOrientationChanged(EOrientation newOrientation) {
		// The SDK rotation is updated before observers hear of the new orientation.
		setDeviceOrientation(newOrientation);
		fireOnDeviceOrientationChanged(newOrientation);
	}

	/**
	 * Returns early when capture already started or a start is waiting. With permission and a
	 * device list it runs the start runnable synchronously; with permission but no devices, or
	 * without permission, it parks the call id.
	 */
	public void startCapturingInternal(int callId) {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}

		if (mSdkCapturingStarted) {
			return;
		}

		if (mStartCapturePendingCallId != null) {
			return; // no need to start capturing
		}

		if (hasCameraPermission()) {
			
			Log.d(LOG_TAG, "startCapturingInternal - camera permission granted");
			if (mCaptureDevices != null) {
				mStartStopCapturingRunnable.setArgs(true, callId);
				mHandler.removeCallbacks(mStartStopCapturingRunnable);
				mStartStopCapturingRunnable.run();
				mSdkCapturingStarted = true;
				
			} else {
				Log.d(LOG_TAG, "startCapturingInternal - query device list");
				mStartCapturePendingCallId = callId;
				// Hands the SIP phone a granted CAMERA result with request code 123; the log names
				// this step a device list query, and onVideoDeviceListUpdatedEvent resumes the
				// parked call id when the list arrives.
				stackManager.getSipPhone().onRequestPermissionsResult(123, 
						new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
				
			}
		} else {
			Log.d(LOG_TAG, "startCapturingInternal - camera permission denied");
			mStartCapturePendingCallId = callId;
			// The parked id is resumed by cameraPermissionResult once the user answers.
			fireOnCameraPermissionMissing();
		}
	}
	
	public void stopCapturingInternal(int callId) {
		Log.d(LOG_TAG, "stopCapturingInternal");

		// Cleared before the started check, so a waiting start is cancelled even when capture
		// never began.
		mStartCapturePendingCallId = null; // no need to start capturing
		
		if (!mSdkCapturingStarted) {
			return;
		}

		mSdkCapturingStarted = false;

		// The stop path passes only the flag; the runnable then stops SDK capture without touching
		// any VideoData.
		mStartStopCapturingRunnable.setArgs(false);
		mHandler.removeCallbacks(mStartStopCapturingRunnable);
		mStartStopCapturingRunnable.run();
	}
	
	/**
	 * Creates the preview on first use and reapplies mirroring on every call; returns null when no
	 * stack manager exists.
	 */
	public SurfaceView getCapturingSurface() {
		if (mCapturingSurface == null) {
			createCapturingSurface();
		}
		updateForontCameraMirroring();
		return (mCapturingSurface == null)  ? null : mCapturingSurface.getSurface();
	}

	public SurfaceView createCapturingSurface() {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return null;
		}
		if (mCapturingSurfaceHandle != null) {
			destroyCapturingSurface(); // first destroy already created to not create many handles and surfaces
		}
		Log.d(LOG_TAG, "createCapturingSurface");
		// The new surface's handle is registered as the local render target and also used in the
		// view tag, e.g. handle 5 gives "capture5".
		mCapturingSurface = SipVideoAndroid.get(stackManager.getSipPhone()).createRenderSurface();
		mCapturingSurfaceHandle = mCapturingSurface.getHandle();

		SipVideoAndroid.get(stackManager.getSipPhone()).setLocalVideoRenderTarget(mCapturingSurfaceHandle);
		mCapturingSurface.getSurface().setTag("capture" + mCapturingSurfaceHandle);
		updateForontCameraMirroring();
		
		return mCapturingSurface.getSurface();
	}
	
	/**
	 * Unregisters the preview and stops SDK capture only when a preview is registered; a second
	 * call does nothing.
	 */
	public void destroyCapturingSurface() {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		
		if (mCapturingSurfaceHandle != null) {
			Log.d(LOG_TAG, "destroyCapturingSurface");
			SipVideoAndroid.get(stackManager.getSipPhone()).unregisterRenderTarget(mCapturingSurfaceHandle);
			SipVideoAndroid.get(stackManager.getSipPhone()).stopCapture();
			mCapturingSurfaceHandle = null;
			mCapturingSurface = null;
		}
	}
	
	/**
	 * Only unmutes outgoing video and records sending in VideoData; the camera itself is started
	 * through startCapturingInternal.
	 */
	public void startCapturing(int callId) {
		Log.d(LOG_TAG, "startCapturing");
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		SipVideoAndroid.get(stackManager.getSipPhone()).SetVideoMute(false);
		VideoData vData = getVideoData(callId);
		if(vData != null) {
			vData.setSendLocalVideo(true);
		}
	}
	
	/**
	 * Mutes outgoing video; the send flag is cleared only while the video is Started, so a call in
	 * another state keeps its send flag.
	 */
	public void stopCapturing(int callId) {
		Log.d(LOG_TAG, "stopCapturing");
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		SipVideoAndroid.get(stackManager.getSipPhone()).SetVideoMute(true);
		VideoData vData = getVideoData(callId);
		if(vData != null && vData.getState() == EVideoState.Started) {
			vData.setSendLocalVideo(false);
		}
	}

	/**
	 * Front cameras are previewed flipped horizontally, others unflipped; this needs a selected
	 * device and a registered preview, and only GLES20 render targets are changed.
	 */
	private void updateForontCameraMirroring() {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		
		if (mCaptureDevice != null && mCapturingSurfaceHandle != null) {
			SurfaceView renderTarget = SipVideoAndroid.get(stackManager.getSipPhone()).getRenderTarget(mCapturingSurfaceHandle);
			if (renderTarget instanceof VideoRenderGLES20) {
				VideoRenderGLES20 surface = (VideoRenderGLES20) renderTarget;
				if (mCaptureDevice.mFacing == ECameraFacing.Front) {
					// The SDK takes the flipping mode as its enum ordinal.
					surface.setRenderingFlipping(EVideoFlippingMode.Horizontal.ordinal());
				} else {
					surface.setRenderingFlipping(EVideoFlippingMode.None.ordinal());
				}
			}
		}
	}

	/**
	 * Front becomes Back and any other facing becomes Front; the SDK camera follows through
	 * setCaptureDevice.
	 */
	public void swapCapturingDevice(int callId) {
		
		VideoData vData = getVideoData(callId);
		if (vData == null) {
			return;
		} else {
			if (vData.getCameraFacing() == ECameraFacing.Front) {
				vData.setCameraFacing(ECameraFacing.Back);
			} else {
				vData.setCameraFacing(ECameraFacing.Front);
			}
		}
		setCaptureDevice(vData);
	}

	public boolean isSwapCapturingDeviceSupported() {
		// Swapping needs more than one listed camera.
		return mCaptureDevices != null && mCaptureDevices.size() > 1;
	}

	/**
	 * Picks the first camera with the call's wanted facing, else the first listed one; e.g.
	 * wanting Front with only a Back camera picks Back. Without a device list nothing changes.
	 */
	private void setCaptureDevice(VideoData vdata) {
		Log.d(LOG_TAG, "setCaptureDevice");
		if (mCaptureDevices == null || mCaptureDevices.isEmpty()) {
			Log.w(LOG_TAG, "setCaptureDevice - No capture devices detected");
			return;
		}

		CaptureDevice device = null;
		for (CaptureDevice cameraDevice : mCaptureDevices) {
			if (cameraDevice.getFacing() == vdata.getCameraFacing()) {
				device = cameraDevice;
				break;
			}
		}
		if (device == null) {
			device = mCaptureDevices.get(0);

			Log.i(LOG_TAG, "setCaptureDevice - Could not find "
					+ vdata.getCameraFacing().name().toLowerCase(Locale.getDefault()) + " camera, using "
					+ device.getFacing().name().toLowerCase(Locale.getDefault()) + " camera instead");
		}
		SipStackManager stackManager = getStackManager();
		// Compares by reference, so the SDK is told only when a different CaptureDevice object is
		// chosen; mirroring and rotation below are reapplied every time.
		if (mCaptureDevice == null || mCaptureDevice != device) {
			mCaptureDevice = device;
			if (stackManager != null) {
				SipVideoAndroid.get(stackManager.getSipPhone()).setCaptureDevice(mCaptureDevice.getDeviceInfo());
			}
		}
		updateForontCameraMirroring();
		// Rotation depends on the chosen camera's sensor orientation, so it is recomputed after
		// the device is set.
		setCaptureDeviceOrientation(mOrientationManager.getOrientation().getDegrees(mOrientationManager.isNaturalOrientationLandscape()));
		
	}
	
	// *** createRemoteVideoSurface and destroyRemoteVideoSurface ***
	public SurfaceView getRemoteVideoSurface() {
		// Creates the remote surface on first use; null is returned when creation failed for lack
		// of a stack manager.
		if (mRemoteVideoSurface == null) {
			createRemoteVideoSurface();
		}
		if(mRemoteVideoSurface == null) {
			Log.e(LOG_TAG, "getRemoteVideoSurface - RemoteVideoSurface is null");
			return null;
		}
		return mRemoteVideoSurface.getSurface();
	}
	
	public SurfaceView createRemoteVideoSurface() {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			Log.e(LOG_TAG, "createRemoteVideoSurface - SipStackManager is null");
			return null;
		}
		// Any registered remote surface is unregistered first, so only one remote handle is kept.
		if (mRemoteVideoSurfaceHandle != null) {
			destroyRemoteVideoSurface();
		}
		Log.d(LOG_TAG, "createRemoteVideoSurface");
		mRemoteVideoSurface = SipVideoAndroid.get(stackManager.getSipPhone()).createRenderSurface();
		mRemoteVideoSurfaceHandle = mRemoteVideoSurface.getHandle();
		SipVideoAndroid.get(stackManager.getSipPhone()).setIncomingVideoRenderTarget(mRemoteVideoSurfaceHandle);
		// Tagged with its handle, e.g. handle 7 gives "remote7".
		mRemoteVideoSurface.getSurface().setTag("remote" + mRemoteVideoSurfaceHandle);
		return mRemoteVideoSurface.getSurface();
	}
	
	/**
	 * Unlike destroyCapturingSurface this does not stop capture; without a registered surface it
	 * does nothing.
	 */
	public void destroyRemoteVideoSurface() {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}
		if (mRemoteVideoSurfaceHandle != null) {
			Log.d(LOG_TAG, "destroyRemoteVideoSurface");
			SipVideoAndroid.get(stackManager.getSipPhone()).unregisterRenderTarget(mRemoteVideoSurfaceHandle);
			mRemoteVideoSurfaceHandle = null;
			mRemoteVideoSurface = null;
		}
	}
	
	public void setupDeviceOrientation() {
		mOrientationManager.setInitialOrientation();
	}
	
	private void setDeviceOrientation(EOrientation orientation) {
		// Degrees depend on whether the device's natural orientation is landscape.
		setCaptureDeviceOrientation(orientation.getDegrees(mOrientationManager.isNaturalOrientationLandscape()));
	}
	
	/**
	 * Combines the camera sensor orientation with display rotation; without a selected camera
	 * nothing is sent.
	 */
	private void setCaptureDeviceOrientation(int orientInt) {
		if (mCaptureDevice != null) {
			int degrees = 0;
			Log.i(LOG_TAG, "setCaptureDeviceOrientation - captureDevice.getOrientation() = " + mCaptureDevice.getDeviceInfo().getOrientation());
			if (mCaptureDevice.getFacing() == ECameraFacing.Front) {
				// Front camera adds the rotation, e.g. sensor 270 and display 90 give (270 + 90) %
				// 360 = 0.
				degrees = (mCaptureDevice.getDeviceInfo().getOrientation() + orientInt) % 360;
			} else {
				// Back camera subtracts it, e.g. sensor 90 and display 270 give (90 - 270 + 360) %
				// 360 = 180; the added 360 keeps the result non-negative.
				degrees = (mCaptureDevice.getDeviceInfo().getOrientation() - orientInt + 360) % 360;
			}
			
			SipStackManager stackManager = getStackManager();
			if(stackManager != null) {
				Log.i(LOG_TAG, "setCaptureDeviceOrientation - VideoOrientation: " + degrees);
				SipVideoAndroid.get(stackManager.getSipPhone()).setCaptureDeviceOrientation(degrees);
				Log.i(LOG_TAG, "setCaptureDeviceOrientation - After captureDevice.getOrientation() = " + mCaptureDevice.getDeviceInfo().getOrientation() + " orient = " + degrees);
			}
		}  
	}

	public EOrientation getDeviceOrientation() {
		return mOrientationManager.getOrientation();
	}
	
	/**
	 * A WIFI network selects VideoQualityWifi, any other network type selects VideoQualityMobile;
	 * a missing value falls back to Maximum.
	 */
	public EVideoQualityLevel getVideoQualityLevel() {
		ESetting settingToQuery = ESetting.VideoQualityWifi;
		if(mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == ENetworkType.WIFI) {
			settingToQuery = ESetting.VideoQualityWifi;
		} else {
			settingToQuery = ESetting.VideoQualityMobile;
		}
		
		EVideoQualityLevel vQuality = mSettingsCtrl.getEnum(settingToQuery, EVideoQualityLevel.class);
		if(vQuality == null) {
			vQuality = EVideoQualityLevel.Maximum;
		}
		return vQuality;
	}

	// *** ICallManagerObserver ***
	@Override
	public void onCallListChanged(int callId, ECallListChangeType type) {
		// Add creates the call's VideoData from its account settings; Remove drops it and stops
		// capture when no remaining call has Started or Inited video.
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}

		if (type == ECallListChangeType.Add) {
			VideoData vData = new VideoData(callId);
			
			CallData callData = stackManager.getCallManager().getCall(callId);
			if (callData != null) {
				Account account = callData.getAccount();
				if (account != null) {
					// Intercom calls start without sending, others follow AutoSendVideo; the
					// local-video check further down can still turn sending on.
					if (callData.getCallType() == ECallType.INTERCOM_1TO1 
							|| callData.getCallType() == ECallType.INTERCOM_1TOMANY) {
						vData.setSendLocalVideo(false); // for intercom video we need to set this false to not start video capture.
					} else {
						vData.setSendLocalVideo(account.getBool(EAccountSetting.AutoSendVideo));
					}

					// The account's speaker default is applied only when neither this VideoData
					// nor the phone controller records a user change of speaker mode.
					if( ! vData.isUserChangedSpeakerMode() &&  ! getPhoneCtrl().isUserChangedSpeakerMode()){
						vData.setVideoSpeakerphoneOn(account.getBool(EAccountSetting.AutoSpeakerOn));
					}
					Log.d(LOG_TAG, "onCallListChanged: vdata.isVideoSpeakerphoneOn = " + vData.isVideoSpeakerphoneOn());
				} else {
					Log.w(LOG_TAG, "onCallListChanged - could not get account for call with id: " + callId);
				}

				if (callData.isVideoLocalInited()) {
					vData.setState(EVideoState.Inited);
					// A call whose local video is already inited sends video unless it has a
					// collaboration URL or is a hosted collaboration, overriding the choice above.
					if (TextUtils.isEmpty(callData.getCollabUrl()) && !callData.isHostedCollab()) {
						vData.setSendLocalVideo(true);
					}
				}
			} else {
				Log.w(LOG_TAG, "onCallListChanged - could not get call data for call with id: " + callId);
			}

			// Added even without call data, so getVideoData still finds the call later.
			mVideoDataList.add(vData);
		} else if (type == ECallListChangeType.Remove) {
			boolean videoState = false;
			// Removes every entry with this id, stepping the index back after each removal, while
			// noting whether any other call still has Started or Inited video.
			for (int i = 0; i < mVideoDataList.size(); i++) {
				if (mVideoDataList.get(i).getCallId() == callId) {
					mVideoDataList.remove(i);
					i--;
				} else {
					if (mVideoDataList.get(i).getState() == EVideoState.Started || mVideoDataList.get(i).getState() == EVideoState.Inited ) {
						videoState = true;
					}
				}
			}
			if(!videoState) {
				Log.d(LOG_TAG, "onCallListChanged Not sending video so stopcapturing");
				stopCapturingInternal(callId);
			}
			// Polling stops only when the removed call is the one being polled.
			if(callId == mActiveVideoCallId) {
				stopUpdatingVideoStats(callId);
			}
		} else {
			Log.w(LOG_TAG, "onCallListChanged - unknown change type: " + type.name());
		}
	}
	
	@Override
	public void onMediaStatusUpdated(int callId, EMediaType type) {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}

		// Maps the call's video media status onto VideoData state, notifying observers only when
		// the state actually changes: ACTIVE gives Started, NONE and INACTIVE give Stopped,
		// ACTIVE_HOLD gives Paused.
		if (type == EMediaType.Video) {
			CallData callData = stackManager.getCallManager().getCall(callId);
			if (callData == null) {
				Log.w(LOG_TAG, "onMediaStatusUpdated - call data not found for call id: " + callId);
				return;
			}

			VideoData vdata = getVideoData(callId);
			if (vdata == null) {
				Log.w(LOG_TAG, "onMediaStatusUpdated - video data not found for call id: " + callId);
				return;
			}
			Account acc = callData.getAccount();
			if (! mCanUseVideoWithAccount.apply(acc)) {
				Log.d(LOG_TAG, "onMediaStatusUpdated: can't use video with account");
				return;
			}
			EMediaStatus videoStatus = callData.getVideoMediaStatus();
			switch (videoStatus) {
				case ACTIVE:
					Log.e(LOG_TAG, "onMediaStatusUpdated vdata.getReceivingVideo() = "+vdata.getReceivingVideo());
					if (vdata.getState() != EVideoState.Started) {
						vdata.setState(EVideoState.Started);
						fireOnVideoStateChanged(vdata.getState(), vdata);
					} else {
						Log.w(LOG_TAG, "onMediaStatusUpdated updated media state but we already in EVideoState.Started state");
					}
					break;
				case NONE:
					Log.w(LOG_TAG, "onMediaStatusUpdated NONE");
					if (callData.getCallState() == ECallStates.STATE_CALLING
							|| callData.getCallState() == ECallStates.STATE_EARLY) {
						// the video state is left as is while the call is being set up
						return;
					}
					if (vdata.getState() != EVideoState.Stopped) {
						// Video still Inited that drops while neither side holds the call is
						// flagged as rejected; during a hold it is not.
						if(vdata.getState() == EVideoState.Inited) {
							if(!callData.getOnHold() && !callData.getRemoteHold()) {
								vdata.setVideoRejected(true);
							}
						}
						vdata.setState(EVideoState.Stopped);
						fireOnVideoStateChanged(vdata.getState(), vdata);
					}
					break;
				case INACTIVE:
					if (vdata.getState() != EVideoState.Stopped) {
						Log.w(LOG_TAG, "onMediaStatusUpdated INACTIVE");
						if(vdata.getState() == EVideoState.Inited) {
							if(!callData.getOnHold() && !callData.getRemoteHold()) {
								vdata.setVideoRejected(true);
							}
						}
						vdata.setState(EVideoState.Stopped);
						fireOnVideoStateChanged(vdata.getState(), vdata);
					}
					break;
				case ACTIVE_HOLD:
					Log.w(LOG_TAG, "onMediaStatusUpdated ACTIVE_HOLD");
					if (vdata.getState() != EVideoState.Paused) {
						vdata.setState(EVideoState.Paused);
						fireOnVideoStateChanged(vdata.getState(), vdata);
					}
					break;
				default:
					Log.e(LOG_TAG, "!!!!onMediaStatusUpdated unknown state");
			}
		}
	}
	
	/**
	 * For the active call, Started starts capture unless a start is already waiting and other
	 * states stop it; outgoing video is then unmuted or muted by the same rule as the start
	 * runnable.
	 */
	private void fireOnVideoStateChanged(EVideoState state, VideoData vdata) {
		Log.i(LOG_TAG, "fireOnVideoStateChanged - new video state: " + state.name() + " for callid = "+vdata.getCallId());
		CallData activeCall = getPhoneCtrl().getActiveCall();
		if (activeCall != null && activeCall.getCallId() == vdata.getCallId()) {
			if (state == EVideoState.Started) {
				if (mStartCapturePendingCallId == null) { // pending capturing start is already handled by permissions callback 
					startCapturingInternal(activeCall.getCallId());
				}
			} else {
				stopCapturingInternal(activeCall.getCallId());
			}
			if (state == EVideoState.Started && vdata.getSendLocalVideo() && !getPhoneCtrl().isConferenceCall()) {
				startCapturing(activeCall.getCallId());
			} else {
				stopCapturing(activeCall.getCallId());
			}
		} else if (activeCall == null && getPhoneCtrl().isSwapInProgress()){
			Log.d(LOG_TAG, "Swap in progress");
			final CallData callData = getPhoneCtrl().getCall(vdata.getCallId());
			if(callData.getPrevCallState() == ECallStates.STATE_CONFIRMED
					&& callData.getCallState() == ECallStates.STATE_ON_HOLD
					&& state != EVideoState.Started 
					&& vdata.getSendLocalVideo() 
					&& !getPhoneCtrl().isConferenceCall()) {
				// during swap we need to manually stop capturing
				stopCapturingInternal(callData.getCallId());
			}
		}
		// Started video gets its first statistics poll after 10 ms and every 400 ms after that;
		// other states clear the receiving flag and stop polling.
		if(state == EVideoState.Started) {
			updateVideoStats(vdata.getCallId(), 10);
		} else {
			vdata.setReceivingVideo(false);
			stopUpdatingVideoStats(vdata.getCallId());
		}

		notifyObserver(observer -> observer.onVideoStateChanged(state, vdata));
	}
	
	private void fireOnDeviceOrientationChanged(EOrientation orientation) {
		notifyObserver(observer -> observer.onDeviceOrientationChanged(orientation));
	}
	private void fireOnCameraPermissionMissing() {
		// Asks the user for the camera with request code 104; the answer comes back through
		// cameraPermissionResult.
		PermissionHandler.notify(Manifest.permission.CAMERA, 104, mContext.getString(R.string.tCameraPermissionMissingText));
	}

	public void cameraPermissionResult(int requestCode, String[] permissions, int[] results) {
		// Only results[0] is read, so the camera result must come first and an empty array throws.
		boolean granted = (results[0] == PackageManager.PERMISSION_GRANTED);
		Log.d(LOG_TAG, "cameraPermissionResult - granted: " + granted);
		SipStackManager stackManager = getStackManager();
		if (stackManager != null) {
			// The result is forwarded to the SIP phone before any waiting start is resumed.
			stackManager.getSipPhone().onRequestPermissionsResult(requestCode, permissions, results);
		}
		if (mStartCapturePendingCallId != null) {
			final int callId = mStartCapturePendingCallId;
			mStartCapturePendingCallId = null;

			VideoData vdata = getVideoData(callId);
			if (vdata != null) {
				Account acc = null;
				final CallData callData = stackManager != null ? stackManager.getCallManager().getCall(callId) : null;
				if (callData != null) {
					acc = callData.getAccount();
				}

				// True only when the stream was deferred by addVideo: the account defers until the
				// camera is ready, the video is still Inited and not yet sending.
				boolean isSendVideoAfterStart = (acc != null)
						&& acc.getBool(EAccountSetting.InitVideoStreamWhenCameraIsReady)
						&& vdata.getState() == EVideoState.Inited
						&& !vdata.getSendLocalVideo()
						; 
				if (granted) {
					startCapturingInternal(callId);
					if (isSendVideoAfterStart) {
						vdata.setSendLocalVideo(true);
						// The deferred stream is started on the main looper 1000 ms after
						// startCapturingInternal has run.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stackManager.getCallManager().startVideoStream(callId);
							}
						}, 1000);
					}
				} else {
					// On denial a deferred offer is marked Stopped, and sending is turned off in
					// every case.
					if (isSendVideoAfterStart) {
						vdata.setState(EVideoState.Stopped);
					}
					vdata.setSendLocalVideo(false);
				}
				// Observers receive the resulting state whether permission was granted or denied.
				notifyObserver(observer -> observer.onVideoStateChanged(vdata.getState(), vdata));
			}
		}
	}

	@Override
	public void onSettingsChanged(Set<ESetting> changedSettings) {
		// Quality and QoS are handled in an if/else-if, so when both kinds change together only
		// the resolution is reapplied.
		if (changedSettings.contains(ESetting.VideoQualityWifi)
				|| changedSettings.contains(ESetting.VideoQualityMobile)) {
			
			ESetting settingToQuery = ESetting.VideoQualityWifi;
			if (mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == ENetworkType.WIFI) {
				settingToQuery = ESetting.VideoQualityWifi;
			} else {
				settingToQuery = ESetting.VideoQualityMobile;
			}
			EVideoQualityLevel videoQualityLevel = mSettingsCtrl.getEnum(settingToQuery, EVideoQualityLevel.class);
			if (videoQualityLevel == null) {
				videoQualityLevel = EVideoQualityLevel.Maximum;
			}

			setDeviceResolution(videoQualityLevel);
			
		} else if (changedSettings.contains(ESetting.Qos)
				|| changedSettings.contains(ESetting.QosVideoDscpValue)
				|| changedSettings.contains(ESetting.QosRtpDscpValue)) {
			
			setQosMediaVideoValue();
		}
	}

	@Override
	public void onCallStatisticsUpdated(int callId, Conversation.ConversationStatistics statistics) {
		SipStackManager stackManager = getStackManager();
		if (stackManager == null) {
			return;
		}

		CallData callData = stackManager.getCallManager().getCall(callId);
		VideoData vdata = getVideoData(callId);
		// Only the polled call is considered; when updateVideoRxData reports a change in the first
		// video channel's received bytes, the current state is fired again.
		if (callData != null && vdata != null && callId == mActiveVideoCallId) {
			// notify observers when the received video data changed
			if (statistics.getVideoChannelsCount() > 0
					&& vdata.updateVideoRxData((int) statistics.getVideoChannels(0).getStreamDataCounters().getBytesReceived())) {
				fireOnVideoStateChanged(vdata.getState(), vdata);
			}
			// Computed only for the log line.
			boolean videoStarted = callData.getCallState() == ECallStates.STATE_CONFIRMED
					&& vdata.getState() == EVideoState.Started;
			Log.d(LOG_TAG, "Video stats updated! Video is " + (videoStarted ? "" : "not ") + "started");
		}
	}
	
	
	// *** SipVideoHandler ***
	
	@Override
	public void onVideoDeviceListUpdatedEvent(SipVideo handler, VideoDeviceListUpdatedEvent handlerEvent) {
		// With permission, a non-empty list replaces mCaptureDevices and resumes a parked start;
		// an empty or null list keeps the previous devices. Without permission the list is
		// cleared. Observers are notified in every case.
		Log.d(LOG_TAG, "onVideoDeviceListUpdatedEvent - num devices: " + handlerEvent.getDeviceInfoList().size());
		if (hasCameraPermission()) {
			Log.d(LOG_TAG, "onVideoDeviceListUpdatedEvent - camera permision granted");
			List<VideoDeviceInfo> deviceInfoList = handlerEvent.getDeviceInfoList();
			if (deviceInfoList != null && !deviceInfoList.isEmpty()) {
				mCaptureDevices = new ArrayList<>();
				for (VideoDeviceInfo info : deviceInfoList) {
					// Facing comes from the device's friendly name: containing "facing front"
					// means Front, anything else Back.
					mCaptureDevices.add(new CaptureDevice(info, info.getFriendlyName().contains("facing front") ? ECameraFacing.Front : ECameraFacing.Back));
				}

				if (mStartCapturePendingCallId != null) {
					final int callId = mStartCapturePendingCallId;
					mStartCapturePendingCallId = null;
					startCapturingInternal(callId);
				}
			} else {
				Log.d(LOG_TAG, "onVideoDeviceListUpdatedEvent - no capturing devices returned form SDK");
			}
		} else {
			Log.d(LOG_TAG, "onVideoDeviceListUpdatedEvent - camera permision denied");
			mCaptureDevices = null;
		}

		notifyObserver(IVideoCtrlObserver::onCaptureDevicesListUpdated);
	}

	@Override
	public void onVideoCodecListUpdatedEvent(SipVideo handler, VideoCodecListUpdatedEvent handlerEvent) {
		// Stores the list, applies the current quality level to it, then calls each queued
		// callback once and clears the queue under its lock.
		mVideoCodecs = handlerEvent.getCodecInfoList();
		Log.i(LOG_TAG, "onVideoCodecListUpdatedEvent - setting the preferred resolution");
		setDeviceResolution(getVideoQualityLevel());

		synchronized (mOnCodecsReadySyncObj) {
			for (VideoCodecCallback listener : mOnCodecsReady) {
				listener.onCodecsLoaded(mVideoCodecs);
			}
			mOnCodecsReady.clear();
		}
	}

	/**
	 * Delivers the codec list right away if known, otherwise once the SDK reports it.
	 */
	public void getCodecs(VideoCodecCallback listener) {
			
		// A queued callback runs on whichever thread delivers the codec event.
		if (mVideoCodecs != null) {
			listener.onCodecsLoaded(mVideoCodecs);
		} else {
			synchronized (mOnCodecsReadySyncObj) {
				mOnCodecsReady.add(listener);
			}
		}
	}

	/**
	 * Receives the SDK codec list once it is known.
	 */
	public static interface VideoCodecCallback {
		void onCodecsLoaded(List<VideoCodecInfo> videoInfo);
	}
	
	/**
	 * Holds positional arguments set by setArgs; each call replaces the previous array, and run
	 * reads entries by index.
	 */
	public abstract class AbstractRunnableArg implements Runnable
	{
		Object[] mArgs;
		public void setArgs(Object...args){
			mArgs = args;
		}

		public Object[]  getArgs(){
			return mArgs;
		}
	}

	/**
	 * Pairs the SDK device info with the facing derived when the device list arrived.
	 */
	private final class CaptureDevice {
		private VideoDeviceInfo mDeviceInfo;
		private ECameraFacing mFacing;

		private CaptureDevice(VideoDeviceInfo deviceInfo, ECameraFacing facing) {
			super();
			mDeviceInfo = deviceInfo;
			mFacing = facing;
		}

		public VideoDeviceInfo getDeviceInfo() {
			return mDeviceInfo;
		}

		public ECameraFacing getFacing() {
			return mFacing;
		}
	}

	/**
	 * With QoS off the DSCP is 0; with QoS on the video value is used, falling back to the RTP
	 * value when it is 0 or less, e.g. video 0 and RTP 26 gives 26.
	 */
	private void setQosMediaVideoValue() {
		SipStackManager sm = getStackManager();
		SipVideo sipVideo = null;
		if(sm != null) {
			sipVideo = SipVideoAndroid.get(sm.getSipPhone());
		}
		
		if (sipVideo != null) {
			boolean qosEnabled = mSettingsCtrl.getBool(ESetting.Qos);
			int media = 0;
			if (qosEnabled) {
				media = mSettingsCtrl.getInt(ESetting.QosVideoDscpValue);
				if(media <= 0) {
					media = mSettingsCtrl.getInt(ESetting.QosRtpDscpValue);
				}
			}
			sipVideo.SetVideoDscp(media);
		}
	}

	/**
	 * Makes callId the polled call and replaces any scheduled poll, so only one is pending.
	 */
	private void updateVideoStats(int callId, int delay) {
		mActiveVideoCallId = callId;
		mHandler.removeCallbacks(mUpdateVideoStatsRunnable);
		mHandler.postDelayed(mUpdateVideoStatsRunnable, delay);
	}

	/**
	 * Stops polling only when callId is the call being polled.
	 */
	private void stopUpdatingVideoStats(int callId) {
		if(mActiveVideoCallId == callId) {
			mActiveVideoCallId = -1;
			mHandler.removeCallbacks(mUpdateVideoStatsRunnable);
		}
	}

	/**
	 * True when VP8 or H.264 is enabled and has a hardware encoder or decoder.
	 */
	public boolean is720pSupported() {	
		boolean vp8Supported = mSettingsCtrl.getBool(ESetting.VP8) 
								&& (MediaCodecVideoEncoder.isVp8HwSupported() 
									|| MediaCodecVideoDecoder.isVp8HwSupported());
		boolean h264Supported = mSettingsCtrl.getBool(ESetting.H264) 
								&& (MediaCodecVideoEncoder.isH264HwSupported() 
									|| MediaCodecVideoDecoder.isH264HwSupported());
		
		return vp8Supported || h264Supported;
	}

	public void reInit() {
		// Only the remote surface is released; the next getRemoteVideoSurface call creates a new
		// one.
		destroyRemoteVideoSurface();
	}
	
	private boolean hasCameraPermission() {
		// Checked on each use, since the user can grant or revoke the camera at any time.
		return PermissionHandler.checkPermission(mContext, Manifest.permission.CAMERA);
	}

	private void notifyObserver(INotificationAction<IVideoCtrlObserver> action) {
		// Every observer registered through getObservable receives the action.
		mObservers.notifyObservers(action);
	}

	public IObservable<IVideoCtrlObserver> getObservable() {
		return mObservers;
	}

}
