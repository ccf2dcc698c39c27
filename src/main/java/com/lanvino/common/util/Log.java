/*
 * Static logging facility. Every message passes through println, which can send it to the Android
 * log, to a log file written on a background HandlerThread, to stdout or stderr, and to an
 * in-memory list. The file goes into a ".01" backup once it reaches 10 MB. printlnSimplified
 * writes a second, terser file, and logNative feeds native-stack text to both writers. All of this
 * shares static state: the destination bitmask, the open writers, the header flags and the context
 * that initialize must set, because println produces no file or console output without it. The
 * class also collects diagnostics: a logcat dump, fatal-message and description files, file lists,
 * configuration and system dumps, and a throughput benchmark.
 */
package com.lanvino.common.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.mdm.IOFactory;
import com.lanvino.common.mdm.nomdm.DefaultIOFactory;
import com.lanvino.common.modules.BriaGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Log {

	private static final String LOG_TAG = "Log";

	/**
	 * Tag that logNative substitutes when the native caller passes a null tag.
	 */
	private static final String NATIVE_LOG_TAG = "BriaStack";
	private static final String optDefLogFileName = "Bria.log"; // default log file name
	/**
	 * Suffix that turns a log file name or path into its single backup generation; rotation keeps
	 * only the current file and one ".01" copy.
	 */
	private static final String optBackupFileExt = ".01"; // appended to backup filename only
	private static final String optSimplLogFileName = "BriaSimplified.log"; // default simplified log file name
	private static final String optSystemLogFileName = "System.log"; // default system log file name
	private static final String optFatalMessageFileName = "FatalMessage.txt"; // fatal exception log
	private static final String optDescriptionFileName = "Description.txt"; // description file
	private static final String optLogcatCommand = "logcat -d -v threadtime"; // command for logcat(default)
	/**
	 * Size limit checked against the open file's channel size before each write; once the file is
	 * at or above 10,485,760 bytes, the writer rotates it first.
	 */
	private static final int optMaxFileSize = 10 * 1024 * 1024; // = 10MB
	/**
	 * Tab between the timestamp, level, thread, tag and message fields of each file line, which
	 * keeps the columns splittable.
	 */
	private static final char optFieldSeparator = '\t';
	private static final String optTagSuffix = ":";
	private static final String optHeaderPrefix = "# ";
	/**
	 * CRLF is added by the writers after each line, so header text and messages passed to them
	 * carry no line end of their own.
	 */
	private static final String optFileEolStr = "\r\n"; // End of line string in file
	private static final String optDividerLine = "";
	/**
	 * Prefix stripped from caller class names, so "com.lanvino.common.util.Log" shows up in the
	 * location suffix as "common.util.Log".
	 */
	private static final String optTraceTrimStr = "com.lanvino.";	// Trim this text from stack trace if found
	/**
	 * When true, println hands file writes to sFileWriteThread instead of writing on the calling
	 * thread.
	 */
	private static final boolean optFileAsync = true;
	private static final boolean optPriorityExtend = true;
	private static final boolean optWithPriority = true;
	private static final boolean optWithTimestamp = true;
	private static final String optDefaultTag = "Bria";
	private static final boolean optMultilineIndent = false;
	private static final boolean optWithThreadName = true;

	/**
	 * A row of 132 '#' characters that frames the header block above and below.
	 */
	private static final String optHeaderLine = Utils.Text.repeatString("#", 132);

	/**
	 * These three options are not final because benchmarkSuite changes them and restores them
	 * afterwards. optFileFlush flushes after every line. optFileClose closes the file after every
	 * line, so the next write opens it again.
	 */
	private static boolean optAutoTrace = true;
	private static boolean optFileFlush = true;
	private static boolean optFileClose = false;

	/**
	 * Only stored and returned here; setVerbose may also switch logging itself on or off.
	 */
	private static boolean optVerbose = true;

	/**
	 * Destination bits are distinct powers of two, so they combine with | and are tested with
	 * isDestination. TEST_NATIVELOG has no effect in println; benchmarkCase reads it to call
	 * android.util.Log directly.
	 */
	public static final int ANDROIDLOG = 1;
	public static final int LOGFILE = 2;
	public static final int STDOUT = 8;
	public static final int STDERR = 16;
	public static final int TEST_NATIVELOG = 64;
	public static final int SIMPLIFIEDLOGFILE = 4;

	/**
	 * Destination mask in force until setDestination, addDestination or removeDestination changes
	 * it; by default it is file plus Android log.
	 */
	private static int optDestination = LOGFILE | ANDROIDLOG;

	/**
	 * Groups digits in threes for the byte counts in sysInfo, so 1234567 prints as "1,234,567".
	 * DecimalFormat is not thread-safe; getFormattedNum is synchronized, which serialises access
	 * to this shared instance.
	 */
	private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("###,###,###,###,###");

	/**
	 * The values match android.util.Log's priority constants (VERBOSE 2 to ASSERT 7), so the two
	 * sets can be mixed in println, whose switch compares against the android.util.Log names.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	
	/**
	 * When true, println records every message in logItems whatever the destination mask. This
	 * happens before the context check, so messages are kept even before initialize.
	 */
	public static boolean retainLogsInMemory = false;

	/**
	 * A copy-on-write list lets getLogItems callers iterate while other threads append. It keeps
	 * growing until clearLogItems is called.
	 */
	private static CopyOnWriteArrayList<LogItem> logItems = new CopyOnWriteArrayList<>();

	/**
	 * Set once by initialize and read by println and printlnSimplified, which skip file and
	 * console output and return 0 while it is null.
	 */
	@Deprecated
	private static Context sAppContext = null; // application context

	/**
	 * Filled on the first getDirectory call from Utils.getFilesDirectory and cached from then on;
	 * nothing in this class resets it.
	 */
	private static String logDirectory = null; // absolute directory name (w/o
												// trailing '/')
	private static String logFileName = null; // log file name
	/**
	 * A null name means the default; the getters fill it in lazily. setFileName replaces the main
	 * and simplified names together.
	 */
	private static String logSystemFileName = null; // system log file name
	private static String logSimplifiedFileName = null; // simplified log file name
	/**
	 * Opened lazily by appendLineToFile, replaced by doLogRotation and set back to null by
	 * closeFile. A null writer means no file is open.
	 */
	private static OutputStream outputStream = null; // current file stream
	private static OutputStreamWriter writer = null; // current stream writer
	/**
	 * Same lifecycle as outputStream and writer, managed by appendLineToSimplifiedFile,
	 * doSimplifiedLogRotation and closeSimplifiedFile.
	 */
	private static OutputStream simplifiedOutputStream = null; // current
																// simplified
																// file stream
	private static OutputStreamWriter simplifiedWriter = null; // current
																// simplified
																// stream
																// writer

	private static boolean isHeaderPrinted = false; // true if header was
													// printed on first message
	private static boolean isSimplifiedHeaderPrinted = false;

	/**
	 * Master switch. When false, println and printlnSimplified return 0 at once and write nothing
	 * anywhere, including the Android log.
	 */
	private static boolean mEnabled = true;

	/**
	 * A single background thread runs posted writes one at a time in posting order, so file lines
	 * keep the order in which println queued them.
	 */
	private static HandlerThread sFileWriteThread = new HandlerThread("BriaLogWriter", android.os.Process.THREAD_PRIORITY_BACKGROUND);
	private static Handler sFileWriteHandler;

	static {
		// The thread must be started before getLooper, which waits until the thread's looper is
		// ready.
		sFileWriteThread.start();
		sFileWriteHandler =  new Handler(sFileWriteThread.getLooper());
	}



	/**
	 * Opens the file on demand, rotates it when it is too large, writes the line plus CRLF, then
	 * flushes or closes according to the options. A write that takes 0.1 or more (seconds, per the
	 * message text) raises a warning. Any exception is logged to the Android log only, the file is
	 * closed and false is returned, so the next call opens it again. Being synchronized on the
	 * class keeps these background writes from interleaving with close, rotation or renaming done
	 * on other threads.
	 */
	private synchronized static boolean appendLineToFile(final Context context, String line) {
		try {
			double t0 = Utils.getTimer();

			if (writer == null) {
				IOFactory iof = Factories.getIOFactory();
				// Existence is checked before opening, because opening in append mode creates the
				// file.
				boolean fileExists = iof.newFile(getFilePath(context)).exists();
				outputStream = iof.openOutputStream(context, getFileName(), getFileCreationMode(context));
				writer = new OutputStreamWriter(outputStream);
				// For a file that does not exist yet, an empty line is not written. The blank line
				// that println sends ahead of the header therefore does not start a new file,
				// while an existing file does get it, which separates one session's header from
				// the previous text.
				if (fileExists || !line.equals("")) {
					boolean canWrite = true;
					if (Utils.Build.isGoodDynamicsBuild(context)) {
						// GD don't need log rotation
					} else {
						// The size check only works if the IOFactory returns a FileOutputStream;
						// any other stream type throws ClassCastException, which the catch below
						// handles by closing the file and returning false.
						if(((FileOutputStream) outputStream).getChannel().size() 
								>= optMaxFileSize) {
							// Rotation reopens an empty file and replaces writer, so the write
							// below goes to the new file. If rotation fails, canWrite is false and
							// this line is not written.
							canWrite = doLogRotation(context);
						}
					}
					if (canWrite) writer.write(line + optFileEolStr);
				}
			} else {
				boolean canWrite = true;
				if (Utils.Build.isGoodDynamicsBuild(context)) {
					// GD don't need log rotation
				} else {
					if(((FileOutputStream) outputStream).getChannel().size() 
							>= optMaxFileSize) {
						canWrite = doLogRotation(context);
					}				
				}	
				if (canWrite) writer.write(line + optFileEolStr);
			}
			// Flushing each line puts the text on disk at once, at the cost of throughput;
			// benchmarkSuite measures both settings.
			if (optFileFlush) writer.flush();
			if (optFileClose) closeFile();

			final double elapsedTime = Utils.getTimer() - t0;
			if (elapsedTime >= 0.1) {
				AndroidLog.w(LOG_TAG, String.format("appendLineToFile() elapsedTime = %.6f sec", elapsedTime));
			}
		} catch (Exception e) {
			// Errors are reported through AndroidLog instead of Log, so a failing file cannot
			// recurse back into this writer.
			AndroidLog.e(LOG_TAG, "Unable to write to log file", e);
			closeFile();
			return false;
		}
		return true;
	}
	
	/**
	 * The parameter shadows the field of the same name; println passes the field. In async mode
	 * the return value is always true, because the real write result is only known later on
	 * sFileWriteThread and is dropped. println's failure count therefore reflects only synchronous
	 * writes.
	 */
	private synchronized static boolean appendLineToFileAsync(final Context context, final String line, final boolean optFileAsync) {
		if (optFileAsync) {
			sFileWriteHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Runs on sFileWriteThread and waits there for the class lock held by any
					// println in progress.
					appendLineToFile(context, line);
				}
			});
			return true;
		} else {
			return appendLineToFile(context, line);
		}
	}

	/**
	 * Same open, rotate, write and flush sequence as appendLineToFile, for the simplified file,
	 * but without the per-line close option. It always runs synchronously on the caller's thread;
	 * its only callers here are inside the synchronized printlnSimplified.
	 */
	private static boolean appendLineToSimplifiedFile(final Context context, String line) {
		try {
			double t0 = Utils.getTimer();

			if (simplifiedWriter == null) {
				IOFactory iof = Factories.getIOFactory();
				boolean fileExists = iof.newFile(getSimplifiedFilePath(context)).exists();
				simplifiedOutputStream = iof.openOutputStream(context, getSimplifiedFileName(), 
						getFileCreationMode(context));
				simplifiedWriter = new OutputStreamWriter(simplifiedOutputStream);
				if (fileExists || !line.equals("")) {
					boolean canWrite = true;
					if (Utils.Build.isGoodDynamicsBuild(context)) {
						// GD don't need log rotation
					} else {
						if(((FileOutputStream) simplifiedOutputStream).getChannel().size() 
								>= optMaxFileSize) {
							canWrite = doSimplifiedLogRotation(context);
						}
					}
					if (canWrite) simplifiedWriter.write(line + optFileEolStr);
				}
			} else {
				boolean canWrite = true;
				if (Utils.Build.isGoodDynamicsBuild(context)) {
					// GD don't need log rotation
				} else {
					if(((FileOutputStream) simplifiedOutputStream).getChannel().size() 
							>= optMaxFileSize) {
						canWrite = doSimplifiedLogRotation(context);
					}				
				}	
				if (canWrite) simplifiedWriter.write(line + optFileEolStr);
			}
			if (optFileFlush) simplifiedWriter.flush();

			final double elapsedTime = Utils.getTimer() - t0;
			if (elapsedTime >= 0.1) {
				AndroidLog.w(LOG_TAG, String.format("appendLineToSimplifiedFile() elapsedTime = %.6f sec", elapsedTime));
			}
			return true;
		} catch (Exception e) {
			AndroidLog.e(LOG_TAG, "Unable to write to log file", e);
			closeSimplifiedFile();
			return false;
		}
	}

	/**
	 * Closes the current file, deletes the old backup, renames the current file to the backup and
	 * opens an empty file under the current name. At most two generations remain, about 20 MB. If
	 * the rename fails, both files are deleted, so logging starts again from an empty file.
	 * Example: a 10 MB log becomes "<name>.01" and the earlier .01 is dropped.
	 */
	private static boolean doLogRotation(Context context) {
		// Closing first flushes buffered text into the file that is about to become the backup,
		// and releases the handle before the rename.
		if (!closeFile()) AndroidLog.e(LOG_TAG, "Unable to close file");
		try {
			IOFactory iof = Factories.getIOFactory();
			File logFile = iof.newFile(getFilePath(context));
			File bakLogFile = iof.newFile(getBackupFilePath(context));
			// The old backup is removed first so the rename has a free target.
			if (bakLogFile.isFile()) bakLogFile.delete();
			if (logFile.isFile()) {
				if (!logFile.renameTo(bakLogFile)) {
					AndroidLog.e(LOG_TAG, "Unable to rename file (logrotate)");
					logFile.delete();
					bakLogFile.delete();
				}
			}
			// The file was moved away, so opening in append mode creates a new, empty file with
			// the current name.
			outputStream = iof.openOutputStream(context, getFileName(), getFileCreationMode(context));
			writer = new OutputStreamWriter(outputStream);
		} catch (Exception e) {
			// Both fields are nulled so that appendLineToFile opens the file from scratch on its
			// next call.
			AndroidLog.e(LOG_TAG, "Unable to logrotate", e);
			outputStream = null;
			writer = null;
			return false;
		}
		return true;
	}

	/**
	 * Rotation for the simplified file, with the same steps, results and failure handling as
	 * doLogRotation.
	 */
	private static boolean doSimplifiedLogRotation(Context context) {
		if (!closeSimplifiedFile()) AndroidLog.e(LOG_TAG, "Unable to close file");
		try {
			IOFactory iof = Factories.getIOFactory();
			File logFile = iof.newFile(getSimplifiedFilePath(context));
			File bakLogFile = iof.newFile(getBackupSimplifiedFilePath(context));
			if (bakLogFile.isFile()) bakLogFile.delete();
			if (logFile.isFile()) {
				if (!logFile.renameTo(bakLogFile)) {
					AndroidLog.e(LOG_TAG, "Unable to rename file (logrotate)");
					logFile.delete();
					bakLogFile.delete();
				}
			}
			simplifiedOutputStream = iof.openOutputStream(context, getSimplifiedFileName(), getFileCreationMode(context));
			simplifiedWriter = new OutputStreamWriter(simplifiedOutputStream);
		} catch (Exception e) {
			AndroidLog.e(LOG_TAG, "Unable to logrotate", e);
			simplifiedOutputStream = null;
			simplifiedWriter = null;
			return false;
		}
		return true;
	}

	/**
	 * Returns "\t[class.method:line]" for the code that called the public Log method, with a
	 * leading "com.lanvino." removed from the class name. The fixed offset of 4 assumes the frames
	 * above are the platform's stack walk, Thread.getStackTrace, this method, and the Log entry
	 * point. Each extra wrapper layer must pass one more in skipLevels; dd passes 1 for this
	 * reason.
	 */
	public static String getCallerStackStr(int skipLevels) {
		if (optAutoTrace) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			// A stack too short to hold the wanted frame gives "\t[Unknown]" instead of an index
			// error.
			if (stack.length > skipLevels + 4) {
				StackTraceElement element = stack[skipLevels + 4];
				final String clazz = element.getClassName();
				StringBuilder sb = new StringBuilder(80);
				sb.append('\t');
				sb.append('[');
				if (clazz.startsWith(optTraceTrimStr)) sb.append(clazz.substring(optTraceTrimStr.length()));
				else sb.append(clazz);
				sb.append('.');
				final String method = element.getMethodName();
				sb.append(method);
				final int line = element.getLineNumber();
				// When the line number is -1, the stack element has no line information, so the
				// ":line" part is left out.
				if (line != -1) {
					sb.append(':');
					sb.append(line);
				}
				sb.append(']');
				return sb.toString();
			} else return "\t[Unknown]";
		} else return "";
	}
	
	/**
	 * The leading newline puts the trace on its own line below the message. A null throwable gives
	 * "", so callers can append the result without checking.
	 */
	private static String getExceptionStackStr(Throwable t) {
		if (t == null) {
			return "";
		}
		return "\n" + android.util.Log.getStackTraceString(t);
	}

	/**
	 * Both branches return MODE_APPEND, so opening never truncates an existing log; existing files
	 * only shrink through rotation or deleteFile.
	 */
	private static int getFileCreationMode(Context context) {
		if (Utils.Build.isGoodDynamicsBuild(context)) {
			return Context.MODE_APPEND;
		} else {
			return Context.MODE_APPEND;
		}
	}

	/**
	 * Log message. The tag is optDefaultTag. The priority is
	 * android.util.Log.DEBUG.
	 * 
	 * @param message
	 *            message
	 * @return 1 if successful, 0 otherwise
	 */
	private static int dd(String message) {
		// None of the callers in this class use the result. The tag is fixed and skips the null
		// and empty normalisation that the public methods do.
		return println(android.util.Log.DEBUG, optDefaultTag, message + getCallerStackStr(1));
	}
	
	/**
	 * Must be called to initialize the Log class.
	 * 
	 * @param context
	 *            Application context. Not NULL.
	 */
	public synchronized static void initialize(final Context context) {
		// A second call throws, so this must run exactly once per process. Until then, println
		// still reaches the Android log and logItems but writes no files and returns 0.
		android.util.Log.d(LOG_TAG, "initialize()");
		if (context == null) {
			throw new RuntimeException("Invalid application context (null)");
		}
		if (sAppContext != null) {
			throw new RuntimeException("Log already initialized");
		}
		sAppContext = context;
	}
	
	public synchronized static boolean isInitialized() {
		return sAppContext != null;
	}

	/**
	 * Releases resources allocated by the class. Should be called as late as
	 * possible.
	 */
	public synchronized static void close() {
		// Only files whose destination bit is still set are closed here; setDestination and
		// removeDestination already close the files whose bits they clear.
		if (isDestination(LOGFILE)) closeFile();
		if (isDestination(SIMPLIFIEDLOGFILE)) closeSimplifiedFile();
	}

	/**
	 * Enable Logs (even in release mode)
	 */
	public synchronized static void enable() {
		// Nothing is reopened here; files open again lazily on the next write.
		android.util.Log.d(LOG_TAG, "enable()");
		mEnabled = true;
	}

	/**
	 * Disable Logs (even in debug mode)
	 */
	public synchronized static void disable() {
		android.util.Log.d(LOG_TAG, "disable()");
		// Closing flushes what is buffered. Writes already queued on sFileWriteThread still run
		// afterwards and reopen the file through appendLineToFile.
		mEnabled = false;
		close();
	}

	/**
	 * Enables or disables logging if the requested state differs from the
	 * current one.
	 */
	public synchronized static void setEnabled(boolean aFlag) {
		// Compared with the current state so that enable or disable runs, and logs, only on an
		// actual change.
		boolean oldFlag = mEnabled;
		if (aFlag && !oldFlag) {
			enable();
		} else if (!aFlag && oldFlag) {
			disable();
		}
	}

	/**
	 * @return true if logs are enabled
	 */
	public static boolean isLoggingEnabled() {
		return mEnabled;
	}

	public synchronized static boolean isVerbose() {
		return optVerbose;
	}

	/**
	 * optVerbose is always stored. Logging itself is switched only when Utils.canDisableLogs or
	 * isGoodDynamicsBuild is true; otherwise it stays as it was.
	 */
	public synchronized static void setVerbose(Context ctx, boolean value) {
		optVerbose = value;
		if(Utils.canDisableLogs(ctx)|| Utils.Build.isGoodDynamicsBuild(ctx)) {
			setEnabled(value);
		}
		
	}

	/**
	 * Returns the current destination bitmap. Use LOGFILE, ANDROIDLOG,
	 * STDOUT, STDERR constants for bitmap operations.
	 */
	public synchronized static int getDestination() {
		return optDestination;
	}

	/**
	 * Names appear in a fixed order, joined by ", ". The default mask gives "ANDROIDLOG, LOGFILE",
	 * and a mask of 0 gives an empty string.
	 */
	public synchronized static String getDestinationStr() {
		String str = "";
		if (isDestination(ANDROIDLOG)) {
			str = str + (str.length() != 0 ? ", " : "") + "ANDROIDLOG";
		}
		if (isDestination(LOGFILE)) {
			str = str + (str.length() != 0 ? ", " : "") + "LOGFILE";
		}
		if (isDestination(SIMPLIFIEDLOGFILE)) {
			str = str + (str.length() != 0 ? ", " : "") + "SIMPLIFIEDLOGFILE";
		}
		if (isDestination(STDOUT)) {
			str = str + (str.length() != 0 ? ", " : "") + "STDOUT";
		}
		if (isDestination(STDERR)) {
			str = str + (str.length() != 0 ? ", " : "") + "STDERR";
		}
		if (isDestination(TEST_NATIVELOG)) {
			str = str + (str.length() != 0 ? ", " : "") + "TEST_NATIVELOG";
		}
		return str;
	}

	/**
	 * @param flags
	 *            Examples: LOGFILE, LOGFILE | ANDROIDLOG
	 */
	public synchronized static boolean isDestination(int flags) {
		// True when any of the given bits is set, not all of them; with only STDOUT set,
		// isDestination(LOGFILE | STDOUT | STDERR) is true. println relies on this any-bit test.
		return (optDestination & flags) != 0;
	}

	/**
	 * Sets the logging destination. Use LOGFILE, ANDROIDLOG, STDOUT, STDERR
	 * constants for destination.
	 * 
	 * @param destination
	 *            Log destinations. Examples: <code>setDestination(LOGFILE)</code>,
	 *            <code>setDestination(LOGFILE | ANDROIDLOG)</code>. Defaults to
	 *            <code>LOGFILE | ANDROIDLOG</code>.
	 */
	public synchronized static void setDestination(int destination) {
		// Replaces the whole mask and closes the files whose bits are now clear. Files for newly
		// set bits are opened only when first written.
		optDestination = destination;
		if (!isDestination(LOGFILE)) closeFile();
		if (!isDestination(SIMPLIFIEDLOGFILE)) closeSimplifiedFile();
	}

	/**
	 * Adds a new logging destination(bit). Use LOGFILE, ANDROIDLOG,
	 * STDOUT, STDERR constants for destination.
	 * 
	 * @param logDestName
	 *            Log destination name to be added.
	 */
	public synchronized static void addDestination(int logDestName) {
		// Only sets bits; no file is opened here.
		optDestination |= logDestName;
	}

	public synchronized static void removeDestination(int logDestName) {
		// Clears the given bits, then closes any file whose destination is no longer set.
		optDestination &= ~logDestName;
		if (!isDestination(LOGFILE)) closeFile();
		if (!isDestination(SIMPLIFIEDLOGFILE)) closeSimplifiedFile();
	}

	/**
	 * Log directory name
	 */
	public synchronized static String getDirectory(Context context) {
		// Cached after the first call, so the context passed to later calls is ignored.
		if (logDirectory == null) {
			logDirectory = Utils.getFilesDirectory(context);
		}
		return logDirectory;
	}

	/**
	 * Log file path name
	 */
	public synchronized static String getFilePath(Context context) {
		// When isGoodDynamicsBuild is true, the bare file name is handed to the IOFactory;
		// otherwise the path is absolute, inside getDirectory.
		String filePath = Utils.Build.isGoodDynamicsBuild(context) ? getFileName() :		
			getDirectory(context)+ File.separatorChar + getFileName();
		return filePath;
	}

	public synchronized static String getSimplifiedFilePath(Context context) {
		String filePath = Utils.Build.isGoodDynamicsBuild(context) ? getSimplifiedFileName() :
			getDirectory(context)+ File.separatorChar + getSimplifiedFileName();
		return filePath;
	}

	public synchronized static String getFileName() {
		if (logFileName == null) logFileName = optDefLogFileName;
		return logFileName;
	}

	public synchronized static String getSimplifiedFileName() {
		if (logSimplifiedFileName == null) logSimplifiedFileName = optSimplLogFileName;
		return logSimplifiedFileName;
	}

	/**
	 * Backup path is the current path plus ".01".
	 */
	public synchronized static String getBackupFilePath(Context context) {
		return getFilePath(context) + optBackupFileExt;
	}

	public synchronized static String getBackupSimplifiedFilePath(Context context) {
		return getSimplifiedFilePath(context) + optBackupFileExt;
	}

	public synchronized static String getBackupFileName() {
		return getFileName() + optBackupFileExt;
	}

	public synchronized static String getBackupSimplifiedFileName() {
		return getSimplifiedFileName() + optBackupFileExt;
	}

	public synchronized static String getSystemFileName() {
		if (logSystemFileName == null) logSystemFileName = optSystemLogFileName;
		return logSystemFileName;
	}

	/**
	 * Always an absolute path in getDirectory, whatever the build type. Callers look this file and
	 * the fatal message file up through DefaultIOFactory.
	 */
	public synchronized static String getSystemFilePath(Context context) {
		return (getDirectory(context) + File.separatorChar + getSystemFileName());
	}

	public synchronized static String getFatalMessageFileName() {
		return optFatalMessageFileName;
	}

	public synchronized static String getFatalMessageFilePath(Context context) {
		return (getDirectory(context) + File.separatorChar + getFatalMessageFileName());
	}

	public synchronized static String getDescriptionFileName() {
		return optDescriptionFileName;
	}

	public synchronized static String getDescriptionFilePath(Context context) {
		return (getDirectory(context) + File.separatorChar + getDescriptionFileName());
	}

	/**
	 * Specifies log file name and closes the current files. The simplified
	 * log file name is derived from it.
	 * 
	 * @param fileName
	 *            New log file name, w/o path
	 */
	public synchronized static void setFileName(String fileName) {
		// Both files are closed before the names change, so the next write opens the new names. A
		// name ending in ".log" is split on dots and rebuilt from its first two parts: "call.log"
		// gives "callSimplified.log", and "a.b.log" gives "aSimplified.b". Any other name just
		// gets "Simplified" appended. isHeaderPrinted is not reset, so the new file gets no header
		// block.
		closeFile();
		logFileName = fileName;
		closeSimplifiedFile();
		if (fileName.endsWith(".log")) {
			String[] tempString = fileName.split("\\.");
			logSimplifiedFileName = tempString[0] + "Simplified." + tempString[1];
		} else {
			logSimplifiedFileName = fileName + "Simplified";
		}
	}

	/**
	 * Closes the log file.
	 * 
	 * @return True if successful
	 */
	public synchronized static boolean closeFile() {
		// Flushes, then closes the writer and the stream. Both fields are set to null even if
		// closing throws, so the next write opens a fresh stream. Returns false if the flush or
		// the close failed.
		boolean result = true;
		if (writer != null) {
			result &= flushFile();
			try {
				writer.close();
				outputStream.close();
			} catch (Exception e) {
				AndroidLog.e(LOG_TAG, "Unable to close log file", e);
				result = false;
			}
			writer = null;
			outputStream = null;
		}
		return result;
	}

	/**
	 * Closes the simplified log file.
	 * 
	 * @return True if successful
	 */
	public synchronized static boolean closeSimplifiedFile() {
		// Same steps and result as closeFile, for the simplified writer.
		boolean result = true;
		if (simplifiedWriter != null) {
			result &= flushSimplifiedFile();
			try {
				simplifiedWriter.close();
				simplifiedOutputStream.close();
			} catch (Exception e) {
				AndroidLog.e(LOG_TAG, "Unable to close log file", e);
				result = false;
			}
			simplifiedWriter = null;
			simplifiedOutputStream = null;
			
		}
		return result;
	}

	/**
	 * Flushes the log file buffers.
	 * 
	 * @return True if successful
	 */
	public synchronized static boolean flushFile() {
		boolean result = true;
		// The flush happens only while LOGFILE is a destination. When it is not, closeFile depends
		// on writer.close to push out the buffered text.
		if (isDestination(LOGFILE) && writer != null) {
			try {
				writer.flush();
			} catch (Exception e) {
				AndroidLog.e(LOG_TAG, "Unable to flush log file", e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Flushes the simplified log file buffers.
	 * 
	 * @return True if successful
	 */
	public synchronized static boolean flushSimplifiedFile() {
		boolean result = true;
		if (isDestination(SIMPLIFIEDLOGFILE) && simplifiedWriter != null) {
			try {
				simplifiedWriter.flush();
			} catch (Exception e) {
				AndroidLog.e(LOG_TAG, "Unable to flush simplified log file", e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Closes both writers first so no stream stays open on a deleted file, then deletes up to
	 * seven files. The main log counts as not deleted when it is missing; the others count only if
	 * they exist. Example: if only the main log and System.log exist and both delete, the result
	 * is 2 deleted and true. If the main log is missing, it counts 1 not deleted and the result is
	 * false.
	 */
	public synchronized static boolean deleteFile(Context context) {
		closeFile();
		closeSimplifiedFile();

		boolean bOK = true;
		int nDeleted = 0;						// number of deleted files
		int nNotDeleted = 0;					// number of failed deletions

		File f1 = Factories.getIOFactory().newFile(getFilePath(context));
		if (!(f1.isFile() && f1.delete())) nNotDeleted++; 
		else nDeleted++;

		File f2 = Factories.getIOFactory().newFile(getBackupFilePath(context));
		if (f2.isFile()) {
			if (!f2.delete()) nNotDeleted++; else nDeleted++;
		}

		// System.log and the fatal message file go through a DefaultIOFactory, as in
		// getFileListRegular, while the other files use the configured factory.
		DefaultIOFactory iof = new DefaultIOFactory();
		File f3 = iof.newFile(getSystemFilePath(context));
		if (f3.isFile()) {
			if (!f3.delete()) nNotDeleted++; else nDeleted++;
		}

		File f4 = Factories.getIOFactory().newFile(getSimplifiedFilePath(context));
		if (f4.isFile()) {
			if (!f4.delete()) nNotDeleted++; else nDeleted++;
		}
		File f5 = Factories.getIOFactory().newFile(getBackupSimplifiedFilePath(context));
		if (f5.isFile()) {
			if (!f5.delete()) nNotDeleted++; else nDeleted++;
		}
		
		File f6 = iof.newFile(getFatalMessageFilePath(context));
		if (f6.isFile()) {
			if (!f6.delete()) nNotDeleted++; else nDeleted++;
		}
		
		File f7 = Factories.getIOFactory().newFile(getDescriptionFilePath(context));
		if (f7.isFile()) {
			if (!f7.delete()) nNotDeleted++; else nDeleted++;
		}

		if (nNotDeleted != 0) {
			AndroidLog.d(LOG_TAG, String.format("Log deleted (%d file(s)), not deleted %d file(s)", nDeleted, nNotDeleted));
			bOK = false;
		} else {
			AndroidLog.d(LOG_TAG, String.format("Log deleted (%d file(s))", nDeleted));
		}
		return bOK;
	}

	/**
	 * Returns bare names, not paths, of the files that exist: backup before current, so older text
	 * comes first, then the system, fatal and description files. The d call logs the list and so
	 * adds a line to the log file itself.
	 */
	public synchronized static List<String> getFileListRegular(Context context) {
		List<String> files = new ArrayList<String>(5);
		if (Factories.getIOFactory().newFile(getBackupFilePath(context)).isFile()) files.add(getBackupFileName());
		if (Factories.getIOFactory().newFile(getFilePath(context)).isFile()) files.add(getFileName());
		if (new DefaultIOFactory().newFile(getSystemFilePath(context)).isFile()) files.add(getSystemFileName());
		if (new DefaultIOFactory().newFile(getFatalMessageFilePath(context)).isFile()) files.add(getFatalMessageFileName());
		if (Factories.getIOFactory().newFile(getDescriptionFilePath(context)).isFile()) files.add(getDescriptionFileName());
		d(LOG_TAG, "getFileListRegular: " + TextUtils.join(", ", files.toArray(new String[files.size()])));
		return files;
	}

	/**
	 * Backup and current simplified logs plus the description; the system and fatal files are not
	 * included.
	 */
	public synchronized static List<String> getFileListSimplified(Context context) {
		List<String> files = new ArrayList<String>(3);
		if (Factories.getIOFactory().newFile(getBackupSimplifiedFilePath(context)).isFile()) files.add(getBackupSimplifiedFileName());
		if (Factories.getIOFactory().newFile(getSimplifiedFilePath(context)).isFile()) files.add(getSimplifiedFileName());
		if (Factories.getIOFactory().newFile(getDescriptionFilePath(context)).isFile()) files.add(getDescriptionFileName());
		d(LOG_TAG, "getFileListSimplified: " + TextUtils.join(", ", files.toArray(new String[files.size()])));
		return files;
	}

	public synchronized static void autoTrace(boolean enable) {
		optAutoTrace = enable;
	}

	/**
	 * Three lines joined by CRLF, with no line end after the last, because the file writers add
	 * one. The middle line starts with "# ", for example "# <app> v<version> release build <date>,
	 * running on <model> [<maker>], Android <release>, 1080x1920 480dpi, pid 1234".
	 */
	public static String getLogHeaderLines(Context context) {
		Point size = AndroidUtils.Screen.getScreenSize(context);

		String header1 =  String.format("%s v%s %s build %s, running on %s [%s], Android %s, %sx%s %sdpi, pid %d",
				Utils.Build.getApplicationName(context),
				Utils.Build.getFullVersion(context),
				Utils.Build.isDebug(context) ? "debug" : "release",
				Utils.Build.getBuildDate(context),
				android.os.Build.MODEL,
				android.os.Build.MANUFACTURER,
				android.os.Build.VERSION.RELEASE,
				size.x, size.y,
				AndroidUtils.Screen.getDensityDpi(context),
				android.os.Process.myPid()
				);

		String line = "";
		line += optHeaderLine + optFileEolStr;
		line += optHeaderPrefix + header1 + optFileEolStr;
		return line + optHeaderLine;
	}
/*****************************Mobile Diag Logs*************************************************************/
	/**
	 * Saves optional description to a file.
	 * 
	 * @param description
	 *            Text. Surrounding whitespace is trimmed; an empty text deletes the file.
	 * @return True if successful
	 */
	public static boolean saveDescription(Context context, String description) {
		// Surrounding whitespace is trimmed first, so text that is only whitespace deletes the
		// file. A null description throws NullPointerException at the trim.
		boolean result = true;
		description = description.trim();
		String path = getDescriptionFilePath(context);
		if (description.length() == 0) {
			result = deleteDescription(context);
		} else {
			result = Utils.saveTextFile(path, description);
		}
		return result;
	}

	/**
	 * Deletes optional description file.
	 * 
	 * @return True if successful
	 */
	public static boolean deleteDescription(Context context) {
		// Returns true when there is no file to delete.
		boolean result = true;
		String path = getDescriptionFilePath(context);
		if (Utils.fileExists(path)) {
			d(LOG_TAG, "Deleting file " + getDescriptionFileName());
			result = Utils.deleteFile(path);
		}
		return result;
	}

	/**
	 * Deletes fatal message file.
	 * 
	 * @return True if successful
	 */
	public static boolean deleteFatalMessage(Context context) {
		// Also true when the file does not exist.
		boolean result = true;
		File file = new DefaultIOFactory().newFile(getFatalMessageFilePath(context));
		if (file.isFile()) {
			d(LOG_TAG, "Deleting file " + getFatalMessageFileName());
			result = file.delete();
		}
		return result;
	}

	/**
	 * This method uses Java runtime to execute logcat while sys logs
	 * @param context
	 * @param lines: maximum number of lines to store in log or unlimited if 0
	 * @return True if successful
	 */
	public synchronized static boolean saveSystemLog(Context context, int lines) {
		// Deletes the old dump, then has logcat write straight to the file with -f. The -d flag
		// makes logcat dump and exit, so waitFor returns. A non-zero lines value adds "-t lines"
		// to keep only the newest entries, for example "-t 500". Only exit code 0 counts as
		// success; the file size is just logged.
		AndroidLog.d(LOG_TAG, "saveSystemLog() executing logcat");
		String outfile = getSystemFilePath(context);
		String cmd = "";
		Utils.deleteFile(outfile);

		cmd = "logcat -d -v threadtime -f " + outfile;
		if (lines != 0) cmd += " -t " + lines;

		try {
			Process process = Runtime.getRuntime().exec(cmd);
			if(process == null) {
				AndroidLog.e(LOG_TAG, "Unable to get System log - exec failed");
				return false;
			}
			//Check cmd executed successfully , then return true
			int ret = process.waitFor();
			if (ret == 0) {
				long filesize = 0;
				try {
					filesize = Factories.getIOFactory().newFile(outfile).length();
				} catch (Exception ignored) {
				}
				AndroidLog.d(LOG_TAG, "saveSystemLog() success, log size: " + filesize);
				return true;
			}
		} catch (Exception e) {
			AndroidLog.e(LOG_TAG, "Unable to get System log", e);
			return false;
		}
		AndroidLog.d(LOG_TAG, "saveSystemLog() failed");
		return false;
	}

	public synchronized static boolean saveSystemLog(Context context) {
		return saveSystemLog(context, 0);
	}

	/**
	 * This method uses Java runtime to execute logcat
	 *
	 * @return True if successful
	 */
	public synchronized static boolean saveSystemLog_old(Context context) {
		// Captures logcat's stdout line by line into a private app file, adding CRLF to each line.
		// All output is read before waitFor, so the child process cannot stall on a full pipe
		// while the parent waits.
		AndroidLog.d(LOG_TAG, "saveSystemLog_old() executing logcat");
		String filename = getSystemFileName();
		String filepath = getSystemFilePath(context);
		// Deleted by name because openFileOutput below also works by name in the app's files
		// directory.
		context.deleteFile(filename);

		try {
			Process process = Runtime.getRuntime().exec(optLogcatCommand);
			if (process == null) {
				AndroidLog.e(LOG_TAG, "Unable to get System log - exec failed");
				return false;
			}

			OutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			// A 64 KB read buffer cuts the number of reads on a large logcat dump.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 65536);
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.write(optFileEolStr);
			}
			writer.flush();
			writer.close();
			outputStream.close();
			//Check cmd executed successfully , then return true
			int ret = process.waitFor();
			if (ret == 0) {
				long filesize = 0;
				try {
					filesize = Factories.getIOFactory().newFile(filepath).length();
				} catch (Exception ignored) {
				}

				AndroidLog.d(LOG_TAG, "saveSystemLog_old() success, log size: " + filesize);

				return true;
			}
		} catch (Exception e) {
			AndroidLog.e(LOG_TAG, "Unable to get System log", e);
			return false;
		}
		AndroidLog.d(LOG_TAG, "saveSystemLog_old() failed");
		return false;
	}

	/**
	 * Returns null when the capture fails, while getSystemLogAsString returns "" in that case;
	 * callers must check for the right empty value.
	 */
	public synchronized static ArrayList<String> getSystemLogAsArray(Context context, int lines) {
		ArrayList<String> result = null;
		if (saveSystemLog(context, lines)) {
			result = Utils.loadTextFileToArray(getSystemFilePath(context));
		}
		return result;
	}

	public synchronized static ArrayList<String> getSystemLogAsArray(Context context) {
		return getSystemLogAsArray(context, 0);
	}

	public synchronized static String getSystemLogAsString(Context context, int lines) {
		String result = "";
		if (saveSystemLog(context, lines)) {
			result = Utils.loadTextFile(getSystemFilePath(context));
		}
		return result;
	}

	public synchronized static String getSystemLogAsString(Context context) {
		return getSystemLogAsString(context, 0);
	}

	/**
	 * Null when the fatal message file does not exist.
	 */
	public synchronized static ArrayList<String> getFatalMessageAsArray(Context context) {
		ArrayList<String> result = null;
		String path = getFatalMessageFilePath(context);
		if (new DefaultIOFactory().newFile(path).isFile()) {
			result = Utils.loadTextFileToArray(path);
		}
		return result;
	}

	public synchronized static String getFatalMessageAsString(Context context) {
		String result = null;
		String path = getFatalMessageFilePath(context);
		if (new DefaultIOFactory().newFile(path).isFile()) {
			result = Utils.loadTextFile(path);
		}
		return result;
	}

	/**
	 * Appends to the caller's list: a blank line, "FatalMessage.txt:", a blank line, then the
	 * file's lines. It leaves the list unchanged and returns false when the file is missing or
	 * empty.
	 */
	public synchronized static boolean appendFatalMessageToLines(Context context, ArrayList<String> lines) {
		boolean result = false;
		String path = getFatalMessageFilePath(context);
		if (new DefaultIOFactory().newFile(path).isFile()) {
			List<String> fatalMessage = Utils.loadTextFileToArray(path);
			if (fatalMessage != null && !fatalMessage.isEmpty()) {
				d(LOG_TAG, "Appending " + getFatalMessageFileName());
				lines.add("");
				lines.add(getFatalMessageFileName() + ":");
				lines.add("");
				lines.addAll(fatalMessage);
				result = true;
			}
		}
		return result;
	}
/*****************************Mobile Diag Logs*************************************************************/
	/**
	 * Low-level logging call. Sends message to the specified destinations.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public synchronized static int println(int priority, String tag, String msg) {
		// The core pipeline: enabled check, tag and trailing-newline normalisation, Android log,
		// memory list, unit-test echo, context check, then the formatted file, stdout and stderr
		// lines. Returns 1, or 0 if disabled, uninitialised or a synchronous file write failed. A
		// null tag or message throws here; the public wrappers replace null with "null" first.
		if (!isLoggingEnabled()) {
			return 0;
		}
		// A tag of "-" means no tag, which leaves an empty tag field.
		if (tag.length() != 0 && tag.equals("-")) {
			tag = "";
		}

		// Trim \n in generic Log
		final int sDelimiter = '\n';
		int len = msg.length();
		if (len > 0) {
			// Only one trailing newline is removed, so "a\n\n" becomes "a\n". Each destination
			// adds its own line end.
			if (msg.charAt(len - 1) == sDelimiter) {
				msg = msg.substring(0, len - 1);
			}
		}

		// The Android log is written before the context check, so it works even before initialize.
		if (isDestination(ANDROIDLOG)) {
			AndroidLog.println(priority, tag, msg, null);
		}

		if (retainLogsInMemory) {
			LogItem l = new LogItem();
			l.tag = tag;
			l.message = msg;
			logItems.add(l);
		}
		
		if(UnitTestConfig.isInUnitTests()) {
			// In Unit tests, we want to get messages in stdout
			System.out.println(tag + ": " + msg);
		}
		Context context = sAppContext;
		if(context == null) {
			AndroidLog.e(LOG_TAG, "println() Context not initialized!");
			return 0;
		}
		int n = 1; // 1: no error, 0: error occurs
		// Enters if any of the three bits is set, building the shared level, thread and tag fields
		// once for all of them.
		if (isDestination(LOGFILE | STDOUT | STDERR)) {
			StringBuilder sb = new StringBuilder(16); // level, thread name and tag fields
			// An unknown priority leaves the level text empty, but the separators are still added,
			// so the columns stay aligned.
			switch (priority) {
				case android.util.Log.VERBOSE:	sb.append("Verbose");	break;
				case android.util.Log.DEBUG:	sb.append("Debug");		break;
				case android.util.Log.INFO:		sb.append("Info");		break;
				case android.util.Log.WARN:		sb.append("Warn");		break;
				case android.util.Log.ERROR:	sb.append("Error");		break;
				case android.util.Log.ASSERT:	sb.append("Assert");	break;
				default:							break;
			}
			sb.append(optFieldSeparator);
			if (optWithThreadName) {
				String threadName = Thread.currentThread().getName();
				sb.append(threadName);
			}
			sb.append(optFieldSeparator);
			sb.append(tag);
			sb.append(optTagSuffix);
			sb.append(optFieldSeparator);

			// A file line looks like "<timestamp>\tDebug\tmain\tCall:\thello\t[app.Foo.bar:42]";
			// the timestamp format comes from Utils.getTimestamp.
			if (isDestination(LOGFILE)) {
				StringBuilder sb2 = new StringBuilder(sb.length()
						+ (optWithTimestamp ? 30 : 0) + (msg.length()));
				if (optWithTimestamp)
					sb2.append(Utils.getTimestamp());
				sb2.append(optFieldSeparator);
				sb2.append(sb);
				sb2.append(msg);
				// The header block, with a blank line before and after it, is queued ahead of the
				// first file line of the process. The flag is set even if those writes later fail
				// on the background thread.
				if (!isHeaderPrinted) {
					String header = getLogHeaderLines(context);
					// The &= keeps n at 0 once any write reports failure. Async posts always
					// report success.
					n &= appendLineToFileAsync(context, "", optFileAsync) ? 1 : 0;
					n &= appendLineToFileAsync(context, header, optFileAsync) ? 1 : 0;
					n &= appendLineToFileAsync(context, "", optFileAsync) ? 1 : 0;
					isHeaderPrinted = true;
				}
				n &= appendLineToFileAsync(context, sb2.toString(), optFileAsync) ? 1 : 0;
			}
			// Console lines have no timestamp and no header.
			if (isDestination(STDOUT)) System.out.println(sb + msg);
			if (isDestination(STDERR)) System.err.println(sb + msg);
		}
		return n;
	}

	/**
	 * Differs from println in several ways. It returns 0 unless SIMPLIFIEDLOGFILE is set, writes
	 * nothing to other destinations, uses short level codes and a bracketed tag without a thread
	 * name, writes synchronously, and does not trim a trailing newline. Example line:
	 * "<timestamp>\t[W]\t[Log]\tmessage".
	 */
	public synchronized static int printlnSimplified(int priority, String tag, String msg) {
		if (!isLoggingEnabled()) {
			return 0;
		}
		if (!isDestination(SIMPLIFIEDLOGFILE)) {
			return 0; // do not print anything if the simplified log is not a destination
		}

		if (tag.length() != 0 && tag.equals("-")) {
			tag = "";
		}
		Context context = sAppContext;
		if(context == null) {
			AndroidLog.e(LOG_TAG, "println() Context not initialized!");
			return 0;
		}
		int n = 1; // 1: no error, 0: error occurs

		StringBuilder sb = new StringBuilder(16);
		switch (priority) {
			case android.util.Log.VERBOSE:	sb.append("[V]");	break;
			case android.util.Log.DEBUG:	sb.append("[D]");	break;
			case android.util.Log.INFO:		sb.append("[I]");	break;
			case android.util.Log.WARN:		sb.append("[W]");	break;
			case android.util.Log.ERROR:	sb.append("[E]");	break;
			case android.util.Log.ASSERT:	sb.append("[A]");	break;
			default:							break;
		}
		sb.append(optFieldSeparator);
		sb.append('[').append(tag).append(']');
		sb.append(optFieldSeparator);

		StringBuilder sb2 = new StringBuilder(sb.length()
				+ (optWithTimestamp ? 30 : 0) + (msg.length()));

		if (optWithTimestamp) sb2.append(Utils.getTimestamp());
		sb2.append(optFieldSeparator);
		sb2.append(sb);
		sb2.append(msg);

		// Same header block as the main file, tracked by its own flag.
		if (!isSimplifiedHeaderPrinted) {
			String header = getLogHeaderLines(context);
			n &= appendLineToSimplifiedFile(context, "") ? 1 : 0;
			n &= appendLineToSimplifiedFile(context, header) ? 1 : 0;
			n &= appendLineToSimplifiedFile(context, "") ? 1 : 0;
			isSimplifiedHeaderPrinted = true;
		}
		n &= appendLineToSimplifiedFile(context, sb2.toString()) ? 1 : 0;
		return n;
	}

	/**
	 * Logs an error message followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int e(String tag, String msg) {
		// A null tag becomes "null" and an empty one becomes optDefaultTag. A null message becomes
		// "null". The caller location is appended to the message.
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}
		return println(ERROR, tag, (msg != null ? msg : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs an error message with optDefaultTag, followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int e(String message) {
		return println(ERROR, optDefaultTag, (message != null ? message : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs an error message followed by the caller location and the
	 * stack trace of the exception.
	 * 
	 * @return Sum of the results of the underlying println calls
	 */
	public static int e(String aTag, String aMessage, Throwable e) {
		// Returns the sum of the println results, 0 to 2. In debug mode the message and trace go
		// out as one entry, and a null throwable is tolerated through getExceptionStackStr.
		// Otherwise the trace is a second entry, and e must be non-null because printStackTrace is
		// called on it.
		if(aTag == null) {
			aTag = "null";
		} else if (aTag.isEmpty()) {
			aTag = optDefaultTag;
		}

		if(aMessage == null) {
			aMessage = "null";
		} else if (aMessage.isEmpty()) {
			aMessage = "Exception";
		}

		int n = 0;
		// ClientConfig.get().isDebugMode() decides whether the trace is joined to the message or
		// logged separately.
		if (ClientConfig.get().isDebugMode()) {
			final String fullMsg = aMessage + getCallerStackStr(0) + getExceptionStackStr(e);
			n += println(ERROR, aTag, fullMsg);
		} else {
			final String fullMsg = aMessage + getCallerStackStr(0);
			n += println(ERROR, aTag, fullMsg);
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw); // Makes conversion
			e.printStackTrace(pw);
			n += println(ERROR, aTag, sw.toString());
		}

		return n;
	}

	/**
	 * Logs a warning followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int w(String tag, String msg) {
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}
		return println(WARN, tag, (msg != null ? msg : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a warning with optDefaultTag, followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int w(String message) {
		return println(WARN, optDefaultTag, (message != null ? message : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a warning followed by the caller location and the stack trace
	 * of the exception.
	 * 
	 * @return Sum of the results of the underlying println calls
	 */
	public static int w(String aTag, String aMessage, Throwable e) {
		// Always two entries: the message with its location, then the printed stack trace. e must
		// be non-null. Returns 0 to 2.
		if(aTag == null) {
			aTag = "null";
		} else if (aTag.isEmpty()) {
			aTag = optDefaultTag;
		}

		if(aMessage == null) {
			aMessage = "null";
		} else if (aMessage.isEmpty()) {
			aMessage = "Exception";
		}

		int n = 0;
		final String fullMsg = aMessage + getCallerStackStr(0);
		n += println(WARN, aTag, fullMsg);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw); // Makes conversion
		e.printStackTrace(pw);
		n += println(WARN, aTag, sw.toString());

		return n;
	}

	/**
	 * Does nothing.
	 */
	public static void wInDebug(String tag, String message) {
	}

	/**
	 * Logs an informational message followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int i(String tag, String msg) {
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}
		return println(INFO, tag, (msg != null ? msg : "null") + getCallerStackStr(0));
	}

	/**
	 * Does nothing.
	 */
	public static void iInDebug(String tag, String msg) {
	}

	/**
	 * Logs an informational message with optDefaultTag, followed by the
	 * caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int i(String message) {
		return println(INFO, optDefaultTag, (message != null ? message : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs an informational message followed by the caller location and
	 * the stack trace of the exception.
	 * 
	 * @return Sum of the results of the underlying println calls
	 */
	public static int i(String aTag, String aMessage, Throwable e) {
		// Same normalisation and two-entry output as w with a throwable, at INFO level; e must be
		// non-null.
		if(aTag == null) {
			aTag = "null";
		} else if (aTag.isEmpty()) {
			aTag = optDefaultTag;
		}

		if(aMessage == null) {
			aMessage = "null";
		} else if (aMessage.isEmpty()) {
			aMessage = "Exception";
		}

		int n = 0;
		final String fullMsg = aMessage + getCallerStackStr(0);
		n += println(INFO, aTag, fullMsg);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw); // Makes conversion
		e.printStackTrace(pw);
		n += println(INFO, aTag, sw.toString());

		return n;
	}

	/**
	 * Logs a debug message followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int d(String tag, String msg) {
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}
		return println(DEBUG, tag, (msg != null ? msg : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a debug message with optDefaultTag, followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int d(String message) {
		return println(DEBUG, optDefaultTag, (message != null ? message : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a debug message followed by the caller location and the stack
	 * trace of the exception.
	 * 
	 * @return Sum of the results of the underlying println calls
	 */
	public static int d(String aTag, String aMessage, Throwable e) {
		// Same two-entry output at DEBUG level; e must be non-null.
		if(aTag == null) {
			aTag = "null";
		} else if (aTag.isEmpty()) {
			aTag = optDefaultTag;
		}

		if(aMessage == null) {
			aMessage = "null";
		} else if (aMessage.isEmpty()) {
			aMessage = "Exception";
		}

		int n = 0;
		final String fullMsg = aMessage + getCallerStackStr(0);
		n += println(DEBUG, aTag, fullMsg);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw); // Makes conversion
		e.printStackTrace(pw);
		n += println(DEBUG, aTag, sw.toString());

		return n;
	}

	/**
	 * Logs a debug message followed by the caller location, skipping
	 * skipLevels stack levels.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int d(String tag, String msg, int skipLevels) {
		// skipLevels is added to the frame offset in getCallerStackStr; pass 1 for each extra
		// wrapper between the code to report and this call.
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}

		return println(DEBUG, tag, (msg != null ? msg : "null") + getCallerStackStr(skipLevels));
	}

	/**
	 * Does nothing.
	 * 
	 * @return Always 0
	 */
	public static int inDebug(String tag, String message) {
		return 0;
	}

	/**
	 * Logs a verbose message followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int v(String tag, String msg) {
		if(tag == null) {
			tag = "null";
		} else if (tag.isEmpty()) {
			tag = optDefaultTag;
		}
		return println(VERBOSE, tag, (msg != null ? msg : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a verbose message with optDefaultTag, followed by the caller location.
	 * 
	 * @return 1 if successful, 0 otherwise
	 */
	public static int v(String message) {
		return println(VERBOSE, optDefaultTag, (message != null ? message : "null") + getCallerStackStr(0));
	}

	/**
	 * Logs a verbose message followed by the caller location and the stack
	 * trace of the exception.
	 * 
	 * @return Sum of the results of the underlying println calls
	 */
	public static int v(String aTag, String aMessage, Throwable e) {
		// Same two-entry output at VERBOSE level; e must be non-null.
		if(aTag == null) {
			aTag = "null";
		} else if (aTag.isEmpty()) {
			aTag = optDefaultTag;
		}

		if(aMessage == null) {
			aMessage = "null";
		} else if (aMessage.isEmpty()) {
			aMessage = "Exception";
		}

		int n = 0;
		final String fullMsg = aMessage + getCallerStackStr(0);
		n += println(VERBOSE, aTag, fullMsg);
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw); // Makes conversion
		e.printStackTrace(pw);
		n += println(VERBOSE, aTag, sw.toString());

		return n;
	}

	/**
	 * Use this to quickly see if the JVM is alive. Logs a message with optDefaultTag and debug level
	 * 
	 * Log contains: timestamp, element tag, "Alive"
	 * 
	 * Trace tag: class and method, colon separated
	 */
	public static void alive() {
		println(DEBUG, optDefaultTag, "Alive" + getCallerStackStr(0));
	}

	/**
	 * Use this to quickly see if the JVM is alive. Logs a message with a given tag and debug level
	 * 
	 * Log contains: timestamp, element tag, "Alive"
	 * 
	 * Trace tag: class and method, colon separated
	 */
	public static void alive(String tag) {
		// The tag is passed through without null or empty handling, so a null tag throws
		// NullPointerException inside println.
		println(DEBUG, tag, "Alive" + getCallerStackStr(0));
	}

	public static void trace(String aTag) {
		trace(aTag, null);
	}

	/**
	 * Frame 0 of the Throwable's stack is this method and is skipped. When called through
	 * trace(aTag), frame 1 is that overload. Each frame goes on its own line in one debug entry,
	 * and Log.d adds its own location suffix as well. Without a prefix the header is "Method
	 * stacktrace: "; with one it is "Method stacktrace [x]:".
	 */
	public static void trace(String aTag, String aPrefixText) {
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		StringBuilder builder = new StringBuilder();
		if (TextUtils.isEmpty(aPrefixText)) {
			builder.append("Method stacktrace: ");
		} else {
			builder.append("Method stacktrace ["+aPrefixText+"]:");
		}
		for (int i = 1; i < stackElements.length; i++) {
			builder.append("\n");
			StackTraceElement frame = stackElements[i];

			builder.append(frame.toString());
		}
		Log.d(aTag, builder.toString());
	}

	/**
	 * Logs an error and reports it as a non-fatal issue.
	 * 
	 * @param aTag
	 *            tag
	 * @param aMessage
	 *            text or null
	 */
	public static void fail(String aTag, String aMessage) {
		// Catches every Throwable, so reporting a failure never throws to the caller. A null
		// message is logged and reported as "null" text through the concatenation. A null tag
		// throws in println, which the catch swallows, and the non-fatal report is then skipped.
		try {
			println(ERROR, aTag, aMessage + getCallerStackStr(0));
			BriaGraph.INSTANCE.getCrashlytics().logNonFatalIssue(aTag, aMessage);
		} catch (Throwable t) {
		}
	}

	/**
	 * Logs an error with the exception stack trace and reports the
	 * exception as non-fatal.
	 * 
	 * @param aTag
	 *            tag
	 * @param aMessage
	 *            text or null
	 */
	public static void fail(String aTag, String aMessage, Throwable e) {
		// Order: message, printed trace, context info, then the non-fatal exception report. A null
		// e throws at printStackTrace after the first entry, and the catch skips everything after
		// that point.
		try {
			println(ERROR, aTag, aMessage + getCallerStackStr(0));
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw); // Makes conversion
			e.printStackTrace(pw);
			println(ERROR, aTag, sw.toString());
			BriaGraph.INSTANCE.getCrashlytics().logContextInfo(aTag, aMessage);
			BriaGraph.INSTANCE.getCrashlytics().logNonFatalException(e);
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Only on a false value; the message is prefixed with "Assertion failed: " and handed to fail.
	 */
	public static void assertTrue(boolean aValue, String aTag, String aMessage) {
		if (!aValue) fail(aTag, "Assertion failed: " + aMessage);
	}
	
	public static void assertTrue(boolean aValue, String aTag, String aMessage, Throwable e) {
		if (!aValue) fail(aTag, "Assertion failed: " + aMessage, e);
	}
	
	/**
	 * Inverts the value and defers to assertTrue, so the failure text is the same.
	 */
	public static void assertFalse(boolean aValue, String aTag, String aMessage) {
		assertTrue(!aValue, aTag, aMessage);
	}
	
	public static void assertFalse(boolean aValue, String aTag, String aMessage, Throwable e) {
		assertTrue(!aValue, aTag, aMessage, e);
	}
	
	/**
	 * Passes when the reference is null; otherwise it reports through fail.
	 */
	public static void assertNull(Object aRef, String aTag, String aMessage) {
		assertTrue(aRef==null, aTag, aMessage);
	}
	
	public static void assertNull(Object aRef, String aTag, String aMessage, Throwable e) {
		assertTrue(aRef==null, aTag, aMessage, e);
	}
	
	/**
	 * Passes when the reference is non-null.
	 */
	public static void assertNotNull(Object aRef, String aTag, String aMessage) {
		assertTrue(aRef!=null, aTag, aMessage);
	}
	
	public static void assertNotNull(Object aRef, String aTag, String aMessage, Throwable e) {
		assertTrue(aRef!=null, aTag, aMessage, e);
	}
	
	/**
	 * Log multiple messages
	 * @return Number of successfully logged messages
	 */
	public static int d(String tag, String[] msg) {
		// Returns how many elements were logged. A null array throws. Each element is a separate
		// entry whose location suffix points at this method, not at the original caller, because
		// d(tag,str) reports its immediate caller.
		int n = 0;
		for (String str : msg) {
			n += d(tag, str);
		}
		return n;
	}

	/**
	 * Log multiple messages
	 * @return Number of successfully logged messages
	 */
	public static int d(String[] msg) {
		return d(optDefaultTag, msg);
	}

	/**
	 * Maps native levels 0 and 1 to ERROR, 2 to WARN, 3 to INFO and 4 to DEBUG; any other value
	 * stays VERBOSE. Carriage returns are removed, runs of newlines are collapsed and one trailing
	 * newline is dropped: "a\r\n\r\nb\n" becomes "a\nb". A null tag becomes NATIVE_LOG_TAG for the
	 * main log, while the simplified file always uses the tag "Log".
	 */
	public static void logNative(int aLevel, String aTag, String aMessage) {
		if(aMessage == null) {
			aMessage = "null";
		}

		int logLevel = android.util.Log.VERBOSE;
		switch(aLevel) {
			case 0: {
				logLevel = android.util.Log.ERROR;
			} break;
			case 1: {
				logLevel = android.util.Log.ERROR;
			} break;
			case 2: {
				logLevel = android.util.Log.WARN;
			} break;
			case 3: {
				logLevel = android.util.Log.INFO;
			} break;
			case 4: {
				logLevel = android.util.Log.DEBUG;
			} break;
		}
		if(aMessage.contains("\r")) {
			aMessage = aMessage.replace("\r", "");
		}
		// A loop is needed because one replace pass leaves pairs behind: "\n\n\n" becomes "\n\n"
		// after the first pass and "\n" after the second.
		while (aMessage.contains("\n\n")) {
			aMessage = aMessage.replace("\n\n", "\n");
		}
		// Remove latest newline - will be added at file serialization level
		if (aMessage.endsWith("\n")) {
			aMessage = aMessage.substring(0, aMessage.length()-1);
		}
		println(logLevel, aTag == null ? NATIVE_LOG_TAG : aTag, aMessage);
		// Only messages that SimplifiedLogFilter.filterPasses accepts are copied to the simplified
		// file, with a newline added back.
		if (isDestination(SIMPLIFIEDLOGFILE) && SimplifiedLogFilter.filterPasses(aMessage)) {
			printlnSimplified(logLevel, "Log", aMessage + "\n");
		}
	}

	/**
	 * Log system information
	 */
	public synchronized static void sysInfo(Context context) {

		// Each line goes out through dd at DEBUG with the default tag, so every location suffix
		// names sysInfo. Used heap is total minus free.
		dd("*** System information dump start ***");
		dd("Operating system:   " + System.getProperty("os.name") + " " +
				System.getProperty("os.arch") + " " +
				System.getProperty("os.version"));
		dd("Firmware version:   " + android.os.Build.VERSION.RELEASE);
		dd("Device model:       " + android.os.Build.MODEL);
		dd("Java JRE version:   " + System.getProperty("java.version") + " " +
				System.getProperty("java.vendor"));
		dd("Java VM version:    " + System.getProperty("java.vm.version") + " " +
				System.getProperty("java.vm.name"));
		dd("Java main class:    " + Utils.getMainClassName());
		dd("Java class path:    " + System.getProperty("java.class.path"));
		dd("Java library path:  " + System.getProperty("java.library.path"));
		dd("Java home path:     " + System.getProperty("java.home"));
		dd("User name:          " + System.getProperty("user.name"));
		dd("User home path:     " + System.getProperty("user.home"));
		dd("Environment path:   " + System.getenv("PATH"));
		dd("Current directory:  " + System.getProperty("user.dir"));

		dd("Data storage total: " + getFormattedNum(Utils.System.getDataStorageTotal())    + " bytes");
		dd("Data storage used:  " + getFormattedNum(Utils.System.getDataStorageUsed())     + " bytes");
		dd("Data storage free:  " + getFormattedNum(Utils.System.getDataStorageFree())     + " bytes");
		dd("Ext. storage total: " + getFormattedNum(Utils.System.getExternalStorageTotal())+ " bytes");
		dd("Ext. storage used:  " + getFormattedNum(Utils.System.getExternalStorageUsed())	+ " bytes");
		dd("Ext. storage free:  " + getFormattedNum(Utils.System.getExternalStorageFree())	+ " bytes");

		dd("Java RT heap size:  " + getFormattedNum(Runtime.getRuntime().totalMemory()) + " bytes");
		dd("Java RT used heap:  " + getFormattedNum(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + " bytes");
		dd("Java RT free heap:  " + getFormattedNum(Runtime.getRuntime().freeMemory()) + " bytes");
		dd("Java RT max heap:   " + getFormattedNum(Runtime.getRuntime().maxMemory()) + " bytes");

		dd("Active threads:     " + Thread.activeCount());
		// The measured precision is multiplied by 1e6 to give the microseconds the label shows.
		dd("Timer precision:    " + String.format("%.1f microseconds (measured)", 1e6 * (Utils.getTimerPrecision())));
		dd("*** System information dump end ***");
	}

	private static synchronized String getFormattedNum(long number){
		return NUMBER_FORMAT.format(number);
	}

	/**
	 * Log configuration information
	 */
	public synchronized static void cfgInfo(Context context) {
		// Reports the formatting options and flags as Yes or No.
		dd("*** Log configuration dump start ***");
		dd("Destination:        " + getDestinationStr());
		dd("Log file path:      " + getFilePath(context));
		dd("Timestamp field:    " + (optWithTimestamp ? "Yes" : "No"));
		dd("Priority field:     " + (optWithPriority ? "Yes" : "No"));
		dd("Priority extended:  " + (optPriorityExtend ? "Yes" : "No"));
		dd("Thread name field:  " + (optWithThreadName ? "Yes" : "No"));
		dd("Multiline indent:   " + (optMultilineIndent ? "Yes" : "No"));
		dd("Auto-trace field:   " + (optAutoTrace ? "Yes" : "No"));
		dd("File flush:         " + (optFileFlush ? "Yes" : "No"));
		dd("File close:         " + (optFileClose ? "Yes" : "No"));
		dd("*** Log configuration dump end ***");
	}

	/**
	 * Logs five messages per loop until the time limit passes, then divides the count by the real
	 * elapsed time, which slightly overshoots the limit. Example: 12,000 messages in 0.502 s gives
	 * 23,904 per second.
	 */
	private static int runBenchmark(boolean aUseNativeApi, double aTimeLimit) {
		int aItemCount = 0;
		double start = Utils.getTimer();
		double finish = start + aTimeLimit;
		if(aUseNativeApi) {
			while(Utils.getTimer() < finish) {
				android.util.Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0001");
				android.util.Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0002");
				android.util.Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0003");
				android.util.Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0004");
				android.util.Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0005");
				aItemCount += 5;
			}
		} else {
			while(Utils.getTimer() < finish) {
				Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0001");
				Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0002");
				Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0003");
				Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0004");
				Log.d("BriaTest", "Test Message ABCDEFGHIJKLMNOPQRSTUVWXYZ 0005");
				aItemCount += 5;
			}
		}
		return (int)Math.round(aItemCount / (Utils.getTimer() - start));
	}

	/**
	 * Runs five rounds, each a 500 ms sleep followed by 500 ms of logging. benchmarkFileUsed reads
	 * the mask before setDestination, so whether the log is redirected to "BriaBenchmark.log"
	 * depends on the previous mask, not on aDestination. The results are logged after the name and
	 * mask are restored, so they go to the regular destinations.
	 */
	public synchronized static String benchmarkCase(Context context, String aLabel, int aDestination) {
		int aCount = 5;
		int aTimeLimit = 500;
		final int eventsPerSec[] = new int[aCount];

		dd("*** Benchmark start [" + aLabel + "] ***");
		final int oldDestination = getDestination();
		final String oldLogFileName = getFileName();
		final boolean benchmarkFileUsed = isDestination(LOGFILE);

		if(benchmarkFileUsed) {
			setFileName("BriaBenchmark.log");
		}
		setDestination(aDestination);
		final boolean useNativeApi = isDestination(TEST_NATIVELOG);

		double sum = 0;
		double average;
		for(int i=0; i<aCount; i++) {
			if(useNativeApi) {
				android.util.Log.d("BriaTest", "Test #" + (i+1) + "[" + aLabel + "]");
			} else {
				Log.d("BriaTest", "Test #" + (i+1) + "[" + aLabel + "]");
			}
			Utils.sleep(aTimeLimit);
			// aTimeLimit is in milliseconds; dividing by 1000f gives the 0.5 seconds runBenchmark
			// expects.
			eventsPerSec[i] = runBenchmark(useNativeApi, aTimeLimit/1000f);
			sum = sum + eventsPerSec[i];
		}
		// Rounded mean of the five rounds; a total of 100,000 gives 20,000.
		average = (int)Math.round(sum / aCount);

		if(benchmarkFileUsed) {
			// Dropping queued writes stops them from running after the name is restored, when
			// appendLineToFile would put benchmark lines into the regular log.
			sFileWriteHandler.removeCallbacksAndMessages(null);
			closeFile();
			Factories.getIOFactory().newFile(getFilePath(context)).delete();
			Factories.getIOFactory().newFile(getBackupFilePath(context)).delete();
			setFileName(oldLogFileName);
		}
		setDestination(oldDestination);

		for(int i=0; i<aCount; i++) {
			dd(String.format("Test #%d: %d events/second [%s]", i+1, eventsPerSec[i], aLabel));
		}
		final String message = String.format("Average: %d events/second [%s]", (int)average, aLabel);
		dd(message);
		dd("*** Benchmark end [" + aLabel + "] ***");
		return message;
	}

	/**
	 * Saves the three options, runs seven cases from plain android.util.Log up to a file closed
	 * after every line, then restores the options. Each case logs its own result; the list logs
	 * them again together.
	 */
	public synchronized static void benchmarkSuite(Context context) {
		ArrayList<String> results = new ArrayList<>(7);

		// Save settings
		boolean oldFileFlush = Log.optFileFlush;
		boolean oldFileClose = Log.optFileClose;
		boolean oldAutoTrace = Log.optAutoTrace;

		// Set default options
		Log.optFileFlush = false;
		Log.optFileClose = false;
		Log.optAutoTrace = false;

		// Base case: Android log
		results.add(benchmarkCase(context, "NativeLog", TEST_NATIVELOG));

		results.add(benchmarkCase(context, "BriaLogClass NoLogFile NoTrace", ANDROIDLOG));

		Log.optAutoTrace = true;
		results.add(benchmarkCase(context, "BriaLogClass NoLogFile Trace", ANDROIDLOG));

		Log.optAutoTrace = false;
		results.add(benchmarkCase(context, "BriaLogClass LogFile NoTrace NoFlush NoClose", ANDROIDLOG | LOGFILE));

		Log.optAutoTrace = true;
		results.add(benchmarkCase(context, "BriaLogClass LogFile Trace NoFlush NoClose", ANDROIDLOG | LOGFILE));

		// Test Android log + logfile with flush after each append
		Log.optFileFlush = true;
		results.add(benchmarkCase(context, "BriaLogClass LogFile Trace Flush NoClose", ANDROIDLOG | LOGFILE));

		// Test Android log + logfile with open/flush/close after each append
		Log.optFileFlush = false;
		Log.optFileClose = true;
		results.add(benchmarkCase(context, "BriaLogClass LogFile Trace NoFlush Close", ANDROIDLOG | LOGFILE));

		for(String message : results) dd(message);

		// Restore settings
		Log.optFileFlush = oldFileFlush;
		Log.optFileClose = oldFileClose;
		Log.optAutoTrace = oldAutoTrace;
	}
	
	/**
	 * Empties the shared list that getLogItems callers also hold.
	 */
	public static void clearLogItems() {
		logItems.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later additions and any clearLogItems.
	 */
	public static List<LogItem> getLogItems() {
		return logItems;
	}
	/**
	 * Holds the tag after "-" normalisation and the message after the trailing-newline trim,
	 * without priority or timestamp.
	 */
	public static class LogItem {
		public String tag;
		public String message;
	}
}
