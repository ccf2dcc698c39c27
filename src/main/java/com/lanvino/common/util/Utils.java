package com.lanvino.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.storage.ExternalStorage;
import com.lanvino.common.util.device.Device;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils
{
	private final static String TAG = "Utils";

	// flag used to control loading of native libraries
	private static boolean nativeLibsLoaded = false;

	private static Device device = null;
	private static String prevDateHourStr;
	/**
	 * Cache key for prevDateHourStr. It starts at year 0, so the first call always builds the
	 * prefix. These statics are not synchronized; concurrent callers may rebuild the prefix twice,
	 * which gives the same text.
	 */
	private static int prevYear = 0, prevMonth = 0, prevDay = 0, prevHour = 0;
	private static final String OPT_TRACE_TRIM_STR = "com.lanvino.";
	private static final String AUTOSENDLOG_FILENAME = "autoSendLog";
	private static final String DEVICEID_FILENAME = "deviceid.txt";
	private static final int MAX_CRASH_LOG_LINES = 10000;
	private static int cpuFreqKHz = -1; 	// -1 = not initialized
	private static Boolean cpuIsArmV7 = null;
	private static Boolean cpuIsArmV8 = null;
	private static Boolean hasTelephony = null;
	private static Boolean isRooted = null;
	private static String deviceId = null;
	private static String systemSerialNumber = null;
	private static String systemSerialNumberHon = null;
	private static String wifiMacAddressHon = null;
	private static int cpuCount = 0;	// 0 = not initialized
	
	// static for method trace
	private static String mainClass = null; 

	// buffer size for reading/writing file
	private static final int BUFFER_SIZE = (1024*64);

	// state of the memory stress test thread
	private static Thread eatMemoryThread = null;
	private static boolean stopEatMemory = false;

	// mask for 64-bit rotations
	private static BigInteger mask64 = new BigInteger("ffffffffffffffff", 16);

	/**
	 * Null-safe equality check.
	 */
	public static boolean equals(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Check if logs can be disabled for this app.
	 * @param context current context
	 * @return true if logs can be disabled, false otherwise
	 */
	public static boolean canDisableLogs(Context context)
	{
		String res = context.getString(R.string.app_disable_logs);
		return res.equals("1");
	}

	/**
	 * Get a timestamp with millisecond precision.
	 * Always returns a new string instance.
	 * @return current timestamp in a format yyyy-MM-dd HH:mm:ss.fff
	 */
	public static String getTimestamp()
	{
		StringBuilder sb;
		Calendar c;
		int y, mo, d, h, mi, s, l;
		
		// cached values
		c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added to give the usual 1..12 month.
		y = c.get(Calendar.YEAR);
		mo = c.get(Calendar.MONTH) + 1;
		d = c.get(Calendar.DAY_OF_MONTH);
		h = c.get(Calendar.HOUR_OF_DAY);
	
		// The "yyyy-MM-dd HH:" prefix is formatted again only when the hour changes. Otherwise the
		// cached string is reused and only minutes, seconds and millis are appended.
		if( y!=prevYear || mo!=prevMonth || d!=prevDay || h!=prevHour )
		{
			prevDateHourStr = String.format("%04d-%02d-%02d %02d:", y, mo, d, h);
			prevYear = y;
			prevMonth = mo;
			prevDay = d;
			prevHour = h;
		}

		// A new builder each call means the cached prefix string is never modified, so every call
		// returns a new instance.
		sb = new StringBuilder(prevDateHourStr);
		mi = c.get(Calendar.MINUTE);
		if ( mi < 10 )
			sb.append('0');
		sb.append(mi);
		sb.append(':');
		s = c.get(Calendar.SECOND);
		if ( s < 10 )
			sb.append('0');
		sb.append(s);
		sb.append('.');
		l = c.get(Calendar.MILLISECOND);
		// Milliseconds are padded to three digits: 7 becomes "007" and 45 becomes "045".
		if ( l < 100 )
			sb.append('0');
		if ( l < 10 )
			sb.append('0');
		sb.append(l);
		
		return sb.toString();
	}
	
	/**
	 * Get the current timer value (current time since device was powered on) in seconds.
	 * @return timer value in seconds
	 */
	public static double getTimer()
	{
	  return java.lang.System.nanoTime()/(1000.0*1000.0*1000.0);
	}
	
	/**
	 * Get timer precision on the device. The performance may vary depending
	 * on type of device and phone activity.
	 * @return smallest observed change of the timer (lower=better, maybe << 0.010) 
	 */
	synchronized public static double getTimerPrecision()
	{
	  final int MAX_SAMPLES = 50;
	  // One second is used as the starting minimum. If the timer never changes during the samples,
	  // 1.0 is returned.
	  double smallest = 1.;  // larger than any actual precision
	  double lastVal = getTimer();
	  double newVal;
	  for( int i=0; i<MAX_SAMPLES; i++ )
	  {
	    newVal = getTimer();
	    if( newVal!=lastVal )
	    {
	      double diff = newVal-lastVal;
	      if( diff<smallest )
	        smallest = diff;
	      // The timer is read again instead of reusing newVal, so the time spent comparing is not
	      // counted in the next difference.
	      lastVal = getTimer();
	    }
	  }
	  return smallest;
	}
	
	/**
	 * Utility method to sleep the current thread.
	 * @param msec time in milliseconds to sleep
	 * @return true if sleep was successful, false otherwise
	 */
	public static boolean sleep(long msec)
	{
		boolean ok = false;
		try { Thread.sleep(msec); ok = true; } catch(Exception e) { }
		return ok;
	}

	public static String getFilesDirectory(Context context)
	{
		String dataDir = null;

		dataDir = context.getFilesDir().getAbsolutePath();

		return dataDir;
	}
	
	public static String getCallerStackStr(int depth)
	{
		// Three frames are skipped: getStackTrace itself, the VM frame that precedes it, and this
		// method. A depth of 0 reports the direct caller of getCallerStackStr.
		final int OFFSET = 3;   // frames of the stack trace machinery and of this method
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int index = depth + OFFSET;
		// If the stack is shallower than the requested depth, the placeholder "[Unknown]" is
		// returned instead of throwing.
		if( stack.length>index )
		{
			StackTraceElement stackElem = stack[index];
			String methodName;
			
			methodName = stackElem.getClassName();
			StringBuilder sb = new StringBuilder(80);
			sb.append("\t[");
			if( depth>0 )
				sb.append("called from: ");
			// The leading "com.lanvino." is dropped to keep log lines short. Classes outside that
			// package are shown in full.
			if( methodName.startsWith(OPT_TRACE_TRIM_STR) )
				sb.append(methodName.substring(OPT_TRACE_TRIM_STR.length()));
			else
				sb.append(methodName);
			sb.append('.');
			sb.append(stackElem.getMethodName());
			int lineNumber = stackElem.getLineNumber();
			if( lineNumber!=-1 )		// -1 if information is not available
			{
				sb.append(':');
				sb.append(lineNumber);
			}
			sb.append(']');
			return sb.toString();
		}
		else
			return "\t[Unknown]";
	}
	
	/**
	 * Trace the current stack trace, using debug level.
	 * @param tagName tag name used in the log entry
	 * @param numToTrace number of stack elements to report for this call, counting from this trace call, not including
	 *        the trace() function itself
	 */
	public static void trace(String tagName, int numToTrace)
	{
		final int OFFSET = 3;   // frames of the stack trace machinery and of this method
		
	    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
	    StringBuilder traceStr = new StringBuilder(128);
		traceStr.append("Method stacktrace:");
		// lastEntry is capped by the stack length, so a large numToTrace cannot index past the
		// end.
		for( int i=OFFSET, lastEntry=Math.min(i+numToTrace,stack.length); i<lastEntry; i++ )
		{
			String methodName = stack[i].toString();
			if( methodName.startsWith(OPT_TRACE_TRIM_STR) )
				methodName = methodName.substring(OPT_TRACE_TRIM_STR.length());
			traceStr.append("\n");
			traceStr.append(methodName);
		}
	    AndroidLog.d(tagName, traceStr.toString());
	}
	
	synchronized public static String getMainClassName()
	{
		if( mainClass==null )
		{
			// Searches the thread named "main". Its stack is walked from the bottom up, skipping
			// framework and runtime frames. The first app frame gives the simple class name.
			Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
			Iterator<Thread> it = stackTraces.keySet().iterator();
			
			while( it.hasNext() )
			{
				Thread t = it.next();
				if( t.getName().equals("main") )
				{
					StackTraceElement[] stackElems = stackTraces.get(t);
					int i = stackElems.length-1;
					while( i>=0 )
					{
						String className = stackElems[i].getClassName();
						if( className.startsWith("dalvik.system.") )
							i--;
						else if( className.startsWith("android.os.") )
							i--;
						else if( className.startsWith("android.app.") )
							i--;
						else if( className.startsWith("android.internal.") )
							i--;
						else if( className.startsWith("com.android.internal.") )
							i--;
						else if( className.startsWith("java.lang.") )
							i--;
						else
						{
							if( className.contains(".") )
								mainClass = className.substring(className.lastIndexOf('.')+1);
							else
								mainClass = className;
							// The first match is cached in mainClass and later calls return it
							// without scanning again.
							return mainClass;
						}
					}
				}
			}
			// When no main thread or app frame is found, "<Unknown>" is cached, so the lookup is
			// never retried.
			if( mainClass==null )
				mainClass = "<Unknown>";
		}
		return mainClass;
	}

	/**
	 * Utility method to write a text file with content specified by string buffer.
	 * @param path full path to the file, including file name
	 * @param contents string buffer containing the data to write
	 * @return true if file was successfully written, false otherwise
	 */
	public static boolean saveTextFile(String path, String contents)
	{
		boolean success = false;

		try {
			// The text is written as UTF-8 and overwrites any existing file. Any exception is
			// logged and false is returned.
			OutputStreamWriter writer = new OutputStreamWriter(Factories.getIOFactory().newFileOutputStream(path), StandardCharsets.UTF_8);
			writer.write(contents);
			writer.close();
			success = true;
		} catch (Exception e) {
			AndroidLog.e(TAG, "saveTextFile() Exception", e);
		}

		return success;
	}

	/**
	 * Utility method to read a text file.
	 * @param path full path to the file, including file name
	 * @param firstLineOnly optimization flag to read only first line (false will read the entire file)
	 * @return contents of file as a string, null on errors
	 */
	public static String loadTextFile(String path, boolean firstLineOnly)
	{
		StringBuilder strBuf = new StringBuilder();
		BufferedReader reader = null;

		try {
			InputStreamReader isr = new InputStreamReader(Factories.getIOFactory().newFileInputStream(path), StandardCharsets.UTF_8);
			reader = new BufferedReader(isr, BUFFER_SIZE);
			String line;

			// Lines are rejoined with "\n" whatever the original line ending was. The full read
			// always ends with a trailing newline; the first-line read has none.
			while ( (line = reader.readLine()) != null ) {
				strBuf.append(line);
				if ( firstLineOnly ) {
					break;
				}

				// If we're here we need to add a newline manually, since readLine() doesn't keep it
				strBuf.append("\n");
			}

			reader.close();
			isr.close();
		} catch (Exception e) {
			AndroidLog.e(TAG, "loadTextFile() Exception", e);
			// On error null is returned, never partial contents, so callers can tell an empty file
			// from a failed read.
			strBuf = null;
		}

		String contents = null;
		if ( strBuf != null ) {
			contents = strBuf.toString();
		}
		return contents;
	}

	/**
	 * Shortcut.
	 * @param path full path to the file, including file name
	 * @return contents of file as a string, null on errors
	 * @see loadTextFile(String,boolean)
	 */
	public static String loadTextFile(String path)
	{
		return loadTextFile(path, false);
	}

	/**
	 * Utility method to read a text file into an array of strings.
	 * @param path full path to the file, including file name
	 * @return contents of file as a list of strings (one line per string), null on errors
	 */
	public static ArrayList<String> loadTextFileToArray(String path)
	{
		ArrayList<String> strArray = new ArrayList<String>();
		BufferedReader reader = null;

		try {
			InputStreamReader isr = new InputStreamReader(Factories.getIOFactory().newFileInputStream(path), StandardCharsets.UTF_8);
			reader = new BufferedReader(isr, BUFFER_SIZE);
			String line;

			// Line terminators are dropped. An empty file gives an empty list, not null.
			while ( (line = reader.readLine()) != null ) {
				strArray.add(line);
			}

			reader.close();
			isr.close();
		} catch (Exception e) {
			AndroidLog.e(TAG, "loadTextFileToArray() Exception", e);
			strArray = null;
		}

		return strArray;
	}
	
	/**
	 * Test if a file exists at path.
	 * @param path path to file
	 * @return true if file exists, otherwise false
	 */
	public static boolean fileExists(String path)
	{
		boolean exists = false;
		try {
			File f = Factories.getIOFactory().newFile(path);
			exists = f.exists();
		} catch (Exception e) {
			AndroidLog.e(TAG, "fileExists() Exception", e);
		}
		return exists;
	}
	
	/**
	 * Delete a file at path.
	 * @param path path to file
	 * @return true if file was successfully deleted, otherwise false
	 */
	public static boolean deleteFile(String path)
	{
		boolean deleted = false;
		try {
			File f = Factories.getIOFactory().newFile(path);
			deleted = f.delete();
		} catch (Exception e) {
			AndroidLog.e(TAG, "deleteFile() Exception", e);
		}
		return deleted;
	}
	
	/**
	 * A directory is only emptied recursively; the directory entries themselves are not deleted.
	 * File delete failures are logged, not thrown.
	 */
	private static void deleteFileOrDir(File fileOrDirectory)
	{
		if( fileOrDirectory==null )
			return;
		if( fileOrDirectory.isDirectory() )
		{
			// list() can return null for a directory that cannot be read, and iterating over it
			// would throw. clearCache catches that.
			for( String child : fileOrDirectory.list() )
				deleteFileOrDir(Factories.getIOFactory().newFile(fileOrDirectory, child));
		}
		else
		{
			boolean deleteSuccess = fileOrDirectory.delete();
			Log.i(TAG, "Delete success: " + deleteSuccess);
		}
	}
	
	public static void clearCache(Context context)
	{
		try
		{
			File dataCashDirectory = context.getCacheDir();
			if( dataCashDirectory!=null && dataCashDirectory.isDirectory() )
				deleteFileOrDir(dataCashDirectory);
		}
		catch( Exception e )
		{
			Log.e(TAG, "clearCache - could not clear cache", e);
		}
	}

	synchronized public static void loadCPLibraries(Context context)
	{
		AndroidLog.d(TAG, "Utils.loadCPLibraries() called");
		// The guard and the synchronized method mean the native library is loaded at most once per
		// process. A load failure is rethrown as RuntimeException and leaves the flag false, so a
		// later call tries again.
		if( !nativeLibsLoaded )
		{
			AndroidLog.d(TAG, "isARMv7CPU = " + System.isARMv7CPU());
			AndroidLog.d(TAG, "isARMv8CPU = " + System.isARMv8CPU());
			AndroidLog.d(TAG, "is64Bit = " + System.is64Bit());
			AndroidLog.d(TAG, "Loading native libraries...");
			try
			{
				// The crash-report library is only loaded when the build resource enables the NDK
				// crash handler. Otherwise this call only sets the flag.
				if( Build.isNdkCrashHandlerEnabled(context) )
					java.lang.System.loadLibrary("cpccrashreport");
			}
			catch( Throwable t )
			{
				AndroidLog.e(TAG, "Error loading native libraries");
				throw new RuntimeException(t);
			}
			nativeLibsLoaded = true;
			AndroidLog.d(TAG, "Native libraries loaded successfully");
		}
	}
	
	/**
	 * The Device is created once from the first context passed in and reused afterwards. The check
	 * is not synchronized.
	 */
	public static Device getDevice(Context context)
	{
		if (device == null) {
			device = new Device(context);
		}
		return device;
	}
	
	/**
	 * Convert byte array of either IPv4 or IPv6 address to textual format.
	 * @param src - Byte array representation of an address with length either 4 for IPv4 or 16 for IPv6.
	 * @return Human-readable format of the address.
	 */
	public static String getIpAddressAsText(byte[] src)
	{
	    int pos = 0;
	    if (src == null)
	    {
	    	AndroidLog.e(TAG, "Parameter src is null.");
	    	return null;
	    }
	    boolean v6 = false;
	    // Only lengths 4 and 16 are accepted. Other lengths log an error and return "", and null
	    // input returns null.
	    if (src.length == 4) { v6 = false; } 		// IPv4
	    else if (src.length == 16) { v6 = true; } 	// IPv6
	    else 
	    {
	    	AndroidLog.e(TAG, "Incorrect size of array src "+ src.length);
	    	return "";
	    }
	    final StringBuilder sb = new StringBuilder();
	    if (v6) 
	    {
	    	int decoder = 0;
	    	while (pos < 8) 
	    	{
	    		// Each IPv6 group joins two bytes, high byte first. Bytes 0x20,0x01 give "2001".
	    		// Groups are not zero-padded and runs of zeros are not compressed, so
	    		// "0:0:0:0:0:0:0:1" is printed in full.
	    		decoder = ((src[pos*2] << 8) & 0xff00) | (src[pos*2 + 1] & 0xFF);
	    		sb.append(Integer.toHexString(decoder));
	    		if (pos < 7) { sb.append(":"); }
	    		pos++;
	    	}
	    }
	    else
	    {
	    	while (pos < src.length) 
	    	{
	    		// Masking with 0xFF turns the signed byte into 0..255, so byte -64 prints as
	    		// "192".
	    		sb.append((short) (((short)src[pos]) & 0xFF));
	    		if (pos != src.length-1) { sb.append("."); }
	    		pos++;
	    	}
	    }
	    return sb.toString();
	}
	
	public static String getMoHFilePath(Context context, boolean forInterrupt){
		// Both hold-music files are in the app's private files directory. Only the file name
		// depends on forInterrupt.
		String rv = context.getFilesDir().getAbsolutePath() + File.separator;
		if (forInterrupt) {
			rv += "interrupt.wav";
		}
		else {
			rv += "hold.wav";
		}	
		Log.w(TAG, "Get MoH File Path: " + rv);
		return rv;
	}
	
	/**
	 * Get the URI to the ringtone build into the app.
	 */
	public static String getAppRingtoneUriStr(Context context)
	{
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + "ringtone";
	}
	
	/**
	 * Write a heap dump file. The file will be written into the external storage root dir.
	 * @param context current context
	 */
	synchronized public static void createHeapDump(Context context)
	{
		try
		{
			String rootDir = ExternalStorage.getAppExtStorageRootPath(context);
			String appName = Build.getApplicationName(context);
			String fileName = appName + ".hprof";
			String filePath = rootDir + File.separatorChar + fileName;
			AndroidLog.d(TAG, "Dump hprof data to file: " + filePath);
			Debug.dumpHprofData(filePath);
		}
		catch( Exception e )
		{
			AndroidLog.e(TAG, "Unable to dump hprof data", e);
		}
	}
	
	/**
	 * Start method tracing to file. The result file will be written into the external storage root dir.
	 * @param context current context
	 */
	synchronized public static void startMethodTracing(Context context)
	{
		String rootDir = ExternalStorage.getAppExtStorageRootPath(context);
		String appName = Build.getApplicationName(context);
		String fileName = appName + ".trace";
		String filePath = rootDir + File.separatorChar + fileName;
		AndroidLog.d(TAG, "Start method tracing to file: " + filePath);
		Debug.startMethodTracing(fileName);
	}
	
	/**
	 * Stop method tracing.
	 */
	synchronized public static void stopMethodTracing()
	{
		AndroidLog.d(TAG, "Stop method tracing");
		Debug.stopMethodTracing();
	}

	public static boolean setAutoSendLog(Context context, boolean on, String uname)
	{
		boolean success;
		String path;
		
		// The presence of the autoSendLog file is the flag; its contents are the reason text.
		// Turning the flag off deletes the file, and returns false if it did not exist.
		path = getFilesDirectory(context) + File.separatorChar + AUTOSENDLOG_FILENAME;
		if( on )
			success = saveTextFile(path, uname);
		else
			success = deleteFile(path);
		return success;
	}

	public static boolean setAutoSendLog(Context context, boolean on)
	{
		return setAutoSendLog(context, on, "");
	}

	public static boolean checkAutoSendLog(Context ctx)
	{
		String path = getFilesDirectory(ctx)+File.separatorChar+AUTOSENDLOG_FILENAME;
		return fileExists(path);
	}

	public static String getCrashDescription(Context context)
	{
		Log.d(TAG, "getCrashDescription [start]");
		// The system log is capped at MAX_CRASH_LOG_LINES lines. If it cannot be read, a fixed
		// error string is returned instead of null.
		ArrayList<String> lines = Log.getSystemLogAsArray(context, MAX_CRASH_LOG_LINES);
		if( lines==null )
		{
			Log.e(TAG, "getCrashDescription() failed to load system log");
			return "Error: system log not loaded";
		}
		// The fatal message is appended before anonymizing, so it passes through the same
		// LogAnonymizer.
		Log.appendFatalMessageToLines(context, lines);
		int numLines = lines.size();
		Log.d(TAG, "Starting LogAnonymizer");
		String buf = LogAnonymizer.anonymizeLinesToString(lines);
		Log.d(TAG, "Crash description (log) size: " + buf.length() + " bytes, " + numLines + " lines");
		Log.d(TAG, "getCrashDescription [end]");
		return buf;
	}

	public static String getTelephonyId(Context context)
	{
		return System.getDeviceId(context);
	}

	/**
	 * Rotates a 64-bit value left by one: bit 63 wraps to bit 0 and mask64 drops anything shifted
	 * past bit 63. Example: 0x8000000000000001 becomes 0x0000000000000003.
	 */
	private static BigInteger rotateLeft64(BigInteger value)
	{
		return value.shiftLeft(1).and(mask64).or(value.shiftRight(63));
	}

	/**
	 * Rotates a 64-bit value right by one: bit 0 moves to bit 63. Example: 0x3 becomes
	 * 0x8000000000000001. Assumes the input fits in 64 bits; wider input keeps its upper bits,
	 * shifted.
	 */
	private static BigInteger rotateRight64(BigInteger value)
	{
		return value.shiftRight(1).or(value.and(BigInteger.ONE).shiftLeft(63));
	}

	/**
	 * Binary representation of the value, left-padded with zeros to 64 digits.
	 */
	private static String pad64(BigInteger value)
	{
		String bits = value.toString(2);
		while( bits.length()<64 )
			bits = "0" + bits;
		return bits;
	}

	/**
	 * Derive a password from two hexadecimal values.
	 * @return derived password as hexadecimal string
	 */
	public static String calculateIpcoPassword(String baseHex, String keyHex)
	{
		// OR-ing with A000000000000000 always sets bits 63 and 61, so the base is never zero and
		// rotateLeft64 always has a top bit to wrap.
		BigInteger base = new BigInteger(baseHex, 16).or(new BigInteger("A000000000000000", 16));
		BigInteger mixed = rotateLeft64(base).xor(rotateRight64(new BigInteger(keyHex, 16)));
		// The divisor is bits 40..47 of the base and the multiplier is bits 24..32, each 0..255. A
		// zero divisor byte makes BigInteger.divide throw ArithmeticException to the caller.
		BigInteger divisor = base.shiftRight(40).and(BigInteger.valueOf(255L));
		BigInteger multiplier = base.shiftRight(24).and(BigInteger.valueOf(255L));
		// Integer division comes before the multiply, so the low bits lost to the division are not
		// recovered. The result is lowercase hex with no leading zeros.
		return mixed.divide(divisor).multiply(multiplier).toString(16);
	}

	/**
	 * Get the branded help URL for the current language, or null if web help is not available.
	 */
	public static String getHelpUrl(Context context, Settings settings)
	{
		String helpUrl = settings.getStr(ESetting.HelpServerUrl);
		if( settings.getBool(ESetting.FeatureWebHelp) && !TextUtils.isEmpty(helpUrl) )
			return LocalString.getBrandedString(context, helpUrl.replace("${langCode}", AndroidUtils.getCurrentLocale(context).getLanguage()));
		return null;
	}

	/**
	 * Memory stress test: repeatedly allocate large amounts of strings on a background thread.
	 * @param startAfterSec delay before the first allocation; negative value stops a running test
	 * @param loopDelaySec delay between allocation rounds
	 * @param autoClear release previous allocations before each round
	 */
	synchronized public static void eatMemory(final int startAfterSec, final int loopDelaySec, final boolean autoClear)
	{
		AndroidLog.d(TAG, "eatMemory() startAfter=" + startAfterSec + ", loopDelay=" + loopDelaySec + ", autoClear=" + autoClear);
		// A negative start delay only signals a running test to stop. It does not wait for the
		// thread to end.
		if( startAfterSec<0 )
		{
			stopEatMemory = true;
			return;
		}
		// Only one test thread runs at a time. A second start request is ignored until the running
		// thread clears eatMemoryThread.
		if( eatMemoryThread!=null )
			return;
		stopEatMemory = false;
		eatMemoryThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AndroidLog.d(TAG, "eatMemory() thread started");
				Utils.sleep(startAfterSec * 1000);
				Random random = new Random();
				ArrayList<String> chunks = new ArrayList<String>();
				while( !stopEatMemory )
				{
					AndroidLog.d(TAG, "eatMemory() loop");
					if( autoClear )
						chunks.clear();
					// Each round adds one million strings of 500 identical printable characters
					// (codes 32..127). Without autoClear the list keeps growing until memory runs
					// out.
					for( int i=0; i<1000000; i++ )
						chunks.add(Text.repeatString("" + (char)(random.nextInt(96) + 32), 500));
					Utils.sleep(loopDelaySec * 1000);
				}
				AndroidLog.d(TAG, "eatMemory() thread stopped");
				// Clearing the field from the worker thread lets a later call start a new test.
				// This runs outside the synchronized lock.
				eatMemoryThread = null;
			}
		}, "EatMemoryThread");
		eatMemoryThread.start();
	}

	synchronized public static void eatMemory(int startAfterSec, int loopDelaySec)
	{
		eatMemory(startAfterSec, loopDelaySec, true);
	}

	synchronized public static void eatMemory(int startAfterSec)
	{
		eatMemory(startAfterSec, 1, true);
	}

	public static int testMethod1(int value)
	{
		return value + 1;
	}

	/**
	 * Utils::System
	 */
	public final static class System
	{
		/**
		 * Check if device is Android's Chromebook.
		 */
		public static boolean isChromebook(Context context)
		{
			PackageManager pm = context.getPackageManager();
			try
			{
				boolean isArc = pm.hasSystemFeature("org.chromium.arc.device_management");
				return isArc;
			}
			catch( Exception e )
			{
			}
			return false;
		}

		public static String getPlatform(Context context)
		{
			String platform;
			
			if (Build.isTabletBuild(context)) {
				platform = "androidtablet";
			}
			else {
				platform = "android";
			}
			return platform;
		}

		public static String getDeviceManufacturerAndModel()
		{
			return android.os.Build.MANUFACTURER.toString()+" "+android.os.Build.MODEL.toString();
		}

		/**
		 * Get the hardware device id.
		 * 1.) For Android 10 (level 29) and higher use ANDROID_ID
		 * 2.) Otherwise use TelephonyManager.getDeviceId()
		 * 3.) Fallback 1: Use system serial number
		 * 4.) Fallback 2: Return empty string
		 * The result is cached, except when the READ_PHONE_STATE permission is missing.
		 */
		public static String getDeviceId(Context context)
		{
			// The id is cached for the process lifetime after the first successful lookup. The
			// denied-permission path below returns without caching, so it is retried once
			// permission is granted.
			if ( deviceId==null )
			{
				boolean deviceIdDeniedPermission = false;
				// Logs who asked for the id: the caller two frames up and the one above it.
				Log.d(TAG, "getDeviceId() query" + getCallerStackStr(2) + getCallerStackStr(3));
				if ( context==null )
				{
					Log.e(TAG, "getDeviceId() context is null");
					trace(TAG, 4);
				}

				// On API 29 and later, ANDROID_ID is used. null and empty are both normalized to
				// "", so the cache is filled and the lookup is not retried.
				if (android.os.Build.VERSION.SDK_INT >= 29 /*android.os.Build.VERSION_CODES.Q*/) 
				{
					try
					{
						deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
					}
					catch (Exception e)
					{
						Log.e(TAG, "getDeviceId() Unable to get ANDROID_ID", e );
					}
					
					if (deviceId == null)
					{
						Log.e(TAG, "getDeviceId() ANDROID_ID is null");
						deviceId = "";
					}
					else if (deviceId.equals(""))
					{
						Log.e(TAG, "getDeviceId() ANDROID_ID is empty");
						deviceId = "";
					}
				}
				else
				{
					boolean havePermission = PermissionHandler.checkPermission(context, android.Manifest.permission.READ_PHONE_STATE );
					if( !havePermission )
					{
						Log.e(TAG, "getDeviceId() missing READ_PHONE_STATE permission, device ID not available");
						trace(TAG, 4);
						deviceIdDeniedPermission = true;			
					}
					else
					{
						try
						{
							TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							deviceId = tm.getDeviceId();
						}
						catch( Exception e )
						{
							Log.w( TAG, "getDeviceId() Unable to get device ID", e);
							trace(TAG, 4);
							deviceId = null;
						}
						if( deviceId==null )
						{
							Log.w(TAG, "getDeviceId() device ID is null, will use serial number");
							trace(TAG, 4);
						}
						else if( deviceId.equals("") )
						{
							Log.w(TAG, "getDeviceId() device ID is empty, will use serial number");
							trace(TAG, 4);
							deviceId = null;
						}
						else if( deviceId.equals("unknown") )
						{
							Log.w(TAG, "getDeviceId() device ID is 'unknown', will use serial number");
							trace(TAG, 4);	
							deviceId = null;
						}
					}
					
					if( deviceId==null )
					{
						// this code runs only before Android 10, so the serial number is still usable here
						deviceId = getSystemSerialNumber();
					}
					// After the fallbacks deviceId is never null. "" means no id is available and
					// is cached like any other value.
					if( deviceId==null )
					{
						Log.e(TAG, "getDeviceId() failed, serial number is null!");
						trace(TAG, 4);
						deviceId = "";
					}
					else if( deviceId.equals("") )
					{
						Log.e(TAG, "getDeviceId() failed, serial number is empty!");
						trace(TAG, 4);
						deviceId = "";
					}
				}

				// self-test that returned deviceId equals deviceId obtained from phone's storage (deviceid.txt).
				// If there is conflict, log it, request an automatic log upload and store the current deviceId.
				try
				{
					String path = getFilesDirectory(context)+File.separatorChar+DEVICEID_FILENAME;
					String fileDeviceId = null;
					// The first id ever seen is stored in deviceid.txt. A later different value is
					// logged and turns on automatic log sending, with the mismatch message as the
					// reason, and the file is overwritten with the new id.
					if( fileExists(path) )
						fileDeviceId = loadTextFile(path, true);
					if( fileDeviceId==null )
					{
						saveTextFile(path, deviceId);
					}
					else if( !deviceId.equals(fileDeviceId) )
					{
						String msg = "getDeviceId() mismatch detected ("+fileDeviceId+" != "+deviceId+")";
						Log.e(TAG, msg);
						setAutoSendLog(context, true, msg);
						saveTextFile(path, deviceId);
					}
					// Without READ_PHONE_STATE the result is returned but not cached, so the next
					// call queries again.
					if( deviceIdDeniedPermission )
					{
						String ret = deviceId;
						deviceId = null;
						return ret;
					}	
				}
				catch( Exception e )
				{
					Log.w(TAG, "getDeviceId() unable to self-test", e);
				}
				Log.d(TAG, "getDeviceId() result: "+deviceId );
			}
			return deviceId;
		}
		
		public static String getHashedDeviceId(Context context)
		{
			// SHA-1 of the id, as uppercase hex. A null id gives "".
			return Text.sha1hash(getDeviceId(context));
		}
		
		public static String getSystemSerialNumber()
		{
			if ( systemSerialNumber==null )
			{
				try
				{
					// API 26 and later must use Build.getSerial(), which can throw without
					// phone-state permission. Any exception caches "_unknown_".
					if( android.os.Build.VERSION.SDK_INT >= 26 /*android.os.Build.VERSION_CODES.O*/ )
					{
						systemSerialNumber = android.os.Build.getSerial();
					}
					else
					{
						systemSerialNumber = android.os.Build.SERIAL;
					}
					// A null serial is logged but not cached, so the next call reads it again.
					if( systemSerialNumber==null )
					{
						Log.e(TAG, "getSystemSerialNumber() serial number is null!");
					}
					else if( systemSerialNumber.isEmpty() )
					{
						Log.e(TAG, "getSystemSerialNumber() serial number is empty!");
					}
				}
				catch( Exception e )
				{
					Log.e(TAG, "getSystemSerialNumber() failed, unable to get serial number!" );
					systemSerialNumber = "_unknown_";
				}
			}
			return systemSerialNumber;
		}

		/*
		 * get serial number for Honeywell, wifi mac address is used
		 * */
		public static String getSerialNumberHon(Context context, int maxLen){
			// The Wi-Fi MAC address is preferred. The serial number is used when the address is
			// empty, and "" replaces a null or "_unknown_" serial so callers never see the marker.
			// The first result is cached, so maxLen on later calls has no effect.
			if(systemSerialNumberHon == null){
				systemSerialNumberHon = HoneywellUtils.getWifiMacAddress(context, maxLen);
				if(TextUtils.isEmpty(systemSerialNumberHon)){
					systemSerialNumberHon = getSystemSerialNumber();
					if( systemSerialNumberHon==null )
					{
						systemSerialNumberHon = "";
					}else if( systemSerialNumberHon.equals("_unknown_") ){
						systemSerialNumberHon = "";
					}
				}
			}
			return systemSerialNumberHon;
		}

		public static String getWifiMacAddressHon(Context context, int maxLen){
			// The first result is cached, including null, which is retried because the field stays
			// null. maxLen on later calls has no effect.
			if(wifiMacAddressHon == null){
				wifiMacAddressHon = HoneywellUtils.getWifiMacAddress(context, maxLen);
			}
			return wifiMacAddressHon;
		}

		public static String getDeviceNickName(Context context)
		{
			String deviceName = null;
			// DEVICE_NAME is read only on API 25 and later. When it is missing, the Bluetooth
			// adapter name is used, and "" if there is none.
			if( android.os.Build.VERSION.SDK_INT >= 25 /*android.os.Build.VERSION_CODES.N_MR1*/ )
			{
				// get the user-set device name
				deviceName = android.provider.Settings.Global.getString(context.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
			}
			if( deviceName==null )
			{
				Log.w(TAG, "DEVICE_NAME not supported or failed");
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				if( btAdapter!=null )
					deviceName = btAdapter.getName();
			}
			return deviceName!=null ? deviceName : "";
		}
		
		public static boolean isEmulator()
		{
			return android.os.Build.MODEL.startsWith("sdk");
		}
		
		public static boolean isSamsung()
		{
			String modelStr = android.os.Build.MODEL.toUpperCase();
			return modelStr.contains("SAMSUNG") || modelStr.contains("GT-") || 
					modelStr.contains("SGH-") || modelStr.contains("SPH-") ||
					android.os.Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
		}
		
		public static long getDataStorageTotal()
        {
        	File rootSys = Environment.getDataDirectory();
        	// Block counts are multiplied by block size in long arithmetic, so volumes over 2 GB
        	// do not overflow.
        	StatFs fs = new StatFs(rootSys.getPath());
        	return fs.getBlockCountLong() * fs.getBlockSizeLong();
        }

		public static long getDataStorageFree()
        {
        	File rootSys = Environment.getDataDirectory();
        	StatFs fs = new StatFs(rootSys.getPath());
        	return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        }
		
		public static long getDataStorageUsed()
        {
        	File rootSys = Environment.getDataDirectory();
        	StatFs fs = new StatFs(rootSys.getPath());
        	// Used space is total blocks minus blocks available to apps. Blocks reserved for the
        	// system count as used.
        	return (fs.getBlockCountLong()-fs.getAvailableBlocksLong()) * fs.getBlockSizeLong();
        }
		
		public static long getExternalStorageTotal()
        {
			File rootSys = Environment.getExternalStorageDirectory();
        	StatFs fs = new StatFs(rootSys.getPath());
        	return fs.getBlockCountLong() * fs.getBlockSizeLong();
        }

		public static long getExternalStorageFree()
        {
			File rootSys = Environment.getExternalStorageDirectory();
        	StatFs fs = new StatFs(rootSys.getPath());
        	return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        }
		
		public static long getExternalStorageUsed()
        {
			File rootSys = Environment.getExternalStorageDirectory();
        	StatFs fs = new StatFs(rootSys.getPath());
        	return (fs.getBlockCountLong()-fs.getAvailableBlocksLong()) * fs.getBlockSizeLong();
        }

		synchronized public static int getCPUMaxFrequencyKHz()
		{
			// -1 means the value was not read yet. 0 is cached when the sysfs file is missing or
			// unparsable, so isSlowCPU then reports false. The emulator is given a fixed 500000
			// kHz.
			if( cpuFreqKHz==-1 )
			{
				if( isEmulator() )
					cpuFreqKHz = 500000;
				else
				{
					String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
					String str = loadTextFile(path, true);
					try	{ cpuFreqKHz = Integer.parseInt(str); }
					catch(Exception e) { AndroidLog.e(TAG, "getCPUMaxFrequencyKHz() Exception", e); cpuFreqKHz = 0; }
				}
			}
			return cpuFreqKHz;
		}
		
		synchronized public static int getCPUCount()
		{
			if( cpuCount==0 )
			{
				if( isEmulator() )
					cpuCount = 1;
				else
				{
					int i;
					// Counts consecutive cpuN directories starting at cpu0, with at most 12. A gap
					// ends the count. A result of 0 is stored but equals the "not initialized"
					// marker, so the probe is repeated on later calls.
					for( i=0; i<12; i++ )	// look for at most 12 cores
					{
						String path = String.format("/sys/devices/system/cpu/cpu%d", i);
						if( !fileExists(path) )
							break;
					}
					if( i==0 )
						AndroidLog.e(TAG, "getCPUCount() failed");
					cpuCount = i;
				}
			}
			return cpuCount;
		}
		
		public static String getCPUCountDesc()
		{
			String result;
			int numCores = getCPUCount();
			if( numCores==0 )
				result = "unknown";
			else if( numCores==1 )
				result = "1 core";
			else
				result = Integer.toString(numCores) + " cores";
			return result;
		}
		
		public static boolean isDualCoreCPU()
		{
			return getCPUCount()>=2;
		}
	
		public static boolean isSlowCPU()
		{
			int freq = getCPUMaxFrequencyKHz();
			// A frequency below 950000 kHz (0.95 GHz) counts as slow. An unknown frequency (0)
			// never counts as slow.
			return freq>0 && freq<950000;
		}
		
		public static boolean isARMv7CPU()
		{
			if( cpuIsArmV7==null )
			{
				AndroidLog.d(TAG, "isARMv7CPU() parsing /proc/cpuinfo for CPU architecture");
				// look for a key starting with "CPU architecture" and containing the character "7"
				cpuIsArmV7 = false;
				ArrayList<String> lines = loadTextFileToArray("/proc/cpuinfo");
				if( lines!=null )
				{
					for( String line : lines )
					{
						if( line.startsWith("CPU architecture") )
						{
							if( line.contains("7") )
								cpuIsArmV7 = true;
							break;
						}
					}
				}
			}
			return cpuIsArmV7;
		}

		public static boolean isARMv8CPU()
		{
			if( cpuIsArmV8==null )
			{
				AndroidLog.d(TAG, "isARMv8CPU() parsing /proc/cpuinfo for CPU architecture");
				// look for a key starting with "CPU architecture" and containing the character "8"
				cpuIsArmV8 = false;
				ArrayList<String> lines = loadTextFileToArray("/proc/cpuinfo");
				if( lines!=null )
				{
					for( String line : lines )
					{
						if( line.startsWith("CPU architecture") )
						{
							// "Arch64" is accepted besides "8". The result is cached like the
							// ARMv7 check.
							if( line.contains("8") || line.contains("Arch64") )
								cpuIsArmV8 = true;
							break;
						}
					}
				}
			}
			return cpuIsArmV8;
		}
		
		public static boolean is64Bit()
		{
			return android.os.Process.is64Bit();
		}
		
		/**
		 * Check if a SIM card is present.
		 * @param ctx current context
		 * @return true if SIM card state is other than ABSENT
		 */
		public static boolean isSIMCardAvailable(Context ctx)
		{
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			int state = tm.getSimState();
			return state != TelephonyManager.SIM_STATE_ABSENT;
		}
		
		/**
		 * Check if the device has telephony hardware and provisioned for phone usage.
		 * phoneType != PHONE_TYPE_NONE -- phone hardware is present on device (might still be disabled).
		 * simState not ABSENT and not UNKNOWN -- SIM/Subscription present in device.
		 */
		public static boolean isSmartPhoneDevice(Context context)
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM state is read twice. Both UNKNOWN and ABSENT make the device count as not
			// provisioned.
			return tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE &&
					tm.getSimState()!=TelephonyManager.SIM_STATE_UNKNOWN &&
					tm.getSimState()!=TelephonyManager.SIM_STATE_ABSENT;
		}
		
		/**
		 * Get current battery level in percent. Not implemented on some platforms (will return "unknown").
		 * @param context current context
		 * @return value with percentage and "%" appended, or "unknown".
		 */
		public static String getBatteryLevel(Context context)
		{
			String level = "unknown";
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// The level is scaled to percent in integer arithmetic: level 150 on scale 200
				// gives "75%". When no battery intent is available, "unknown" is returned.
				level = String.valueOf(batteryLevel * 100 / batteryScale) + "%";
			}
			return level;
		}
		
		/**
		 * Check if power save mode is ON.
		 */
		public static boolean isPowerSaveMode(Context context)
		{
			PowerManager powerMan = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			return powerMan.isPowerSaveMode();
		}

		/**
		 * Check if device is in idle mode.
		 */
		public static boolean isDeviceIdleMode(Context context)
		{
			PowerManager powerMan = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			return powerMan.isDeviceIdleMode();
		}
		
		/**
		 * Check if device is rooted.
		 */
		public static boolean isRooted()
		{
			final String[] roots = {
					"/system/xbin/",
					"/system/bin/",
					"/sbin/",
					"/su/bin/",
					"/data/local/xbin/",
					"/data/local/bin/"
			};
			final String[] superusers = {
					"/system/app/Superuser.apk",
					"/system/app/Superuser/Superuser.apk",
					"/system/app/SuperSU.apk",
					"/system/app/SuperSU/SuperSU.apk",
					"/data/app/eu.chainfire.supersu-1/base.apk"
			};
			
			// Only a positive result is cached. A negative result probes the file system again on
			// every call.
			if( Boolean.TRUE.equals(isRooted) )
				return true;
			for( int i=0; i<roots.length; i++ )
			{
				// Looks for an "su" binary in each of the listed bin directories. The APK list
				// below is checked only when none is found.
				String path = roots[i]+"su";
				if( fileExists(path) )
				{
					isRooted = true;
					return true;
				}
			}
			for( int i=0; i<superusers.length; i++ )
			{
				String path = superusers[i];
				if( fileExists(path) )
				{
					isRooted = true;
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Get device uptime in seconds.
		 */
		public static double getUptimeSec()
		{
			long uptimeMillis = SystemClock.elapsedRealtime();
		    return uptimeMillis/1000.0;
		}
		
		/**
		 * Get a list of installed packages.
		 * @param context Application context
		 * @param systemPackagesOnly Get only system packages
		 * @return list of installed packages
		 */
		public static List<String> getInstalledPackages(Context context, boolean systemPackagesOnly)
		{
			int flags = PackageManager.GET_META_DATA;
	        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(flags);
	        List<String> packagesList = new ArrayList<String>(100);
	        for(ApplicationInfo packageInfo : packages)
	        {
	            // With systemPackagesOnly, apps without FLAG_SYSTEM are skipped. Otherwise every
	            // installed application's package name is listed.
	            if(systemPackagesOnly && (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0)
	                continue;
	            packagesList.add(packageInfo.packageName);
	        }
	        return packagesList;
		}
		
		/**
		 * Check if device is a MIUI (Xiaomi) phone by looking at its packages.
		 * @param context Application context
		 * @return true if device is MIUI
		 */
		public static boolean isMIUI(Context context)
		{
			List<String> packagesList = getInstalledPackages(context, true);
			for(String p : packagesList)
			{
				// Only system packages are examined, so a user-installed "com.miui." app does not
				// make the check true.
				if( p.startsWith("com.miui.") )
					return true;
			}
			return false;
		}
		
		/**
		 * Check if device is a MIUI phone by looking at the MIUI version system property.
		 * Will leave false negative if java.lang.reflect blocked for user app.
		 */
		public static boolean isMIUI2(Context context)
		{
			boolean retVal = false;
			try
			{
				// SystemProperties is hidden API and is reached by reflection. get is static, so
				// the class object passed as the receiver is ignored. Any reflection failure goes
				// to CrashInDebug and returns false.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				String value = (String)get.invoke(c, "ro.miui.ui.version.code");
				if( !TextUtils.isEmpty(value) )
					retVal = true;
			}
			catch( ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e )
			{
				CrashInDebug.with(TAG, e);
			}
			return retVal;
		}
		
		/**
		 * Check if device is a EMUI (Huawei) phone by looking at the EMUI version system property.
		 * Will leave false negative if java.lang.reflect blocked for user app.
		 */
		public static boolean isEMUI(Context context)
		{
			boolean retVal = false;
			try
			{
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				String value = (String)get.invoke(c, "ro.build.version.emui");
				if( !TextUtils.isEmpty(value) )
					retVal = true;
			}
			catch( ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e )
			{
				CrashInDebug.with(TAG, e);
			}
			return retVal;
		}
	}
	
	/**
	 * Utils::Brands
	 */
	public final static class Brands
	{
		public static boolean isGeneric(Context context)
		{
			// The brand name is read from resources again for each comparison. The match is exact
			// and case-sensitive, unlike isBrand.
			return Build.getBrandName(context).equals("Generic") || Build.getBrandName(context).equals("GenericCCS") || Build.getBrandName(context).equals("BroadWorks");
		}
		
		public static boolean isBrand(Context context, String brandName)
		{
			// The comparison ignores case, so "metaswitch" matches "Metaswitch".
			return Build.getBrandName(context).equalsIgnoreCase(brandName);
		}
		
		public static boolean isLuckyMobileBrand(Context context)
		{
			return isBrand(context, "LuckyMobile") || isBrand(context, "LuckyMobileTest");
		}
		
		public static boolean isMetaswitchBrand(Context context)
		{
			return isBrand(context, "Metaswitch");
		}
		
		public static boolean isPhytterBrand(Context context)
		{
			return isBrand(context, "Phytter");
		}

		public static boolean isBriaTeamsBrand(Context context)
		{
			return isBrand(context, "BriaTeams") || isBrand(context, "BriaTeamsAlpha");
		}

		/**
		 * Check if this app running as a 'mobile build' (with certain limited features), or as a 'full commercial build'.
		 */
		public static boolean isBriaMobile(Context context)
		{
			return isGeneric(context) || isBrand(context, "Bria-Beta");
		}
	}
	
	/**
	 * Utils::Text
	 */
	public final static class Text
	{
		/**
		 * Parse SIP error responses.
		 * Will attempt to find and use localized string with same name as specified "phrase" text. Will fall back to provided phrase.
		 * If phrase doesn't have a corresponding localization, will attempt to use SIP code if available.
		 * If phrase or code isn't available, will default to very generic description.
		 * @param context Current context
		 * @param code SIP status code or 0 (unknown code)
		 * @param phrase Protocol error phrase returned in SIP response, or null (unknown)
		 * @return Localized error text, that a normal user should be able to understand
		 */
		public static String getSIPErrorString(Context context, int code, String phrase)
		{
			if( context==null )
				return "";
			// A blank or null phrase is treated as empty, so the SIP code decides the text.
			if( phrase==null || phrase.trim().isEmpty() )
				phrase = "";

			phrase = phrase.trim();

			String rv = null;
			String key = phrase;
			// The first lookup uses the phrase itself as a string resource name. getIdentifier
			// returns 0 when there is no such resource.
			int id = context.getResources().getIdentifier(phrase, "string", context.getPackageName());
			if( id!=0 )
				rv = context.getString(id);

			if( rv==null && code!=0 )
			{
				// If phrase not found as a localization, check if a localization exists for this SIP code
				String codeText = code + " -";
				if( phrase.startsWith(codeText) )
					key = phrase.substring(codeText.length());
				key = key.toUpperCase(Locale.getDefault());
				key = key.replaceAll(" ","");

				id = context.getResources().getIdentifier(key, "string", context.getPackageName());
				if( id!=0 )
					rv = context.getString(id);
			}

			if( rv==null )
			{
				// Localized string not found by code or phrase
				switch( code )
				{
					case 400:	rv = context.getString(R.string.tSipErr_400_BAD_REQUEST); break;
					case 401:	rv = context.getString(R.string.tSipErr_401_UNAUTHORIZED); break;
					case 403:	rv = context.getString(R.string.tSipErr_403_FORBIDDEN); break;
					case 404:	rv = context.getString(R.string.tSipErr_404_NOT_FOUND); break;
					case 405:	rv = context.getString(R.string.tSipErr_405_METHOD_NOT_ALLOWED); break;
					case 406:	rv = context.getString(R.string.tSipErr_406_NOT_ACCEPTABLE); break;
					case 407:	rv = context.getString(R.string.tSipErr_407_PROXY_AUTHENTICATION_REQUIRED); break;
					case 408:	rv = context.getString(R.string.tSipErr_408_REQUEST_TIMEOUT); break;
					case 413:	rv = context.getString(R.string.tSipErr_413_REQUEST_ENTITY_TOO_LARGE); break;
					case 414:	rv = context.getString(R.string.tSipErr_414_REQUEST_URI_TOO_LONG); break;
					case 415:	rv = context.getString(R.string.tSipErr_415_UNSUPPORTED_MEDIA_TYPE); break;
					case 416:	rv = context.getString(R.string.tSipErr_416_UNSUPPORTED_URI_SCHEME); break;
					case 420:	rv = context.getString(R.string.tSipErr_420_BAD_EXTENTION); break;
					case 421:	rv = context.getString(R.string.tSipErr_421_EXTENTION_REQUIRED); break;
					case 422:	rv = context.getString(R.string.tSipErr_422_SESSION_INTERVAL_TOO_SMALL); break;
					case 423:	rv = context.getString(R.string.tSipErr_423_INTERVAL_TOO_BRIEF); break;
					case 480:	rv = context.getString(R.string.tSipErr_480_TEMPORARILY_UNAVAILABLE); break;
					case 481:	rv = context.getString(R.string.tSipErr_481_CALL_TRANSACTION_DOES_NOT_EXIST); break;
					case 483:	rv = context.getString(R.string.tSipErr_483_TOO_MANY_HOPS); break;
					case 484:	rv = context.getString(R.string.tSipErr_484_ADDRESS_INCOMPLETE); break;
					case 486:	rv = context.getString(R.string.tSipErr_486_BUSY_HERE); break;
					case 487:	rv = context.getString(R.string.tSipErr_487_REQUEST_TERMINATED); break;
					case 488:	rv = context.getString(R.string.tSipErr_488_NOT_ACCEPTED_HERE); break;
					case 489:	rv = context.getString(R.string.tSipErr_489_BAD_EVENT); break;
					case 491:	rv = context.getString(R.string.tSipErr_491_REQUEST_PENDING); break;
					case 493:	rv = context.getString(R.string.tSipErr_493_UNDECIPHERABLE); break;
					case 500:	rv = context.getString(R.string.tSipErr_500_SERVER_INTERNAL_ERROR); break;
					case 501:	rv = context.getString(R.string.tSipErr_501_NOT_IMPLEMENTED); break;
					case 502:	rv = context.getString(R.string.tSipErr_502_BAD_GATEWAY); break;
					case 503:	rv = context.getString(R.string.tSipErr_503_SERVICE_UNAVAILABLE); break;
					case 504:	rv = context.getString(R.string.tSipErr_504_SERVER_TIME_OUT); break;
					case 505:	rv = context.getString(R.string.tSipErr_505_VERSION_NOT_SUPPORTED); break;
					case 513:	rv = context.getString(R.string.tSipErr_513_MESSAGE_TOO_LARGE); break;
					case 600:	rv = context.getString(R.string.tSipErr_600_BUSY_EVERYWHERE); break;
					case 603:	rv = context.getString(R.string.tSipErr_603_DECLINE); break;
					case 604:	rv = context.getString(R.string.tSipErr_604_DOES_NOT_EXIST_ANYWHERE); break;
					case 606:	rv = context.getString(R.string.tSipErr_606_NOT_ACCEPTABLE); break;
					case 433:	rv = context.getString(R.string.tSipErr_433_ANONYMITY_DISALLOWED); break;
					// Unlisted codes fall back to the raw phrase, or to the generic text when the
					// phrase is empty.
					default:	rv = key.isEmpty() ? context.getString(R.string.tUnknown) : phrase; break;
				}
			}

			// An empty localized string is replaced by the phrase, so an empty resource never
			// reaches the user.
			if( TextUtils.isEmpty(rv) )
				rv = phrase;

			return rv;
		}

		/**
		 * Strip accents from specified String, removing diacritics.
		 */
		public static String stripAccents(String input)
		{
			// NFD splits accented letters into a base letter plus combining marks, and the marks
			// are then removed: "é" becomes "e".
			return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		}

		public static String repeatString(String original, int times)
		{
			// An empty original is returned unchanged. The builder is presized to length*times.
			if( original.isEmpty() )
				return original;
			StringBuilder sb = new StringBuilder(original.length()*times);
			for( int i=0; i<times; i++ )
				sb.append(original);
			return sb.toString();
		}

		/**
		 * Capitalize a String changing the first letter of each word to title case.
		 * No other letters are changed.
		 * Utilize a set of default whitespace delimiters, or a set of custom delimiters.
		 *
		 * @param str  the String to capitalize, may be null
		 * @param delimiters  set of characters to determine capitalization, null means whitespace
		 *
		 * @return capitalized String, {@code null} if null String input
		 */
		public static  String capitalize(String str, char... delimiters)
		{
			// -1 marks the null-delimiters case, which means whitespace. An empty delimiter array
			// returns the input unchanged.
			int delimLen = (delimiters == null ? -1 : delimiters.length);
			if ( TextUtils.isEmpty(str) || delimLen == 0 )
			{
				return str;
			}
			char[] buffer = str.toCharArray();
			boolean capitalizeNext = true;
			for ( int i = 0; i < buffer.length; i++ )
			{
				char ch = buffer[i];
				// A delimiter only arms capitalization for the next non-delimiter character.
				// Characters that are already capitals are left as they are.
				if ( isDelimiter(ch, delimiters) )
				{
					capitalizeNext = true;
				}
				else if ( capitalizeNext )
				{
					buffer[i] = Character.toTitleCase(ch);
					capitalizeNext = false;
				}
			}
			return new String(buffer);
		}

		/**
		 * Return a capitalized String changing the first letter of each word to title case, and everything else to lowercase.
		 *
		 * @param str  the String to completely capitalize, may be null
		 * @param delimiters  set of characters to determine capitalization, null means whitespace
		 *
		 * @return String completely capitalized, null if null String input
		 */
		public static String capitalizeFully(String str, char... delimiters)
		{
			int delimLen = (delimiters == null ? -1 : delimiters.length);
			// The whole string is lowercased with the default locale before capitalizing, so
			// "hELLO wORLD" becomes "Hello World".
			return (TextUtils.isEmpty(str) || delimLen == 0 ? str : capitalize(str.toLowerCase(Locale.getDefault()), delimiters) );
		}

		/**
		 * Split a word by camel case basis.
		 * A space is inserted between an uppercase letter and a following uppercase+lowercase pair,
		 * before an uppercase letter that follows a non-uppercase character,
		 * and between a letter and a following non-letter.
		 * @param camelCase word with no spaces already present.
		 * @return word with spaces between camel case.
		 */
		public static String splitCamelCase(final String camelCase)
		{
			// Three zero-width matches insert spaces: "XMLParser" gives "XML Parser", "camelCase"
			// gives "camel Case", and "abc1" gives "abc 1".
			return camelCase.replaceAll(String.format("%s|%s|%s","(?<=[A-Z])(?=[A-Z][a-z])","(?<=[^A-Z])(?=[A-Z])","(?<=[A-Za-z])(?=[^A-Za-z])"), " ");
		}

		private static boolean isDelimiter(char ch, char[] delimiters)
		{
			if (delimiters == null)
			{
				return Character.isWhitespace(ch);
			}
			else
			{
				for (char delimiter : delimiters)
				{
					if (ch == delimiter)
						return true;
				}
			}
			return false;
		}

		public static String getObfuscatedText(String text)
		{
			String filtered = null;
			// At most three characters are kept plus the length. "password" becomes "pas**
			// length:8", and a shorter text is shown in full.
			int lengthUpTo3 = Math.min(text.length(), 3);
			filtered = text.substring(0, lengthUpTo3) + "** length:" + text.length();
			return filtered;
		}
		
		public static String md5hash(String input)
		{
			return md5hash(input, "");
		}
		
		public static String md5hash(String input, String dflt)
		{
			String hash = null;
			
			try 
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset. Each byte is appended as hex without
				// zero-padding.
				md.update(input.getBytes());
				byte byteData[] = md.digest();
				StringBuilder sb = new StringBuilder();

				for ( byte b : byteData )
					sb.append(Integer.toHexString(b & 0xff));
				hash = sb.toString();
			}
			catch( NoSuchAlgorithmException e ) 
			{
				AndroidLog.e(TAG, "md5hash failed", e);
				hash = dflt;
			}
			
			return hash;
		}

		public static String sha1hash(String input)
		{
			String hash = null;
			// A null input returns "" instead of throwing.
			if (input == null) {
				return "";
			}

			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(input.getBytes());
				byte byteData[] = md.digest();
				StringBuilder sb = new StringBuilder();

				for ( byte b : byteData ) {
					String tmp = Integer.toHexString(b & 0xff);
					tmp = tmp.toUpperCase();
					// Each byte is padded to two uppercase hex digits, so the result is always 40
					// characters.
					if (tmp.length() == 1) {
						tmp = "0" + tmp;
					}
					sb.append(tmp);
				}
				hash = sb.toString();
			}
			catch( NoSuchAlgorithmException e ) {
				AndroidLog.e(TAG, "sha1hash failed", e);
				hash = "";
			}

			return hash;
		}
		
		public static String makeRandomHex(int len)
		{
			String rand = "";
			
			// len of 0 or less returns "". Otherwise the result is at most len characters and may
			// be shorter than len.
			if( len<=0 )
				return rand;
			Random r = new Random();
			String s = String.valueOf(r);
			String hash = md5hash(s);
			int l = hash.length();
			if( l > len )
			{
				hash = hash.substring(0,len);
			}
			rand = hash;
			return rand;
		}
		
		public static String makeFormattedTimeString(Context context, Date dateToFormat)
		{
			// Successive divisors take seconds to minutes, hours, days, weeks and months. Index 3
			// means the elapsed time is counted in days.
			final int[] dividers = { 60, 60, 24, 7, 12, Integer.MAX_VALUE };
			String result = "";
			final long timeRef = dateToFormat.getTime();
			final long timeNow = java.lang.System.currentTimeMillis();
			long remainingMillis = timeNow - timeRef;
			// DateUtils has built-in functionality for dates in present day
			result = (String) DateUtils.formatSameDayTime(timeRef, timeNow, DateFormat.SHORT, DateFormat.SHORT);
			// A reference time now or in the future keeps the same-day or date text from
			// DateUtils.
			if( remainingMillis <= 0 )
				return result;

			long remainingSecs = remainingMillis / DateUtils.SECOND_IN_MILLIS;

			// Check specifically if the date is just one day behind
			Calendar timeRefCal = Calendar.getInstance();
			timeRefCal.setTime(dateToFormat);
			int refDow = timeRefCal.get(Calendar.DAY_OF_WEEK);
			Calendar currentCal = Calendar.getInstance();
			int currDow = currentCal.get(Calendar.DAY_OF_WEEK);

			// "Yesterday"-style text is used only when the weekday is exactly one less and under
			// three days have passed. A Saturday-to-Sunday wrap gives -6 and does not match.
			if( currDow - refDow == 1 && remainingMillis < DateUtils.DAY_IN_MILLIS * 3 )
			{
				result = context.getString(R.string.fuzzyTime_single_day);
				return result;
			}

			// find the largest unit the elapsed time reaches
			int unitsIndex = 0;
			// Example: 2 days is 172800 seconds. 172800/60 = 2880, /60 = 48, /24 = 2, and 2 is not
			// above 7, so the index stops at 3 and the weekday name is shown.
			while( dividers[unitsIndex] < remainingSecs )
			{
				remainingSecs /= dividers[unitsIndex];
				unitsIndex++;
			}
			switch( unitsIndex )
			{
			case 3: // days of the week
				SimpleDateFormat fmt = new SimpleDateFormat("EEEE", Locale.getDefault());
				result = fmt.format(dateToFormat);
				break;
			}

			return result;
		}
		
		public static byte[] compressStringWithZip(String input, String zipEntryName) throws IOException
		{
			final int BUFFER_SIZE = 1024*64;
			byte[] data = new byte[BUFFER_SIZE];  // reused
			byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
			BufferedInputStream bin = new BufferedInputStream(new ByteArrayInputStream(inputBytes), BUFFER_SIZE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(baos);
			zos.putNextEntry(new ZipEntry(zipEntryName));
			int len;
			// The whole string is UTF-8 encoded up front. The buffer only moves it into the single
			// zip entry in chunks.
			while( (len=bin.read(data, 0, BUFFER_SIZE)) != -1 )
				zos.write(data, 0, len);
			// close() finishes the entry and writes the zip directory. The bytes are taken only
			// after close, or the archive would be incomplete.
			zos.close();
			return baos.toByteArray();
		}
	}
	
	/**
	 * Utils::Build
	 */
	public final static class Build
	{
		private static String cachedAppVersionShort = null;
		
		/**
		 * Check the project type of this app.
		 */
		public static boolean isTabletBuild(Context context)
		{
			boolean isTabletBuild = false;
			String project = context.getString(R.string.app_project);
			isTabletBuild = project.equals("BriaTablet");
			return isTabletBuild;
		}
		
		/**
		 * Get name of the brand the app was built with.
		 */
		public static String getBrandName(Context context)
		{
			return context.getString(R.string.app_brand);
		}
		
		/**
		 * Get base brand (PRODUCT_BASE_BRAND) if set.
		 */
		public static String getBaseBrandName(Context context)
		{
			return context.getString(R.string.app_base_brand);
		}
		
		/**
		 * Return true if this application appears to be a sub-brand relative to its brand setup,
		 * i.e. a base brand other than "Generic" is set.
		 */
		public static boolean isSubBrand(Context context)
		{
			return !getBaseBrandName(context).isEmpty() && !getBaseBrandName(context).equals("Generic");
		}
		
		/**
		 * Get short vendor name of the brand.
		 */
		public static String getVendorName(Context context)
		{
			return context.getString(R.string.app_vendor);
		}
		
		/**
		 * Get long vendor name.
		 */
		public static String getLongVendorName(Context context)
		{
			return context.getString(R.string.app_vendor_long);
		}
		
		/**
		 * Get name of application.
		 * This is the short name used in notification areas etc. See others for long full names.
		 */
		public static String getApplicationName(Context context)
		{
			return context.getString(R.string.app_name);
		}
		
		/**
		 * Get long application name.
		 */
		public static String getLongApplicationName(Context context)
		{
			return context.getString(R.string.app_name_long);
		}
		
		/**
		 * Get alternative short/medium length name of application.
		 */
		public static String getAltApplicationName(Context context)
		{
			return context.getString(R.string.app_name_alt);
		}
		
		/**
		 * Get project name of the application.
		 */
		public static String getProjectName(Context context)
		{
			return context.getString(R.string.app_project);
		}
		
		/**
		 * Get this app's version.
		 */
		public static String getVersion(Context context)
		{
			PackageManager pm = context.getPackageManager();
			try
			{
				PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
				return pInfo.versionName;
			}
			catch( Throwable e )
			{
				return "";
			}
		}

		public static String getThreeDigitVersion(Context context) 
		{
			String retVal;
			// The first version seen is cached for the process. getVersion's "" on error is cached
			// too.
			if( cachedAppVersionShort!=null )
			{
				retVal = cachedAppVersionShort;
			}
			else
			{
				String longAppVersion;
				longAppVersion = Build.getVersion(context);
				int length = longAppVersion.length();
				int dotCount = 0;
				for( int i=0; i<length; i++ )
				{
					if( longAppVersion.charAt(i)=='.' )
					{
						dotCount++;
						if( dotCount>=3 )
						{
							length = i;
							break;
						}
					}
				}
				cachedAppVersionShort = longAppVersion.substring(0, length);
				retVal = cachedAppVersionShort;
			}
			return retVal;
		}
		
		/**
		 * Get this app's version code.
		 * @return current versionCode as a string, empty string in case of error
		 */
		public static String getVersionCode(Context context)
		{
			PackageManager pm = context.getPackageManager();
			
			try
			{
				PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
				String versionCode;
				// API 28 and later read the long version code, which includes the major part.
				// Older releases read the int versionCode.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
				{
					versionCode = "" + pinfo.getLongVersionCode();
				} 
				else
				{
					versionCode = "" + pinfo.versionCode;
				}
				return versionCode;
			}
			catch( Exception ex )
			{
				return "";
			}
		}

		/**
		 * Get the revision used to build this app.
		 */
		public static String getRevision(Context context)
		{
			return context.getString(R.string.app_revision);
		}
		
		/**
		 * Get full version string with revision. E.g. 3.2.20.48
		 */
		public static String getFullVersion(Context context)
		{
			String version = getVersion(context) + "." + getRevision(context);
			return version;
		}
		
		/**
		 * Get SDK build stamp.
		 */
		public static String getSdkBuildStamp(Context context)
		{
			return context.getString(R.string.app_sdk_build);
		}
		
		/**
		 * Check SDK 32-bit build.
		 */
		public static boolean isSdk32bit(Context context)
		{
			String value = context.getString(R.string.app_sdk_32bit);
			return value.equals("1");
		}
		
		/**
		 * Check SDK 64-bit build.
		 */
		public static boolean isSdk64bit(Context context)
		{
			String value = context.getString(R.string.app_sdk_64bit);
			return value.equals("1");
		}
		
		/**
		 * Get build job name. Refer to app_build_job.
		 */
		public static String getBuildJobName(Context context)
		{
			return context.getString(R.string.app_build_job);
		}
		
		/**
		 * Get build date. Refer to app_build_date.
		 */
		public static String getBuildDate(Context context)
		{
			return context.getString(R.string.app_build_date);
		}
		
		public static String getBuildPlatform(Context context)
		{
			return context.getString(R.string.app_platform);
		}
		
		/**
		 * Get the build type. Refer to app_build_type.
		 */
		public static String getBuildType(Context context)
		{
			return context.getString(R.string.app_build_type);
		}
		
		/**
		 * Get billing type information from resource bundle.
		 */
		public static String getBillingType(Context context)
		{
			return context.getString(R.string.app_billing_type);
		}

		/**
		 * Check if build was built with ProGuard..
		 */
		public static boolean isProGuardBuild(Context context)
		{
			String value = context.getString(R.string.app_proguard);
			return value.equals("1");
		}
		
		/**
		 * Check if build using the CPC crash handler.
		 */
		public static boolean isCpcCrashHandlerEnabled(Context context)
		{
			String value = context.getString(R.string.app_cpccrashhandler);
			return value.equals("1");
		}
		
		/**
		 * Check if build using the NDK native crash handler.
		 */
		public static boolean isNdkCrashHandlerEnabled(Context context)
		{
			String value = context.getString(R.string.app_ndkcrashhandler);
			return value.equals("1");
		}
		
		/**
		 * Check if build using the AppCenter crash handler/analytics.
		 */
		public static boolean isAppCenterBuild(Context context)
		{
			String value = context.getString(R.string.app_appcenter);
			return value.equals("1");
		}
		public static boolean isAppCenterEnabled(Context context)
		{
			return isAppCenterBuild(context);
		}
		
		/**
		 * Check if build using dependencies for MonkeyTalk automation.
		 */
		public static boolean isMonkeyTalkBuild(Context context)
		{
			String value = context.getString(R.string.app_monkeytalk);
			return value.equals("1");
		}
		
		/**
		 * Check if build using the Good Dynamics backend.
		 */
		public static boolean isGoodDynamicsBuild(Context context)
		{
			String value = context.getString(R.string.app_gooddynamics);
			return value.equals("1");
		}

		public static boolean isHoneywellBuild(Context context) {
			return Build.getBrandName(context).equals("Honeywell") || Build.getBaseBrandName(context).equals("Honeywell");
		}

		/**
		 * Check if application built locally -- e.g. executed from within eclipse building environment.
		 */
		public static boolean isEclipseBuild(Context context)
		{
			return getBuildJobName(context).equals("Unknown") || getBuildJobName(context).equals("Eclipse");
		}
		
		/**
		 * Check an app built locally using ant. This information is fetched from 
		 * resource bundle.
		 */
		public static boolean isAntBuild(Context context)
		{
			return getBuildJobName(context).equals("Ant");
		}
		
		/**
		 * Check if any local build.
		 */
		public static boolean isLocalBuild(Context context)
		{
			return isEclipseBuild(context) || isAntBuild(context);
		}
		
		/**
		 * Check if any jenkins build.
		 */
		public static boolean isJenkinsBuild(Context context)
		{
			// Anything that is not an Eclipse, Unknown or Ant job counts as a Jenkins build.
			return !isEclipseBuild(context) && !isAntBuild(context);
		}
		
		/**
		 * Check if build was built as debug type.
		 */
		public static boolean isDebug(Context context)
		{
			String value = context.getString(R.string.app_debug);
			return value.equals("1");
		}
		
		/**
		 * Check if build was built as release type.
		 */
		public static boolean isRelease(Context context)
		{
			return !isDebug(context);
		}
		
		/**
		 * Return true if app was built using eclipse.
		 */
		public static boolean isEclipse(Context context)
		{
			return getRevision(context).equals("[Unknown]") || getRevision(context).equals("[Eclipse]");
		}
	}
}
