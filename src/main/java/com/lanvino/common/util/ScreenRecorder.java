package com.lanvino.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.storage.ExternalStorage;
import com.lanvino.common.storage.MediaStoreStorage;

import java.io.File;

/**
 * This class implements screen recording.
 * It is used to create screen recording files.
 */
public class ScreenRecorder {
    private static final String LOG_TAG = "ScreenRecorder";

    private static final String FILE_NAME = "screenrec";
    private static final String FILE_EXT = ".mp4";

    private static final String VIRTUAL_DISPLAY_NAME = LOG_TAG;

    /**
     * Portrait capture size; swapped for landscape screens in setupMediaRecorder.
     */
    private static final int VIDEO_WIDTH = 1080;
    private static final int VIDEO_HEIGHT = 1920;
    /**
     * Encoder bit rate in bits per second, i.e. 1.5 Mbit/s.
     */
    private static final int VIDEO_BITRATE = 1500000;
    private static final int VIDEO_FPS = 15;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static
    {
        // Maps display rotation to degrees; this table is not read anywhere in this class.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * All recorder state is static, so only one screen recording can exist per process.
     */
    private static boolean sIsInitialized = false;
    private static boolean sIsRecording = false;
    private static boolean isScreenLandscape;

    private static MediaProjectionManager sProjectionManager;
    private static MediaProjection sMediaProjection;
    private static VirtualDisplay sVirtualDisplay;
    private static MediaRecorder sMediaRecorder;
    private static MediaProjectionCallback sMediaProjectionCallback;

    private static int sVideoWidth;
    private static int sVideoHeight;
    private static int sScreenDensity;

    private static String sRecordingFilePath;

    private static Context sAppContext;

    /**
     * Stops and resets the recorder; a stop before any data was recorded throws, which is only logged.
     */
    private static void stopAndResetRecorder()
    {
        try
        {
            sMediaRecorder.stop();
        }
        catch (RuntimeException e)
        {
            Log.w(LOG_TAG, "Media recorder stopped before any data was recorded");
        }
        sMediaRecorder.reset();
    }

	/**
	 * Creates the recorder and projection manager once; returns false and stays uninitialized when
	 * storage is unavailable, so a later call retries.
	 */
	static private boolean initializeRecorder(Activity mainActivity)
	{
        Log.d(LOG_TAG, "initializeRecorder [start]");
        sAppContext = mainActivity.getApplicationContext();
        if (!sIsInitialized)
        {
            Log.d(LOG_TAG, "Initializing screen recorder");

            // Initialize recording file path.
            initialize(mainActivity);

            // Make sure storage is available.
            if (!ExternalStorage.isStorageAvailable(mainActivity))
            {
                Log.e(LOG_TAG, "Unable to create recording folder");
                return sIsInitialized;
            }

            // Create media recorder.
            Log.d(LOG_TAG, "Creating media recorder");
            sMediaRecorder = new MediaRecorder();

            // Get projection manager service.
            Log.d(LOG_TAG, "Getting projection manager service");
            sProjectionManager = (MediaProjectionManager) mainActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // Initialization done.
            sIsInitialized = true;
            Log.d(LOG_TAG, "Screen recorder initialized");
        }

        Log.d(LOG_TAG, "initializeRecorder [end]");
        return sIsInitialized;
	}

    private static boolean setupMediaRecorder(Activity mainActivity)
    {
        Log.d(LOG_TAG, "setupMediaRecorder [start]");

        try
        {
            Display display;
            // API 30 and later deprecate getDefaultDisplay and the display size getters, so the
            // window metrics path is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = mainActivity.getDisplay();
            }
            else {
                WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
                display = wm.getDefaultDisplay();
            }

            if (display == null)
            {
                Log.e(LOG_TAG, "setupMediaRecorder() - Display is null!");
                return false;
            }

            // Get screen metrics for current display.
            int width = -1;
            int height = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = mainActivity.getWindowManager().getCurrentWindowMetrics();
                Rect bounds = metrics.getBounds();
                width = bounds.width();
                height = bounds.height();
                sScreenDensity = mainActivity.getResources().getConfiguration().densityDpi;
            }
            else {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                width = display.getWidth();
                height = display.getHeight();
                sScreenDensity = metrics.densityDpi;
            }

            Log.d(LOG_TAG, "Screen width = " + width);
            Log.d(LOG_TAG, "Screen height = " + height);
            Log.d(LOG_TAG, "Screen rotation = " + display.getRotation());
            Log.d(LOG_TAG, "Screen refresh rate = " + display.getRefreshRate());
            Log.d(LOG_TAG, "Screen density = " + sScreenDensity);

            // Swap video dimensions for a landscape screen.
            if (width > height)
            {
                sVideoWidth = VIDEO_HEIGHT;
                sVideoHeight = VIDEO_WIDTH;
            }
            else
            {
                sVideoWidth = VIDEO_WIDTH;
                sVideoHeight = VIDEO_HEIGHT;
            }

            // Configure media recorder.
            sMediaRecorder.setOutputFile(sRecordingFilePath);
            sMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            sMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            sMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            sMediaRecorder.setVideoSize(sVideoWidth, sVideoHeight);
            sMediaRecorder.setVideoEncodingBitRate(VIDEO_BITRATE);
            sMediaRecorder.setVideoFrameRate(VIDEO_FPS);

            // prepare() must succeed before getSurface() and start() are used in
            // startScreenSharing.
            sMediaRecorder.prepare();
        }
        catch (Exception e)
        {
            // Any configuration error ends setup with false instead of propagating.
            CrashInDebug.with(LOG_TAG, "Unable to configure media recorder", e);
            return false;
        }

