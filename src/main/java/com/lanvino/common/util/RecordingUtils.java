/*
 * Manages call-recording WAV files: final files are named rec_<call log id>.wav and temporary ones
 * rec_temp_<call id>.wav. One filter routine lists either kind from the audio directory through
 * ExternalStorage. The rename step turns a temp file into its final name and hands it to
 * MediaStoreStorage. Delete helpers remove all finals, all temps or a single temp. A confirmation
 * dialog summarises count and size before deleting, and another helper reads a file's duration
 * from its metadata.
 */
package com.lanvino.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvino.common.R;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.storage.ExternalStorage;
import com.lanvino.common.storage.MediaStoreStorage;
import com.lanvino.common.ui.CreateDialogThreadCheck;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

import lombok.SneakyThrows;

/**
 * This class collects the methods used to get recording files and messages.
 * It is used as storage and file related helper.
 */
public class RecordingUtils {
    private static final String LOG_TAG = "RecordingUtils";

    /**
     * Final names join this prefix, the id and the extension; call log id 42 gives "rec_42.wav".
     */
    private static final String FILE_PREFIX_FINAL = "rec_";
    /**
     * Temp names also start with "rec_", so the final-file filter excludes them explicitly, e.g.
     * "rec_temp_7.wav" passes the "rec_" and ".wav" test.
     */
    private static final String FILE_PREFIX_TEMP = FILE_PREFIX_FINAL + "temp_";
    private static final String FILE_EXT = ".wav";

    /**
     * Groups digits with the default locale's separator, so 1,536,000 bytes divided by 1024 gives
     * 1500 and prints as "1,500 KB".
     */
    private static final DecimalFormat sSizeFmt = new DecimalFormat("###,###,### KB");

    private static void showNotification(Context aContext, String aMessage)
    {
        Log.d(LOG_TAG, "showNotification: " + aMessage);
        // Logs the text first, then shows a short toast centred on screen.
        Toast toastNotification = Toast.makeText(aContext, aMessage, Toast.LENGTH_SHORT);
        toastNotification.setGravity(Gravity.CENTER, 0, 0);
        toastNotification.show();
    }

    private static long getTotalSizeBytes(File[] aFiles)
    {
        // A long accumulator keeps totals above 2 GB exact. File.length() gives 0 for a file that
        // has vanished, so such a file adds nothing.
        long sizeBytes = 0;
        for (File recording : aFiles)
        {
            sizeBytes += recording.length();
        }

        return sizeBytes;
    }

    /**
     * Gets all recording files.
     *
     * @return Array of recording files.
     */
    public static File[] getRecordingFiles(Context aContext)
    {
        // Passing the final prefix makes the filter's third clause drop temp names, so only
        // finished recordings are returned.
        return getRecordingFilesGeneric(aContext, FILE_PREFIX_FINAL);
    }


    public static File[] getRecordingTempFiles(Context aContext)
    {
        return getRecordingFilesGeneric(aContext, FILE_PREFIX_TEMP);
    }

    private static File[] getRecordingFilesGeneric(Context aContext, final String aPrefix)
    {
        // Trace: with prefix "rec_", "rec_9.wav" passes and "rec_9.WAV" fails, because the suffix
        // test is case-sensitive. With prefix "rec_temp_", the third clause is always true, so
        // every temp name ending in .wav passes.
        FilenameFilter recordingFilesFilter = (dir, filename) -> filename.startsWith(aPrefix)
                && filename.endsWith(FILE_EXT)
                && (FILE_PREFIX_TEMP.equals(aPrefix) || !filename.startsWith(FILE_PREFIX_TEMP));
        // Callers in this class read the returned array's length without a null check.
        return ExternalStorage.getFiles(aContext, ExternalStorage.Dir.Audio, recordingFilesFilter);
    }

    public static void showErrorCannotStartRecording(Context aContext)
    {
        showNotification(aContext, aContext.getString(R.string.tCannotStartRecording));
    }

