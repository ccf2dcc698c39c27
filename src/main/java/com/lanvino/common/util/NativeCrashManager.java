/*
 * Finds minidump files ending in .dmp in the app's files directory, gives each a companion
 * .faketrace text file with build and crash-time details, and uploads both as a multipart POST
 * from a background thread. initFromContext must run first, since every file lookup uses the
 * stored files path. handleDumpFiles also saves the system log, anonymizes it once through
 * LogAnonymizer and attaches it only when that succeeded, with two static flags tracking that
 * state. A dump is deleted with its trace after a 200, 201 or 202 reply or once it is more than a
 * day old, and sUploadThread keeps a second upload run from starting while one is alive.
 */
package com.lanvino.common.util;

import android.content.Context;

import com.lanvino.common.mdm.Factories;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class NativeCrashManager
{
	private static final String LOG_TAG = "NativeCrashManager";

	/**
	 * Null until initFromContext finds a files directory; searchForDumpFiles then reports no
	 * dumps.
	 */
	private static String sFilesPath = null;
	public static String getFilesPath() { return sFilesPath; }

	/**
	 * A null context, a null directory or an exception leaves the previous path in place.
	 */
	public static void initFromContext(Context c)
	{
		if (c != null)
		{
			try
			{
				File filepath = c.getFilesDir();
				if (filepath != null)
					sFilesPath = filepath.getAbsolutePath();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Exception thrown when accessing the files dir", e);
			}
		}
	}

	private static final String CRASH_DUMP_EXT = ".dmp";
	private static final String CRASH_LOG_EXT = ".faketrace";
	/**
	 * String.replace swaps every ".dmp" in the name, e.g. "a.dmp" gives "a.faketrace".
	 */
	public static String getCrashLogFilename(String dmp_filename)
	{
		return dmp_filename.replace(CRASH_DUMP_EXT, CRASH_LOG_EXT);
	}

	/**
	 * Builds the trace text: build fields from Utils.Build, the crash time from longCrashTimestamp
	 * and the current time as the report time, each on its own line, with a blank line before the
	 * closing MinidumpContainer line.
	 */
	public static String getCrashLogStr(Context c, long longCrashTimestamp)
	{
		Date crashTimestamp = new Date(longCrashTimestamp);
		Date reportedTimestamp = new Date();

		StringBuilder sb = new StringBuilder(512);
		Utils.Build.getBrandName(c);
		Utils.Build.getVendorName(c);
		Utils.Build.getApplicationName(c);
		Utils.Build.getBuildType(c);
		sb.append("Revision: "			+ Utils.Build.getRevision(c))			.append("\n")
		  .append("Branch: brace_ce")											.append("\n")
		  .append("SDK Build: " 		+ Utils.Build.getSdkBuildStamp(c))		.append("\n")
		  .append("Build Job: " 		+ Utils.Build.getBuildJobName(c))		.append("\n")
		  .append("Build Date: " 		+ Utils.Build.getBuildDate(c))			.append("\n")
		  .append("Build 64-bit: " 		+ Utils.Build.isSdk64bit(c))			.append("\n")
		  .append("64-bit: "            + Utils.System.is64Bit())				.append("\n")
		  .append("Date: "				+ crashTimestamp)						.append("\n")
		  .append("Reported: "			+ reportedTimestamp)					.append("\n")
		  .append("\n")
		  .append("MinidumpContainer");
		return sb.toString();
	}

	/**
	 * Returns the trace file name, or null when the dump is gone, expired or the write fails. An
	 * existing non-empty trace is reused, so the second call per dump from handleDumpFiles returns
	 * the name without rewriting the file.
	 */
	public static String createCrashLogFile(Context c, String dmp_filename)
	{
		File dmp_file = new File(getFilesPath(), dmp_filename);
		if (!dmp_file.exists())
			return null;

		final long longDmpTimestamp = dmp_file.lastModified();
		// 24 * 60 * 60 * 1000 is one day in milliseconds, 86,400,000; a lastModified of 0 skips
		// the age check and keeps the dump.
		if ((longDmpTimestamp != 0)  &&  ((new Date().getTime() - longDmpTimestamp) > (24 * 60 * 60 * 1000)))  // delete if older than 1 day
		{
			deleteDumpFile(dmp_filename);
			return null;
		}

		final String faketrace_filename = getCrashLogFilename(dmp_filename);
		final File faketrace_file = new File(getFilesPath(), faketrace_filename);
		if ((faketrace_file.exists())  &&  (faketrace_file.length() > 0))
			return faketrace_filename;

		Log.d(LOG_TAG, "Creating crash log file: " + faketrace_filename);

		final String faketrace_filepath = getFilesPath() + File.separatorChar + faketrace_filename;
		try
		{
			int buffer_size = 512;
			BufferedWriter buffwriter = new BufferedWriter(new FileWriter(faketrace_filepath), buffer_size);
			final String faketrace_contents = getCrashLogStr(c, longDmpTimestamp);
			buffwriter.write(faketrace_contents);
			buffwriter.flush();
			buffwriter.close();
			return faketrace_filename;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Unable to create crash log file: " + faketrace_filepath, e);
			return null;
		}
	}

	/**
	 * Sends the dump as attachment0, the trace as log and, when log_filename is set, the saved log
	 * as description. Only 200, 201 or 202 counts as success and deletes the dump and its trace;
	 * any other code or an exception returns false and keeps the files for a later run. Once
	 * created, the connection is disconnected in finally.
	 */
	public static boolean uploadCrashInformation(String appIdentifier, String dmp_filename, String faketrace_filename, String log_filename)
	{
		final boolean success = true;

		Log.d(LOG_TAG, "Submitting crash dump: " + dmp_filename);

		String urlString = "https://rink.hockeyapp.net/api/2/apps/" + appIdentifier + "/crashes/upload";

		CpcHttpConnection urlConnection = null;
		try
		{
			MultipartEntity multipart_entity = new MultipartEntity();

			File dmp_file = new File(getFilesPath(), dmp_filename);
			multipart_entity.addPart("attachment0", new FileBody(dmp_file));

			File faketrace_file = new File(getFilesPath(), faketrace_filename);
			multipart_entity.addPart("log", new FileBody(faketrace_file));

			if (log_filename != null)
			{
				File log_file = new File(getFilesPath(), log_filename);
				multipart_entity.addPart("description", new FileBody(log_file));
			}

			URL url = new URL(urlString);
			urlConnection = Factories.getHttpClientFactory().newHttpConnection(url);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// The multipart entity supplies the Content-Type header, including its boundary.
			urlConnection.addRequestProperty(multipart_entity.getContentType().getName(), multipart_entity.getContentType().getValue());
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			OutputStream out = urlConnection.getOutputStream();
			multipart_entity.writeTo(out);
			out.close();

			urlConnection.connect();
			final int responseCode = urlConnection.getResponseCode();
			if ((responseCode == HttpURLConnection.HTTP_OK)  ||  (responseCode == HttpURLConnection.HTTP_CREATED)  ||  (responseCode == HttpURLConnection.HTTP_ACCEPTED))
			{
				Log.d(LOG_TAG, "Transmission succeeded");

				deleteDumpFile(dmp_filename);  // success! no longer need this crash dump data
			}
			else
			{
				Log.e(LOG_TAG,
					  "Unable to submit crash dump:"
					+ "\nDump file name: " + dmp_filename
					+ "\nServer response code: " + responseCode + "(" + urlConnection.getResponseMessage() + ")"
					+ "\nServer response body: " + HttpBasicUtility.readFromInputStream(urlConnection.getInputStream()));

				return false;
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Unable to submit crash dump: " + dmp_filename, e);
			return false;
		}
		finally
		{
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return success;
	}

	/**
	 * Returns names, not paths, of files ending in .dmp; an empty array when the path is null or
	 * the directory neither exists nor can be created.
	 */
	private static String[] searchForDumpFiles()
	{
		String[] p_dump_filenames;
		if (getFilesPath() != null)
		{
			Log.d(LOG_TAG, "Looking for crash dumps in: " + getFilesPath());

			File file_dir_obj = new File(getFilesPath() + File.separatorChar);
			if (!file_dir_obj.mkdir()  &&  !file_dir_obj.exists())
				return new String[0];

			p_dump_filenames = file_dir_obj.list(new FilenameFilter() {
				@Override public boolean accept(File dir, String name)
				{
					return name.endsWith(CRASH_DUMP_EXT);
				}
			});

			Log.d(LOG_TAG, "Found " + p_dump_filenames.length + " crash dump(s)");
		}
		else
		{
			Log.w(LOG_TAG, "Can't search for crash dumps as file path is null.");
			p_dump_filenames = new String[0];
		}

		return p_dump_filenames;
	}

	private static final int MAX_CRASH_LOG_LINES = 10000;  // limit log size for crash reporting - truncate if necessary after this number of lines

	/**
	 * Last upload thread started; isUploadingCrashes reads it.
	 */
	private static Thread sUploadThread = null;
	/**
	 * True once a system log copy is on disk; sSystemLogAnonymized tells whether that copy already
	 * holds anonymized text, so handleDumpFiles anonymizes it once and saveSystemLog replaces it
	 * with a fresh copy.
	 */
	private static boolean sSystemLogSaved   = false;
	private static boolean sSystemLogAnonymized   = false;

	/**
	 * Synchronized with isUploadingCrashes on the class, so two callers cannot both pass the alive
	 * check and start two upload threads.
	 */
	public static synchronized void handleDumpFiles(final Context c, final String appCenterId)
	{
		if (isUploadingCrashes())
			return;

		final String[] dump_filenames = searchForDumpFiles();
		if (dump_filenames.length > 0)
		{
			if (!sSystemLogSaved)
			{
				sSystemLogSaved = Log.saveSystemLog(c, MAX_CRASH_LOG_LINES);
				sSystemLogAnonymized = false;
			}
			if ((sSystemLogSaved)  &&  (!sSystemLogAnonymized))
			{
				// The anonymized text is written over the same saved file, so the file later
				// attached as description holds only anonymized lines.
				String filepath = new File(getFilesPath(), Log.getSystemFileName()).getPath();
				ArrayList<String> p_log = Utils.loadTextFileToArray(filepath);
				if (p_log != null)
				{
					Log.appendFatalMessageToLines(c, p_log);

					Log.d(LOG_TAG, "Starting LogAnonymizer");
					final String log_anonymized_str = LogAnonymizer.anonymizeLinesToString(p_log);
					Log.d(LOG_TAG, "Crash description (log) size: " + log_anonymized_str.length() + " bytes, " + p_log.size() + " lines");
					sSystemLogAnonymized = Utils.saveTextFile(filepath, log_anonymized_str);
				}
				else
				{
					sSystemLogAnonymized = false;
				}
				if (!sSystemLogAnonymized)
					sSystemLogSaved = false;  // save the log again on the next attempt
			}

			// The log is attached only when anonymization succeeded; otherwise uploads go out
			// without it.
			final String log_filename = (sSystemLogAnonymized ? Log.getSystemFileName() : null);
			for (String cur_dmp_filename : dump_filenames)
				createCrashLogFile(c, cur_dmp_filename);  // create companion crash log file for each dmp file (if one doesn't already exist)

			// The thread captures dump_filenames and log_filename and ignores upload results, so a
			// failed dump stays on disk for the next handleDumpFiles call. Calling
			// createCrashLogFile again returns null for a dump that expired or was deleted since.
			sUploadThread = new Thread("UploadCrashes") {
				@Override
				public void run()
				{
					for (String cur_dmp_filename : dump_filenames)
					{
						String cur_faketrace_filename = createCrashLogFile(c, cur_dmp_filename);
						if (cur_faketrace_filename != null)
							uploadCrashInformation(appCenterId, cur_dmp_filename, cur_faketrace_filename, log_filename);
					}
				}
			};
			sUploadThread.start();
		}
		else
		{
			deleteSystemLogFile(Log.getSystemFileName());
			Log.deleteFatalMessage(c);
		}
	}

	public static synchronized boolean isUploadingCrashes()
	{
		return (sUploadThread != null  &&  sUploadThread.isAlive());
	}

	/**
	 * Removes the dump and its companion trace independently; a missing file is skipped, so the
	 * method can run on a name whose files are already gone.
	 */
	public static void deleteDumpFile(String filename)
	{
		File dmp_file = new File(getFilesPath(), filename);
		if (dmp_file.exists())
		{
			Log.d(LOG_TAG, "Deleting crash dump: " + filename);
			try
			{
				dmp_file.delete();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Unable to delete crash dump: " + filename, e);
			}
		}

		String faketrace_filename = getCrashLogFilename(filename);
		File faketrace_file = new File(getFilesPath(), faketrace_filename);
		if (faketrace_file.exists())
		{
			Log.d(LOG_TAG, "Deleting crash log file: " + faketrace_filename);
			try
			{
				faketrace_file.delete();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Unable to delete crash log file: " + faketrace_filename, e);
			}
		}
	}

	public static void deleteSystemLogFile(String filename)
	{
		File system_log_file = new File(getFilesPath(), filename);
		if (system_log_file.exists())
		{
			Log.d(LOG_TAG, "Deleting system log file: " + filename);
			try
			{
				system_log_file.delete();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Unable to delete system log file: " + filename, e);
			}
		}
	}

	/**
	 * Returns false and deletes nothing while an upload thread is alive.
	 */
	public static boolean deleteAllDumpFiles()
	{
		boolean s = true;

		if (!isUploadingCrashes())
		{
			Log.d(LOG_TAG, "Deleting all crash dump files");
			String[] dump_filenames = searchForDumpFiles();
			for (String cur_dmp_filename : dump_filenames)
				deleteDumpFile(cur_dmp_filename);
			deleteSystemLogFile(Log.getSystemFileName());
		}
		else
			s = false;

		return s;
	}

	public static boolean checkIfCrashed()
	{
		return (searchForDumpFiles().length > 0);
	}

	/**
	 * The result is read before deletion, so it still reports a crash even when deleteAllDumpFiles
	 * skipped the delete.
	 */
	public static boolean checkIfCrashedAndDeleteDumpFiles()
	{
		boolean bHasCrashed = checkIfCrashed();
		deleteAllDumpFiles();
		return bHasCrashed;
	}

	/**
	 * Returns whether a saved copy exists; when a new copy is saved, the anonymized flag is reset
	 * so handleDumpFiles anonymizes it again.
	 */
	public static boolean saveSystemLog(Context c)
	{
		if ((!sSystemLogSaved)  ||  (sSystemLogAnonymized))
		{
			// log is not saved yet, or the saved copy is already anonymized, so save a fresh copy
			sSystemLogSaved      = Log.saveSystemLog(c, MAX_CRASH_LOG_LINES);
			sSystemLogAnonymized = false;
		}

		return sSystemLogSaved;
	}

}
