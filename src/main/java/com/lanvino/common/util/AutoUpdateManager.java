/*
 * Checks a configured server for a newer build and installs it. checkForUpgrades builds the query
 * URL from settings, fetches key=value lines into a map and returns it only when Success is "1".
 * startUpgrade then takes the map's "url" entry, downloads the APK into external storage under the
 * name taken from that URL and opens it with an install intent. Settings are read from the shared
 * graph instance on every call.
 */
package com.lanvino.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.storage.ExternalStorage;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class AutoUpdateManager {
	private static final String LOG_TAG = "AutoUpdateManager";

	/**
	 * 256 KiB serves both as the stream buffer and as the copy chunk.
	 */
	private static final int BUFFER_SIZE = 256 * 1024;

	private static HashMap<String, String> sendRequest(Context ctx, String url) {
		Log.d(LOG_TAG, "sendRequest: " + url);

		Settings settings = BriaGraph.INSTANCE.getSettings();

		String revision = Utils.Build.getRevision(ctx);
		// The configured URL is branded first, then the placeholders $build$, $platform$,
		// $computerid$, $language$ and $spid$ are replaced literally; any other placeholder stays
		// as written.
		String uri = LocalString.getBrandedString(ctx, url);
		uri = uri.replace("$build$", revision);
		uri = uri.replace("$platform$", "Android");
		uri = uri.replace("$computerid$", Utils.System.getHashedDeviceId(ctx));
		uri = uri.replace("$language$", Locale.getDefault().getLanguage());
		uri = uri.replace("$spid$", settings.getStr(ESetting.ProvisioningSPID));

		HashMap<String, String> data = new HashMap<String, String>(10);

		String userAgent = settings.getStr(ESetting.HttpUserAgent);
		userAgent = LocalString.getBrandedString(ctx, userAgent);

		BufferedReader br = null;
		InputStream is = null;
		CpcHttpConnection conn = null;
		try {
			URL link = new URL(uri);
			conn = Factories.getHttpClientFactory().newHttpConnection(link);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();
			br = new BufferedReader(
					new InputStreamReader(is), 1024);
			// Text before the first '=' is the key and the rest the value, e.g. "Success=1" maps
			// Success to "1"; a later duplicate key overwrites. A line without '=', blank ones
			// included, makes substring throw, and the catch clears the map, so one such line
			// empties the whole result.
			String line = br.readLine();
			while (line != null) {
				int idx = line.indexOf('=');
				data.put(line.substring(0, idx), line.substring(idx + 1));
				line = br.readLine();
			}
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Error", e);
			// Callers treat an empty map as failure.
			data.clear();
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return data;
	}
	
	private static String extractApkFileName(String downloadUrl) {
		int start = downloadUrl.lastIndexOf("/");
		int end = downloadUrl.lastIndexOf(".apk");
		if (start != -1 && end != -1) {
			// E.g. "dl/app.apk": start 2, end 6, substring(3, 10) gives "app.apk"; anything after
			// ".apk" is dropped.
			return downloadUrl.substring(start+1, end+4);
		}
		return null;
	}
    
    private static int downloadApkFile(Context ctx, String urlString) {
		Log.d(LOG_TAG, "DownloadApkFile: " + urlString);

    	String filePath = extractApkFileName(urlString);
    	// Starts at 400 so a failure before a response code is read, including an exception,
    	// reports a status of 400 or above to startUpgrade.
    	int statusCode = 400;
    	if (filePath == null){
    		Log.e(LOG_TAG, "Invalid URL, unable to extract APK name: " + urlString);
    		return statusCode;
    	}
    	Settings settings = BriaGraph.INSTANCE.getSettings();
    	
    	String userAgent = settings.getStr(ESetting.HttpUserAgent);
		userAgent = LocalString.getBrandedString(ctx,userAgent);

		InputStream input = null;
		FileOutputStream output = null;
		CpcHttpConnection conn = null;
		
		try {
    		URL url = new URL(urlString);
			String contentType;
			conn = Factories.getHttpClientFactory().newHttpConnection(url);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			conn.connect();
			
			contentType = conn.getContentType();
			// A text content type is taken as an error page, not an APK, and reported as 406
			// before any file is written.
			if (contentType != null && contentType.contains("text")){
				Log.e(LOG_TAG, "Unexpected content type: " + contentType);
				statusCode = 406;
				return statusCode;
			}
            
            // FileOutputStream truncates, so an existing file of the same name is overwritten.
            File res = ExternalStorage.getFile(ctx, null, filePath);
            int contentLength = conn.getContentLength();
            int total = 0;
        	
            input = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
            output = new FileOutputStream(res);
            
            byte[] buffer = new byte[BUFFER_SIZE];
            int count=0;
            while ((count = input.read(buffer)) != -1) {
                total += count;
                output.write(buffer, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            
            // When the server gave a length (-1 means unknown), a byte count that differs gives
            // 409; otherwise the HTTP response code becomes the status.
            if (contentLength != -1 && total != contentLength){
        		Log.e(LOG_TAG, "Download not successful, file size mismatch ("+contentLength +" and "+ total +")");
        		statusCode = 409;
            } else {
            	statusCode = conn.getResponseCode();
        	}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error", e);
		} finally {
			if (conn != null){
				conn.disconnect();
			}
			
			// Closes the file on the exception path; on the normal path it was already closed, and
			// a second close has no effect.
			if (output != null){
				try {
					output.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Error", e);
				}
			}
    	}
		
		return statusCode;
    }
    
    private static void openApkFile(Activity activity, String file_path){
		Log.d(LOG_TAG, "OpenApkFile: " + file_path);

    	Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer; NEW_TASK starts
        // it in its own task.
        intent.setDataAndType(ExternalStorage.getFileUri(activity, file_path), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    
    public static HashMap<String, String> checkForUpgrades(Context ctx) {
		Log.d(LOG_TAG, "checkForUpgrades");

		Settings settings = BriaGraph.INSTANCE.getSettings();
    	
    	// Both the feature flag and the enable setting must be on.
    	if (!settings.getBool(ESetting.FeatureAutoUpdate) || !settings.getBool(ESetting.AutoUpdateEnabled)){
    		Log.w(LOG_TAG, "Auto update checks are disabled");
    		return null;
    	}
    	
    	String queryURL = settings.getStr(ESetting.AutoUpdateServerUrl);
    	int initialTime = settings.getInt(ESetting.AutoUpdateInitialTime);
    	
    	HashMap<String, String> info = sendRequest(ctx, queryURL);
    	// Null means no update: checks disabled, request failed, or Success is not "1".
    	if (info.isEmpty()){
    		return null;
    	}
    	
        String stat = info.get("Success");
        if (stat == null || !stat.equals("1")){
        	return null;
        }
    	return info;
    }

	public static boolean startUpgrade(Activity ctx, HashMap<String, String> updateInfo) {
		Log.d(LOG_TAG, "startUpgrade");

		String downloadUrl = updateInfo.get("url");

		if (TextUtils.isEmpty(downloadUrl)) {
			Log.e(LOG_TAG, "Unable to start upgrade, download URL is missing or empty");
			return false;
		}

		Log.d(LOG_TAG, "downloadUrl = " + downloadUrl);

		int statusCode = downloadApkFile(ctx, downloadUrl);
		// Any status of 400 or above, including the internal 406 and 409, stops before install.
		if (statusCode >= 400) return false;

		// Recomputes the same name the download used, so the opened file is the one just written.
		String filePath = extractApkFileName(downloadUrl);
		if (filePath == null){
			Log.e(LOG_TAG, "Invalid URL, unable to extract APK name: " + downloadUrl);
			return false;
		}

		openApkFile(ctx, filePath);
		return true;
    }
    
    public static boolean apkFileExists(Context ctx, String fileName) {
    	File f = ExternalStorage.getFile(ctx, null, fileName);
        // isFile is false both for a missing path and for a directory.
        return f.isFile();
    }
    
    public static boolean deleteApkFile(Context ctx, String fileName) {
    	return ExternalStorage.deleteFile(ctx, fileName);    	
    }
}