    public static String getTempFileAbsolutePath(Context aContext, int aCallId)
    {
        File file = ExternalStorage.getFile(aContext, getTempFileNameFromCallId(aCallId));
        // Returns null when ExternalStorage gives no File; call id 5 otherwise yields a path
        // ending in "rec_temp_5.wav".
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Gets recording file name based on unique database call log id.
     *
     * @param aCallLogId
     *            Database id.
     * @return File name.
     */
    public static String getFileNameFromCallLogId(int aCallLogId)
    {
        // Callers pass this name to renameTempFile as the target once a call log id exists.
        return FILE_PREFIX_FINAL + String.valueOf(aCallLogId) + FILE_EXT;
    }

    public static String getTempFileNameFromCallId(int aCallId)
    {
        return FILE_PREFIX_TEMP + String.valueOf(aCallId) + FILE_EXT;
    }

    public static boolean renameTempFile(Context aContext, int aCallId, String aNewFileName)
    {
        // An empty or null target is rejected before any storage lookup.
        if (TextUtils.isEmpty(aNewFileName))
        {
            Log.e(LOG_TAG, "newFileName is empty");
            return false;
        }

        boolean ret = false;
        try
        {
            File callTempFile = ExternalStorage.getFile(aContext, getTempFileNameFromCallId(aCallId));
            File newFile = ExternalStorage.getFile(aContext, aNewFileName);

            // isFile() rejects both a missing temp file and a directory of the same name; a null
            // lookup also leaves the result false.
            if (callTempFile != null && newFile != null && callTempFile.isFile())
            {
                // File.renameTo reports failure by returning false rather than throwing, so the
                // temp file keeps its name and the deleteTempFiles helpers can still find it.
                if (!callTempFile.renameTo(newFile))
                {
                    Log.e(LOG_TAG, "Unable to rename recording file: " + callTempFile.getName());
                }
                else
                {
                    // The file is shared only after a successful rename. If sharing throws, the
                    // catch logs it and false is returned even though the file was already
                    // renamed.
                    MediaStoreStorage.shareFile(aContext, newFile, BriaGraph.INSTANCE.getSettings());
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Unable to rename recording file", e);
        }

        return ret;
    }

    /**
     * Deletes all recording files.
     *
     * @return Number of deleted files.
     */
    public static int deleteAllRecordings(Context aContext)
    {
        Log.d(LOG_TAG, "deleteAllRecordings()");

        int numDeleted = 0;

        // When storage is unavailable this returns 0. The confirmation flow then reports every
        // snapshotted file as failed; for example, 3 files give 3 failures.
        if (!ExternalStorage.isStorageAvailable(aContext))
        {
            Log.w(LOG_TAG, "Recording storage not available");
            return numDeleted;
        }

        // Get all recordings and delete each file.
        File[] files = getRecordingFiles(aContext);
        int numFiles = files.length;

        if (numFiles == 0)
        {
            return numDeleted;
        }

        Log.d(LOG_TAG, "Deleting " + numFiles + " recording files");
        // The count comes from ExternalStorage.deleteFiles and is passed back as is.
        numDeleted = ExternalStorage.deleteFiles(files);

        return numDeleted;
    }

    /**
     * Deletes all temporary recording files.
     */
    public static void deleteTempFiles(Context aContext)
    {
        Log.d(LOG_TAG, "deleteTempFiles()");

        if (!ExternalStorage.isStorageAvailable(aContext))
        {
            Log.w(LOG_TAG, "Recording storage not available");
            return;
        }

        // Get all temporary recordings and delete each file.
        File[] files = getRecordingTempFiles(aContext);
        int numFiles = files.length;

        if (numFiles == 0)
        {
            return;
        }

        // Each temp file is deleted on its own and its result is ignored, so this method gives no
        // failure signal.
        for (File file : files)
        {
            ExternalStorage.deleteFile(file);
        }
    }

    public static boolean deleteTempFile(Context aContext, int aSessionId)
    {
        Log.d(LOG_TAG, "deleteTempFiles()");

        if (!ExternalStorage.isStorageAvailable(aContext))
        {
            Log.w(LOG_TAG, "Recording storage not available");
            return false;
        }

        // The session id fills the same temp name pattern as a call id.
        File tmpFile = ExternalStorage.getFile(aContext, getTempFileNameFromCallId(aSessionId));
        // Short-circuits in order: a missing file gives false without trying to delete, and only a
        // successful delete gives true.
        return tmpFile != null && tmpFile.exists() && tmpFile.delete();
    }

    /**
     * Notify the user and delete all recordings.
     */
    public static void deleteAllRecordingsAndDisplayMessage(final Context aContext)
    {
        Log.d(LOG_TAG, "deleteAll()");

        // The array is taken before the dialog opens, and its length later serves as the baseline
        // for counting failures. deleteAllRecordings lists the directory again when Yes is
        // pressed.
        final File[] files = getRecordingFiles(aContext);
        final int numFiles = files.length;

        if (numFiles == 0)
        {
            // With nothing to delete, only a toast is shown and no dialog is built.
            showNotification(aContext, aContext.getString(R.string.msgNoRecordingsAvailable));
            return;
        }

        // Create strings.
        String totalSize =
                sSizeFmt.format(getTotalSizeBytes(files) / 1024);

        // The size above uses integer division by 1024, so 1,023 bytes shows "0 KB". The format
        // receives the count and then the size text, in that order.
        String message1 =
                String.format(aContext.getString(R.string.msgTotalRecordings),
                              numFiles,
                              totalSize);
        String message2 = aContext.getString(R.string.msgAreYouSureToDeleteAll);
        String title = aContext.getString(R.string.tDeleteRecordings);

        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        // Only a positive button is set, so cancelling the dialog, for example with back, closes
        // it without deleting anything.
        builder.setTitle(title)
            .setMessage(message1 + "\n\n" + message2)
            .setCancelable(true)
            .setPositiveButton(aContext.getString(R.string.tYes), (dialog, id) -> {
                // Runs when Yes is pressed. The storage availability check happens inside
                // deleteAllRecordings at that moment.
                int numDeleted = deleteAllRecordings(aContext);
                int numFailed = files.length - numDeleted;

                StringBuilder sb = new StringBuilder();

                sb.append(String.format(aContext.getString(R.string.msgDeletedRecordings), numDeleted));

                // The failure line is appended only when the deleted count differs from the
                // snapshot length.
                if (numFailed != 0)
                {
                    sb.append("\n");
                    sb.append(String.format(aContext.getString(R.string.msgFailedToDeleteRecordings), numFailed));
                }

                showNotification(aContext, sb.toString());
            });
        // The thread check runs after the builder is configured and just before the dialog is
        // created and shown.
        CreateDialogThreadCheck.check();
        builder.create().show();
    }

    /**
     * This is used to get information about file in storage if we already know the name.
     * @param context
     * @param fileName - just File#getName
     * @return duration in milliseconds
     */
    @SneakyThrows
    public static int getDurationMillis(Context context, String fileName)
    {
        // Stays 0 when ExternalStorage gives no file or the metadata lacks a duration.
        int duration = 0;
        File file = ExternalStorage.getFile(context, fileName);
        if(file != null)
        {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // Lombok's @SneakyThrows lets any checked exception from the retriever propagate
            // without a throws clause.
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            // The duration key yields milliseconds as a decimal string, which is parsed as an int.
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(durationStr != null) {
                duration = Integer.parseInt(durationStr);
            }
            mediaMetadataRetriever.release();
        }

        return duration;
    }

    public static int testMethod2(int value)
    {
        // Plain int addition: 4 gives 5, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        return value + 1;
    }

}