        Log.d(LOG_TAG, "setupMediaRecorder [end]");
        return true;
    }


    private static boolean startScreenSharing(Activity mainActivity)
    {
        Log.d(LOG_TAG, "startScreenSharing [start]");

        // A projection exists only after the user granted capture in onCaptureRequest.
        if (sMediaProjection == null)
        {
            Log.d(LOG_TAG, "Invalid state, screen capture not allowed");
            sMediaRecorder.reset();
            return false;
        }

        // Create virtual display.
        Log.d(LOG_TAG, "Creating virtual display");
        // Mirrors the screen into the recorder surface at the size chosen in setupMediaRecorder.
        sVirtualDisplay = sMediaProjection.createVirtualDisplay(
                VIRTUAL_DISPLAY_NAME,
                sVideoWidth,
                sVideoHeight,
                sScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                sMediaRecorder.getSurface(),
                null /*Callbacks*/,
                null /*Handler*/);

        // Start media recorder.
        Log.d(LOG_TAG, "Starting media recorder");
        sMediaRecorder.start();

        Log.d(LOG_TAG, "Media recorder started");

        // Update recording state.
        sIsRecording = true;

        Log.d(LOG_TAG, "startScreenSharing [end]");
        return true;
    }

    /**
     * Releases the virtual display and projection, then re-publishes the recording file through
     * the media store.
     */
    private static void stopScreenSharing(Context context)
    {
        Log.d(LOG_TAG, "stopScreenSharing [start]");

        // A null display means no sharing was started; nothing is released or shared then.
        if (sVirtualDisplay == null)
        {
            Log.w(LOG_TAG, "Invalid state, virtual display not created");
            return;
        }

        Log.d(LOG_TAG, "Releasing virtual display");
        sVirtualDisplay.release();

        if (sMediaProjection != null)
        {
            Log.d(LOG_TAG, "Unregistering media projection callback");
            // Unregistered before stop() so this class's onStop callback does not run again for
            // its own teardown.
            sMediaProjection.unregisterCallback(sMediaProjectionCallback);
            sMediaProjection.stop();
            sMediaProjection = null;
        }

        sIsRecording = false;

        // Any existing media store entry is removed before sharing the new file.
        if(ExternalStorage.getFile(context, getFileName()) != null){
            MediaStoreStorage.deleteFile(context, ExternalStorage.getFile(context, getFileName()), BriaGraph.INSTANCE.getSettings());}

        MediaStoreStorage.shareFile(context, ExternalStorage.getFile(context, getFileName()), BriaGraph.INSTANCE.getSettings());

        Log.d(LOG_TAG, "stopScreenSharing [end]");
    }

	/**
     * Initialize screen recorder.
     * Must be done first!
     */
    static public void initialize(Context context)
	{
        // The path is fixed on the first call and kept for the process lifetime; a null result
        // allows a retry.
        if (sRecordingFilePath == null)
        {
            Log.d(LOG_TAG, "initialize() context = " + context);
            File file = ExternalStorage.getFile(context, getFileName());
            sRecordingFilePath = file == null ? null : file.getAbsolutePath();
        }
	}


    /**
     * Check if screen capture is allowed.
     *
     * @return True if screen recording can be started; false otherwise.
     */
    public static boolean isCaptureAllowed()
    {
        return (sMediaProjection != null);
    }

    /**
     * Gets the intent to capture screen.
     *
     * @param mainActivity
     *            The main activity context.
     * @return Intent.
     */
    public static Intent getCaptureIntent(Activity mainActivity)
    {
        Log.d(LOG_TAG, "getCaptureIntent");

        // Initialize recorder.
        // Note: Requires that storage is available!
        initialize(mainActivity);
        if (initializeRecorder(mainActivity))
        {
            // The caller launches this intent and passes the result to onCaptureRequest.
            return sProjectionManager.createScreenCaptureIntent();
        }

        // Recording not initialized.
        return null;
    }

    /**
     * Initiates capture process.
     *
     * @param mainActivity
     *            The main activity context.
     * @param resultCode
     *            Can be Activity.RESULT_OK if screen capture is allowed or any
     *            other value if access is denied.
     * @param data
     *            This is opaque value used as input to get media projection.
     */
    public static void onCaptureRequest(Activity mainActivity, int resultCode, Intent data)
    {
        Log.d(LOG_TAG, "onCaptureRequest, resultCode = " + resultCode);
        // Any other result leaves sMediaProjection null, so isCaptureAllowed stays false.
        if (resultCode == Activity.RESULT_OK)
        {
            // Register projection callback.
            Log.d(LOG_TAG, "Registering media projection callback");
            sMediaProjectionCallback = new MediaProjectionCallback();
            // Relies on sProjectionManager set by getCaptureIntent; calling this first throws.
            sMediaProjection = sProjectionManager.getMediaProjection(resultCode, data);
            sMediaProjection.registerCallback(sMediaProjectionCallback, null);
        }
    }

    /**
     * Check if recording is in progress.
     *
     * @return True if recording is in progress; false otherwise.
     */
    public static boolean isRecording()
    {
        return sIsRecording;
    }

    /**
     * Checks the file on disk, so a recording from an earlier session also counts.
     */
    public static boolean hasRecording()
    {
        if (sRecordingFilePath == null)
        {
            Log.e(LOG_TAG, "Not initialized yet!");
            return false;
        }

    	return Utils.fileExists(sRecordingFilePath);
    }

    /**
     * Gets the full path of recording file.
     *
     * @return The full path to recording file if it has been initialized; null otherwise.
     */
    public static String getRecordingFilePath()
    {
    	return sRecordingFilePath;
    }

    /**
     * Check if UI should allow starting a new recording.
     * The answer is yes if recording is not in progress.
     *
     * @return True if recording can be started; false otherwise.
     */
    public static boolean canStartRecording()
    {
        return !isRecording();
    }

    /**
     * Check if UI should allow stopping recording.
     * The answer is yes if recording is in progress.
     *
     * @return True if recording can be stopped; false otherwise.
     */
    public static boolean canStopRecording()
    {
        return isRecording();
    }

    /**
     * Check if UI should allow previewing the recording.
     * The answer is yes if recording file exists and
     * no recording is in progress.
     *
     * @return True if recorded file can be previewed; false otherwise.
     */
    public static boolean canPreviewRecording()
    {
        return hasRecording() && !isRecording();
    }

    /**
     * Check if UI should allow deleting the recording.
     * The answer is yes if recording file exists and
     * no recording is in progress.
     *
     * @return True if recorded file can be deleted; false otherwise.
     */
    public static boolean canDeleteRecording()
    {
        return canPreviewRecording();
    }

    /**
     * Starts recording.
     *
     * @param mainActivity
     *            The main activity context.
     */
    static public boolean startRecording(Activity mainActivity)
    {
        Log.d(LOG_TAG, "startRecording");

        // Check if start action is allowed.
        if (!canStartRecording())
        {
            return false;
        }

        // Initialize screen recorder.
        if (!initializeRecorder(mainActivity))
        {
        	return false;
        }

        // Create and configure media recorder.
        if (!setupMediaRecorder(mainActivity))
        {
        	return false;
        }

        // Start screen sharing.
        if (!startScreenSharing(mainActivity))
        {
            return false;
        }

        return true;
    }

    /**
     * Stops recording if in progress.
     * The on screen stop button is hidden in any case.
     */
    static public boolean stopRecording(Context context)
    {
        Log.d(LOG_TAG, "stopRecording");

        boolean isStopped = false;

        // Check if stop action is allowed.
        if (canStopRecording())
        {
            // Stop recording.
            Log.d(LOG_TAG, "Stopping media recorder");
            // The recorder is stopped before the display is released; reset() lets the next
            // setupMediaRecorder configure it again.
            stopAndResetRecorder();

            // Stop screen sharing.
            stopScreenSharing(context);

            // Update state.
            sIsRecording = false;

            Log.d(LOG_TAG, "Media recorder stopped");
            isStopped = true;
        }

        //Hide on screen button
        BriaGraph.INSTANCE.getScreenRecorderUI().hideStopButton();

        return isStopped;
    }

    /**
     * Previews recording.
     * A recording file must exists and no recording should be activate.
     *
     * @param mainActivity
     *            The main activity context.
     */
    static public boolean previewRecording(Activity mainActivity)
    {
        Log.d(LOG_TAG, "previewRecording");

        // Check if preview action is allowed.
        if (!canPreviewRecording())
        {
            // Unable to preview recording.
            return false;
        }

        // Create the intent and let the operating system resolve the player.
        Log.d(LOG_TAG, "Creating view intent");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the chosen external player open the file URI.
        intent.setDataAndType(ExternalStorage.getFileUri(mainActivity, getFileName()), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mainActivity.startActivity(Intent.createChooser(intent, null));

        // Preview started.
        return true;
    }

    /**
     * Deletes recording and the underlying file.
     *
     * @param context
     *            The context to delete from.
     */
    static public boolean deleteRecording(Context context)
    {
        Log.d(LOG_TAG, "deleteRecording");

        // Check if delete action is allowed.
        if (!canDeleteRecording())
        {
            return false;
        }

        // Delete file.
        boolean isDeleted = false;
        File recordingFile = ExternalStorage.getFile(context, getFileName());
        if (recordingFile == null)
        {
            Log.e(LOG_TAG, "Unable to delete file: " + sRecordingFilePath);
        }
        else if (recordingFile.exists())
        {
            // The file is deleted first; the media store entry is removed only when that
            // succeeded.
            isDeleted = ExternalStorage.deleteFile(recordingFile);
            if (isDeleted)
            {
                MediaStoreStorage.deleteFile(context, recordingFile, BriaGraph.INSTANCE.getSettings());
                Log.d(LOG_TAG, "File deleted: " + sRecordingFilePath);
            }
            else
            {
                Log.e(LOG_TAG, "Unable to delete file: " + sRecordingFilePath);
            }
        }
        else
        {
            Log.e(LOG_TAG, "Unable to delete file: " + sRecordingFilePath);
        }

        return isDeleted;
    }

    private static String getFileName()
    {
        return FILE_NAME + FILE_EXT;
    }


    /**
     * Monitors MediaProjection and cleans up when the projection stops:
     * an active recording is stopped and the virtual display is released.
     */
    private static class MediaProjectionCallback extends MediaProjection.Callback
    {
        @Override
        public void onStop()
        {
            // Stop recording if active.
            Log.d(LOG_TAG, "onStop callback");
            // Projection can end outside this class, so an active recording is stopped here too.
            if (sIsRecording)
            {
                stopAndResetRecorder();
                sIsRecording = false;
                Log.d(LOG_TAG, "Media recorder stopped");
            }

            // Release media projection.
            sMediaProjection = null;

            // Release virtual display.
            stopScreenSharing(sAppContext);

            //Hide on screen button
            BriaGraph.INSTANCE.getScreenRecorderUI().hideStopButton();
        }
    }
}
