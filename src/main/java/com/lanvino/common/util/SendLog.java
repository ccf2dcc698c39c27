/*
 * Builds zip archives of the app's log files on a background thread and uploads them through a
 * chain of asynchronous HTTP requests, reporting the outcome to an ISendLogObserver. sendLog
 * starts run on a new thread. run posts a result message to a handler bound to the main looper,
 * which either starts the directory check or goes straight to the simplified upload. Each HTTP
 * operation reports back to onHttpOperationSucceeded or onHttpOperationFailed, which pick the next
 * step by comparing the operation with the stored fields. The volatile cancel flag, the token and
 * mRegularLogSent are shared across these steps. setObserver, and setParams4SimplifiedLog when
 * simplified sending is wanted, belong before sendLog.
 */
package com.lanvino.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.license.EBaseLicenseType;
import com.lanvino.common.controller.license.LicenseUtil;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.mdm.gd.GoodFileUtils;
import com.lanvino.common.mdm.nomdm.DefaultIOFactory;
import com.lanvino.common.util.http.EHttpOperationType;
import com.lanvino.common.util.http.sendlog.HttpOperation;
import com.lanvino.common.util.http.sendlog.IHttpOperationObserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("deprecation")
public class SendLog implements IHttpOperationObserver, Runnable {

    private static final String LOG_TAG = "SendLog"; 
    
    private static final String FILE_EXT = ".zip";
    /**
     * Both archives are written with openFileOutput into app-private storage under these names.
     * sendLogToServer, sendSimplifiedLogToServer and the delete methods rebuild the same paths
     * from Utils.getFilesDirectory, so a rename must stay consistent across all of them.
     */
    private static final String ARCHIVE_FILENAME_REGULAR = "Bria-temp" + FILE_EXT;  
    private static final String ARCHIVE_FILENAME_SIMPLIFIED = "Bria-temp-simplified" + FILE_EXT;     
    
    private static final String SERVER_URL = "https://logs.vendor.example/androidlogs";
    /**
     * The 64 KiB buffer is for app log files; the 256 KiB one is used only for the screen
     * recording read by addExternalFileToArchive.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int BUFFER_SIZE_LARGE = 256 * 1024;    
    /**
     * Message codes sent from run to SendLogHandler. The handler does nothing for the canceled
     * code because cancel has already told the observer.
     */
    private static final int MSG_ARCHIVE_CREATED = 1;
    private static final int MSG_ARCHIVE_FAILED = 2;
    private static final int MSG_ARCHIVE_CANCELED = 3;
    
    /**
     * Used as both connect and read timeout for the two upload requests only, not for the
     * directory check or creation requests.
     */
    private static final int SENDLOG_TIMEOUT = 15 * 1000; // milliseconds
    
    /**
     * Held weakly so a pending upload does not keep the context alive. Every use dereferences
     * get() directly, so the context has to stay alive until the observer is told the outcome.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Each field holds the most recent request of its kind. The HTTP callbacks identify which step
     * finished by reference equality against these fields, and cancel uses them to abort whatever
     * is in flight.
     */
    HttpOperation mCheckLogDirOperation;
    HttpOperation mCreateLogDirOperation1;
    HttpOperation mCreateLogDirOperation2;
    HttpOperation mSendLogOperation;
    HttpOperation mSendSimplifiedLogOperation;
    /**
     * Set by sendLogToServer, or by sendSimplifiedLogToServer if still null. It is passed to each
     * upload as user data so the success callbacks can report it.
     */
    private String token;   // identifies the particular log that has just been sent

    private Thread mCreateArchiveThread; 
    /**
     * Written by cancel on the calling thread and polled by the archive thread between buffer
     * writes. Nothing in the class clears it again, so a canceled instance keeps refusing to add
     * files.
     */
    private volatile boolean mCancelOperation;
    
    /**
     * After construction this can only be switched off, by setParams4SimplifiedLog when a
     * parameter is empty.
     */
    private boolean  mSendSimplified;
    private String serverURL_4Simplified = null;
    private String domain_4Simplified = null;
    private String user_4Simplified = null;
    private String postUser_4Simplified = null;
    private String postPass_4Simplified = null;
    /**
     * True only if simplified sending was also requested at construction. In that mode the regular
     * upload is skipped and just the system log goes to the simplified server.
     */
    private boolean  mSendToCustomerServer;
    private boolean mSendScreenRecording;
    
    private ISendLogObserver mObserver;

    private boolean  mRegularLogSent; // A flag to show if regular log has successfully been sent. It is needed if attaching simplified log fails.

    private String mStrUsername;
    private String mStrSipDomain;
    private String httpUserAgent;

    // using Handler for synchronizing communication between threads
    private Handler mHandler = new SendLogHandler(this);
    
    /**
     * Stores the account details used in the server paths and file name. Example: sendSimplified
     * false with sendToCustomerServer true leaves mSendToCustomerServer false, so the regular
     * upload path runs.
     */
    public SendLog(Context context, String username, String domain, String userAgent, boolean sendSimplified, boolean sendToCustomerServer, boolean sendScreenRecording) {
        mContextRef = new WeakReference<Context>(context);
        mStrUsername = username;
        mStrSipDomain = domain;
        this.httpUserAgent = userAgent;
        
        mSendSimplified = sendSimplified;
        mSendToCustomerServer = sendToCustomerServer && sendSimplified;
        mSendScreenRecording = sendScreenRecording;
    }
    
    public void setObserver(ISendLogObserver observer) {
        mObserver = observer;
    }
    
    /**
     * Sets the parameters needed to send the simplified log.
     * @param serverURL - URL of the domain logging server
     * @param domain - account domain is used if empty
     * @param user - username
     * @param postUser - username needed to send the log
     * @param postPass - password for username needed to send the log
     */
    public void setParams4SimplifiedLog(String serverURL, String domain, String user, String postUser, String postPass) {
        serverURL_4Simplified = serverURL;
        domain_4Simplified = domain;
        user_4Simplified = user;
        postUser_4Simplified = postUser;
        postPass_4Simplified = postPass;
        
        // An empty domain falls back to the account domain passed to the constructor, so the
        // readiness check below sees that value instead.
        if (TextUtils.isEmpty(domain_4Simplified)) {
            Log.d(LOG_TAG, "setParams4SimplifiedLog() Domain is null, using primary account domain instead: " + mStrSipDomain);
            domain_4Simplified = mStrSipDomain;
        }

        // Readiness is checked only when simplified sending is on, and a failed check turns it
        // off. Call this before sendLog, since run reads mSendSimplified when deciding whether to
        // build the second archive.
        if(mSendSimplified) {
            mSendSimplified = simplifiedLogParametersReady();
        }
    }

    /**
     * Builds the server directory path from the application name, with spaces turned into
     * underscores, and the account domain. For example, name "My App" and domain "example.com"
     * give "My_App/example.com"; an empty domain gives "My_App/_unknown".
     */
    private String getLogPath() {
        StringBuilder path = new StringBuilder(Utils.Build.getApplicationName(mContextRef.get()).replace(' ', '_'));
        path.append('/');
        path.append((mStrSipDomain.length() > 0) ? mStrSipDomain : "_unknown");
        return path.toString();
    }
    
    /**
     * Builds the uploaded file name from user, optional device id, token and .zip, joined by
     * underscores. For example, user "u1", device "D9" and token T give "u1_D9_T.zip". If the
     * device id lookup throws or returns null, that part and its underscore are left out; an empty
     * username becomes "_unknown".
     */
    private String getLogName(String token) {
        // Only an initial capacity for the builder; it shadows the class-wide buffer size inside
        // this method.
        final int BUFFER_SIZE = 100;
        StringBuilder logName = new StringBuilder(BUFFER_SIZE);
        
        String device_id = null;
        try{
            device_id = Utils.System.getDeviceId(mContextRef.get());
            
        }catch(Exception e){
            Log.w(LOG_TAG, "Error: Device ID could not have been acquired.", e);
        }
        
        logName.append((mStrUsername.length() > 0) ? mStrUsername : "_unknown");
        
        logName.append('_');
        
        if(device_id != null){
            logName.append(String.valueOf(device_id));
        
            logName.append('_');
        }
        
        logName.append(token);
        logName.append(FILE_EXT);
        logName.trimToSize();
        return logName.toString();
    }
    
    /**
     * Create log archive and attempt to send it to the server.
     * @return true if successfully started, false if no observer is set
     */
    public boolean sendLog() {
        Log.d(LOG_TAG, "sendLog()");
        // sanity checks
        if (mObserver == null) {
        	// Without an observer nothing could report the outcome, so no thread is started.
        	return false;
        }
        
        // Each call starts a separate thread running this object's run method.
        mCreateArchiveThread = new Thread(this);
        mCreateArchiveThread.setName("CreateArchiveThread");

        // create archive with all necessary log files 
        // Use a background thread to avoid slowing down UI thread.
        mCreateArchiveThread.start();
        return true;
    }
    
    /**
     * Aborts all HTTP operations used in this class and log archive creation.
     * @return always true
     */
    public boolean cancel() {
        Log.d(LOG_TAG, "cancel()");
        
        // Only a running archive thread is flagged. It stops at its next check of the flag, and
        // dropping the reference here does not wait for it.
        if (mCreateArchiveThread != null && mCreateArchiveThread.isAlive()) {
            mCancelOperation = true;
            mCreateArchiveThread = null;
        }

        // Every non-null request field is canceled and both archives are deleted each time.
        // Deleting twice is harmless, since the delete methods first check that the file exists.
        if (mCheckLogDirOperation != null) {
            mCheckLogDirOperation.cancel();
            deleteArchive();
        }
        if (mCreateLogDirOperation1 != null) {
            mCreateLogDirOperation1.cancel();
            deleteArchive();
        }
        if (mCreateLogDirOperation2 != null) {
            mCreateLogDirOperation2.cancel();
            deleteArchive();
        }
        if (mSendLogOperation != null) {
            mSendLogOperation.cancel();
            deleteArchive();
        }
        if(mSendSimplifiedLogOperation != null) {
            mSendSimplifiedLogOperation.cancel();
            deleteArchive();
        }
        
        // The observer hears of the cancel here, which is why the later canceled message from the
        // archive thread is ignored.
        if (mObserver != null) {
            mObserver.onSendLogCanceled();
        }
        
        return true;
    }
    
    /**
     * Opens the archive in the app's private files directory in MODE_PRIVATE, which replaces an
     * older archive of the same name; output is buffered by 64 KiB.
     */
    private ZipOutputStream createArchive(String fileName) throws FileNotFoundException {
        Log.d(LOG_TAG, "createArchive(), fileName = " + fileName);
        final FileOutputStream fileOutStream = mContextRef.get().openFileOutput(fileName, Context.MODE_PRIVATE);
        return new ZipOutputStream(new BufferedOutputStream(fileOutStream, BUFFER_SIZE));
    }

    /**
     * Copies one log file into the archive under zipEntry. With a null zipEntry no new entry is
     * started, so the bytes are appended to whichever entry is still open. Returns false only when
     * the cancel flag is seen, before or during copying; read and write errors are thrown to run.
     */
    private boolean addFileToArchive(ZipOutputStream zipOutputStream, String filePath, String zipEntry) throws FileNotFoundException, IOException {
        Log.d(LOG_TAG, "addFilesToArchive(), filePath = " + filePath);
        boolean result = false;
        
        if (mCancelOperation) {
            return false;
        }
        
        // Good Dynamics keeps the log file encrypted, so a decrypted copy is stored separately
        if(Utils.Build.isGoodDynamicsBuild(mContextRef.get())) {
            if( filePath.equals(Log.getFileName())) {
                File gdLogFile = Factories.getIOFactory().newFile(Log.getFilePath(mContextRef.get()));
                String decryptedLogFilePath = Log.getDirectory(mContextRef.get()) + File.separatorChar + Log.getFileName();
                GoodFileUtils.decryptGoodFile(mContextRef.get(), gdLogFile, decryptedLogFilePath);
            }
        }
        FileInputStream fileInputStream = new DefaultIOFactory().openInputStream(mContextRef.get(), filePath);
        BufferedInputStream bufInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
        
        if (null != zipEntry) {
            ZipEntry entry = new ZipEntry(zipEntry);
            zipOutputStream.putNextEntry(entry);
        }
        
        int bytes_read;
        byte buffer[] = new byte[BUFFER_SIZE];

        // read the input file in loop and store it in zip archive
        while ((bytes_read = bufInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
            // Checked once per buffer, so a cancel stops the copy within one 64 KiB chunk, leaving
            // a partial entry.
            if (mCancelOperation) {
                break;
            }
            zipOutputStream.write(buffer, 0, bytes_read);
        }
        bufInputStream.close();
        result = !mCancelOperation;  // file has been successfully added to archive so return true
        
        return result;
    }
    
    /**
     * Uses the file path itself as the entry name.
     */
    private boolean addFileToArchive(ZipOutputStream zipOutputStream, String filePath) throws FileNotFoundException, IOException {
        return addFileToArchive(zipOutputStream, filePath, filePath);
    }
    
    /**
     * Same copy loop as addFileToArchive, but it opens filePath directly as a path, without the IO
     * factory or the decryption step, and with the 256 KiB buffer.
     */
    private boolean addExternalFileToArchive(ZipOutputStream zipOutputStream, String filePath, String zipEntry) throws FileNotFoundException, IOException {
        Log.d(LOG_TAG, "addExternalFileToArchive(), filePath = " + filePath);
        boolean result = false;
        
        if (mCancelOperation) {
            return false;
        }
        
        FileInputStream fileInputStream = new FileInputStream(filePath);
        BufferedInputStream bufInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE_LARGE);
        
        if (null != zipEntry) {
            ZipEntry entry = new ZipEntry(zipEntry);
            zipOutputStream.putNextEntry(entry);
        }
        
        int bytes_read;
        byte buffer[] = new byte[BUFFER_SIZE_LARGE];

        // read the input file in loop and store it in zip archive
        while ((bytes_read = bufInputStream.read(buffer, 0, BUFFER_SIZE_LARGE)) != -1) {
            if (mCancelOperation) {
                break;
            }
            zipOutputStream.write(buffer, 0, bytes_read);
        }
        bufInputStream.close();
        result = !mCancelOperation;  // file has been successfully added to archive so return true
        
        return result;
    }
    
    /**
     * Runs on the archive thread. It saves the system log, zips the regular file list and, when
     * enabled, the simplified list into a second archive, then appends the screen recording. It
     * reports the outcome through mHandler so handling continues on the main thread. An
     * IOException from any step becomes the failed message carrying the exception's text.
     */
    @Override
    public void run() {
        Log.d(LOG_TAG, "run()");
        
        boolean zipSuccess = false;
        ZipOutputStream zipOutputStream = null;  // regular version
        ZipOutputStream zipOutStrmSimplified = null;  // simplified version
        
        try {
            // store system log in internal storage
            Log.saveSystemLog(mContextRef.get());

            // create the archive
            zipOutputStream = createArchive(ARCHIVE_FILENAME_REGULAR);
            // An empty or null list ends the run with the failed message before anything is added.
            List<String> files = Log.getFileListRegular(mContextRef.get());
            
            if (files == null || files.isEmpty()) {
                Log.e(LOG_TAG, "File list is empty (regular)");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ARCHIVE_FAILED, new BriaError("File list empty (regular)")));
                return;
            }
            
            // add log files
            // If the backup file comes first, it and the current log file are written into one entry named after the log file
            boolean backupFirst = files.get(0).equals(Log.getBackupFileName());
            
            // Example: the list [backup, log, other] gives an entry named log holding the backup
            // bytes followed by the current log bytes, then an entry named other. If the list does
            // not start with the backup, each file gets its own entry named after its path.
            for(String file : files) {
                boolean isLogFile = file.equals(Log.getFileName());

                if (file.equals(Log.getBackupFileName()) && backupFirst) {
                    zipSuccess = addFileToArchive(zipOutputStream, file, Log.getFileName());
                } else if (isLogFile && backupFirst) {
                    zipSuccess = addFileToArchive(zipOutputStream, file, null);
                } else {
                    zipSuccess = addFileToArchive(zipOutputStream, file);
                }
                // addFileToArchive only returns false on cancel, so a break here means the archive
                // is being abandoned.
                if (!zipSuccess) {
                    break;
                }
            }

            // add simplified files
            if (mSendSimplified) {
                // zip into separate file
                zipOutStrmSimplified = createArchive(ARCHIVE_FILENAME_SIMPLIFIED);
                // If the simplified list is empty, the regular archive has already been written
                // but is never sent, since the failed message stops the chain.
                files = Log.getFileListSimplified(mContextRef.get());
                
                if (files == null || files.isEmpty()) {
                    Log.e(LOG_TAG, "File list is empty (simplified)");
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_ARCHIVE_FAILED, new BriaError("File list empty (simplified)")));
                    return;
                }
                
                // Same backup-first merging as the regular list, using the simplified log and
                // backup names.
                backupFirst = files.get(0).equals(Log.getBackupSimplifiedFileName());
                for(String file : files) {
                    boolean isLogFile = (file.equals(Log.getSimplifiedFileName()));
                    
                    if (file.equals(Log.getBackupSimplifiedFileName()) && backupFirst) {
                        zipSuccess = addFileToArchive(zipOutStrmSimplified, file, Log.getSimplifiedFileName());
                    } else if (isLogFile && backupFirst) {
                        zipSuccess = addFileToArchive(zipOutStrmSimplified, file, null);
                    } else {
                        zipSuccess = addFileToArchive(zipOutStrmSimplified, file);
                    }
                    if (!zipSuccess)
                        break;
                }
            }
            
            // The recording is appended to the regular archive only, and only if no earlier add
            // was cut short by cancel.
            if (zipSuccess && mSendScreenRecording){
                zipSuccess = addExternalFileToArchive(zipOutputStream, ScreenRecorder.getRecordingFilePath(), "ScreenRec.mp4");
            }
                        
            // Closing writes the zip central directory, so the archives are complete for upload
            // only after this.
            zipOutputStream.close();
            if (zipOutStrmSimplified != null)
                zipOutStrmSimplified.close();
            
            // zipSuccess holds the result of the last add, which reliably reflects cancel because
            // the flag stays set once raised.
            if (zipSuccess) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ARCHIVE_CREATED));
            } else {
                Log.e(LOG_TAG, "Failed to add files to ZIP archive");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ARCHIVE_CANCELED));
            }
            
        } catch (IOException e) {
            // The handler reports this only as an archive creation failure; the attached text is
            // not read by it.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ARCHIVE_FAILED, new BriaError(e.getLocalizedMessage())));
        }
    }
    
    // 1) To check if the str in LogPath (namely mStrSipDomain) exists in directory. (Head)
    private void checkLogDir() {
        // Sends a HEAD request for the domain directory. Success goes to sendLogToServer, a 404
        // starts directory creation, and other failures fall back to the simplified upload or
        // report failure.
        Log.d(LOG_TAG, "checkLogDir()");
        String httpUrl = String.format("%s/%s", SERVER_URL, getLogPath());
        // Full URLs are logged only under a trial base license.
        if (LicenseUtil.getAppBaseLicenseType(mContextRef.get())==EBaseLicenseType.eTrial)
            Log.d(LOG_TAG, "checkLogDir() url=" + httpUrl);
        
        mCheckLogDirOperation = new HttpOperation(EHttpOperationType.EHttpHead, httpUrl, httpUserAgent);
        mCheckLogDirOperation.setObserver(this);
        // A false return means the request was not started, so no callback will follow and the
        // observer is told here.
        boolean res = mCheckLogDirOperation.sendRequest();
        if (!res) {
            // checkLogDirOperation method was failed to send a log
            mObserver.onSendLogFailed();
        }
    }
    
    // 1.2) If the str not exists, create the application directory. (MakeDir)
    private void createLogDirLevel1() {
        Log.d(LOG_TAG, "createLogDirLevel1()");
        // Targets only the application-name level of the path. A 405 answer is handled in
        // onHttpOperationFailed like success and still moves on to the domain level.
        String httpUrl = String.format("%s/%s", SERVER_URL, Utils.Build.getApplicationName(mContextRef.get()).replace(' ', '_'));
        if (LicenseUtil.getAppBaseLicenseType(mContextRef.get())==EBaseLicenseType.eTrial)
            Log.d(LOG_TAG, "createLogDirLevel1() url=" + httpUrl);
        
        mCreateLogDirOperation1 = new HttpOperation(EHttpOperationType.EHttpMakeDir, httpUrl, httpUserAgent);
        mCreateLogDirOperation1.setObserver(this);
        boolean res = mCreateLogDirOperation1.sendRequest();
        if (!res) {
            // createLogDirLevel1 method was failed to send a log
            mObserver.onSendLogFailed();
        }
    }
    
    // 1.3) Create the domain directory inside the application directory. (MakeDir)
    private void createLogDirLevel2() {
        Log.d(LOG_TAG, "createLogDirLevel2()");
        // Its success leads to the upload; its failure has no special case and ends in
        // onSendLogFailed with an empty message.
        String httpUrl = String.format("%s/%s", SERVER_URL, getLogPath());
        if (LicenseUtil.getAppBaseLicenseType(mContextRef.get())==EBaseLicenseType.eTrial)
            Log.d(LOG_TAG, "createLogDirLevel2() url=" + httpUrl);
        
        mCreateLogDirOperation2 = new HttpOperation(EHttpOperationType.EHttpMakeDir, httpUrl, httpUserAgent);
        mCreateLogDirOperation2.setObserver(this);
        boolean res = mCreateLogDirOperation2.sendRequest();
        if (!res) {
            // createLogDirLevel2 method was failed to send a log
            mObserver.onSendLogFailed();
        }
    }
    
    // 2) Send log to the directory for the domain. (PUT)
    private void sendLogToServer() {
        Log.d(LOG_TAG, "sendLogToServer()");

        // Generate a token (a pseudo-random value), which identifies the uploaded log.
        // Tokens containing '8' or 'B' are regenerated, up to a limited number of attempts.
        int n = 1;
        // Trace: n starts at 1 and is incremented before each check, so the loop breaks on the
        // 19th token, which is then kept even if it contains '8' or 'B'.
        do {
            token = Utils.Text.makeRandomHex(8);
            token = token.toUpperCase();
            if (++n == 20) {
                break;
            }
        } while(token.contains("8") || token.contains("B"));
        
        // Uploaded to SERVER_URL/getLogPath()/getLogName(token), inside the directory checked or
        // created by the earlier steps.
        String httpUrl = String.format("%s/%s/%s", SERVER_URL, getLogPath(), getLogName(token));
        if (LicenseUtil.getAppBaseLicenseType(mContextRef.get())==EBaseLicenseType.eTrial)
            Log.d(LOG_TAG, "sendLogToServer() url=" + httpUrl);
        
        mSendLogOperation = new HttpOperation(EHttpOperationType.EHttpPut, httpUrl, httpUserAgent);
        mSendLogOperation.setObserver(this);
        // The token rides along as user data and comes back through getUserDataString in
        // onHttpOperationSucceeded.
        mSendLogOperation.setUserDataString(token);
        
        // set timeouts in milliseconds
        mSendLogOperation.setConnectTimeout(SENDLOG_TIMEOUT);
        mSendLogOperation.setReadTimeout(SENDLOG_TIMEOUT);
        
        // This path must match where createArchive put the regular archive via openFileOutput.
        String archPath = Utils.getFilesDirectory(mContextRef.get()) + File.separatorChar + ARCHIVE_FILENAME_REGULAR;
        File file = new File(archPath);
        mSendLogOperation.setRequestBodyFile(file);
        boolean result = mSendLogOperation.sendRequest();
        Log.d(LOG_TAG, "sendLogToServer() token=" + token + ", result=" + (result ? "success" : "fail"));
        if (!result) {
            // sendLogToServer method was failed to send a log
            mObserver.onSendLogFailed();
        }
    }
    
    /**
     * POSTs either the simplified archive or, in customer-server mode, the system log file to the
     * configured server, passing the post username and password to the operation.
     */
    private void sendSimplifiedLogToServer() {
        Log.d(LOG_TAG, "sendSimplifiedLogToServer()");
        // The token is still null when no regular upload was attempted, for example in
        // customer-server mode or after a failed directory check. A token made here skips the '8'
        // and 'B' filtering.
        if (token == null) {
            token = Utils.Text.makeRandomHex(8);
            token = token.toUpperCase();
        }

        String app = Utils.Build.getApplicationName(mContextRef.get());
        String user = "";
        // If encoding fails, user stays the empty string while app keeps whatever value it had
        // reached.
        try {
            app = URLEncoder.encode(app, "UTF-8");
            user = URLEncoder.encode(user_4Simplified, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Log.e(LOG_TAG, "sendSimplifiedLogToServer() UnsupportedEncodingException: " + "UTF-8");
        }

        // HashMap iteration order is not defined, so the query parameters may appear in any order.
        // Only app and user are URL-encoded here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", user);
        params.put("domain", domain_4Simplified);
        params.put("token", token);
        params.put("device", Utils.System.getHashedDeviceId(mContextRef.get()));
        params.put("app", app);
        
        String urlStr = serverURL_4Simplified + "?";
        // Example: base "S" with parameters a=1 and b=2 builds "S?a=1&b=2&", and the trailing '&'
        // is then removed.
        for (String key : params.keySet()) {
            urlStr += key + "=" + params.get(key) + "&";
        }
        urlStr = urlStr.substring(0, urlStr.length() - 1);  // remove last '&'
        
        mSendSimplifiedLogOperation = new HttpOperation(EHttpOperationType.EHttpPost4Simplified, urlStr, httpUserAgent);
        mSendSimplifiedLogOperation.setObserver(this);
        mSendSimplifiedLogOperation.setUserDataString(token);
        
        // set timeouts in milliseconds
        mSendSimplifiedLogOperation.setConnectTimeout(SENDLOG_TIMEOUT);
        mSendSimplifiedLogOperation.setReadTimeout(SENDLOG_TIMEOUT);
        
        mSendSimplifiedLogOperation.setPostUsernameAndPass(postUser_4Simplified, postPass_4Simplified);

        File file = null;
        // In this mode both archives are deleted first, and the system log saved by run is sent on
        // its own.
        if (mSendToCustomerServer) {
            // The archives are not sent, only the system log file
            deleteArchive();
            String path = Log.getSystemFilePath(mContextRef.get());
            file = Factories.getIOFactory().newFile(path);
        }
        else {
            // Send the simplified archive
            String archPath = Utils.getFilesDirectory(mContextRef.get()) + File.separatorChar + ARCHIVE_FILENAME_SIMPLIFIED;
            file = new File(archPath);
        }
        Log.d(LOG_TAG, "sendSimplifiedLogToServer() url=" + urlStr + " , file=" + file.getPath());
        mSendSimplifiedLogOperation.setRequestBodyFile(file);
        boolean result = mSendSimplifiedLogOperation.sendRequest();
        Log.d(LOG_TAG, "sendSimplifiedLogToServer() token=" + token + ", result=" + (result ? "success" : "fail"));
        if (!result) {
            // sendSimplifiedLogToServer method was failed to send a log
            mObserver.onSendLogFailed();
        }
    }

    private boolean simplifiedLogParametersReady() {
        
        Log.d(LOG_TAG, String.format("simplifiedLogParametersReady() url=%s, domain=%s, user=%s, postUser=%s", serverURL_4Simplified, domain_4Simplified, user_4Simplified, postUser_4Simplified));

        boolean emptyValue = (TextUtils.isEmpty(serverURL_4Simplified) || TextUtils.isEmpty(domain_4Simplified) || TextUtils.isEmpty(user_4Simplified) || TextUtils.isEmpty(postUser_4Simplified) || TextUtils.isEmpty(postPass_4Simplified));
                
        if (emptyValue){
            Log.e(LOG_TAG, "simplifiedLogParametersReady() failed!");
        }
        
        return !emptyValue;
    }
    
    private void deleteArchiveRegular() {
        Log.d(LOG_TAG, "deleteArchiveRegular()");

        String archPath = Utils.getFilesDirectory(mContextRef.get()) + File.separatorChar + ARCHIVE_FILENAME_REGULAR;
        File file = new File(archPath);
        if(file.isFile())
           if(!file.delete()) {
               CrashInDebug.with(LOG_TAG, "Failed to delete: " + archPath);
           }
    }

    private void deleteArchiveSimplified() {
        Log.d(LOG_TAG, "deleteArchiveSimplified()");

        String archPath = Utils.getFilesDirectory(mContextRef.get()) + File.separatorChar + ARCHIVE_FILENAME_SIMPLIFIED;
        File file = new File(archPath);
        if (file.isFile()) 
            if(!file.delete()) {
                CrashInDebug.with(LOG_TAG, "Failed to delete: " + archPath);
            }
    }
    
    private void deleteArchive() {
        
        deleteArchiveRegular();
        deleteArchiveSimplified();
    }

    @Override
    public void onHttpOperationSucceeded(HttpOperation operation) {
        
        Log.d(LOG_TAG, "onHttpOperationSucceeded()");
        
        // The HEAD found the directory, so the upload goes straight ahead.
        if (operation == mCheckLogDirOperation) {            
            sendLogToServer();  
            
        } else if (operation == mCreateLogDirOperation1) {            
            createLogDirLevel2();
            
        } else if (operation == mCreateLogDirOperation2) {
            sendLogToServer();  
            
        } else if (operation == mSendLogOperation) {
            // After a successful regular upload its archive is removed. When simplified sending is
            // on, success is reported only after the second request ends.
            deleteArchiveRegular();
            mRegularLogSent = true;
            
            if(!mSendSimplified) {
                // spawn notification for successfully sent regular log
                mObserver.onSendLogSuccess(operation.getUserDataString());
            }
            else {
                sendSimplifiedLogToServer();
            }
            
        } else if (operation == mSendSimplifiedLogOperation) {
            deleteArchiveSimplified();
            
            // A successful simplified upload counts as overall success if the regular log also
            // arrived, or if only the system log was meant to go to the customer server. Otherwise
            // the regular upload failed earlier, and a failure message with the token is reported.
            if (mRegularLogSent) {
                // spawn notification for successfully sent both regular and simplified logs
                mObserver.onSendLogSuccess(operation.getUserDataString());
            }
            else {
                // Only the simplified log was sent, to the customer server.
                if (mSendToCustomerServer) {
                    mObserver.onSendLogSuccess(operation.getUserDataString());
                }
                else {
                    String msg = String.format(mContextRef.get().getString(R.string.msgSendingDebugLogFailure), token);
                    mObserver.onSendLogFailed(msg);
                }
            }
            
            // Decrypted copies are removed only once the simplified request has finished,
            // successfully or not.
            deleteTemporaryLogFiles();
        }
    }
    
    @Override
    public void onHttpOperationFailed(HttpOperation operation, BriaHttpError error) {
        // Cases that neither return nor match, such as a failed domain-directory creation or any
        // regular-path failure with simplified sending off, reach the generic failure at the end
        // with an empty message.
        Log.d(LOG_TAG, "onHttpOperationFailed()");
        if (operation == mCheckLogDirOperation) {
            // A 404 means the domain directory is missing, so creation starts at the application
            // level.
            if (error.getStatus() == 404) { //Not Found            
                // directory does not exist, create it
                createLogDirLevel1();
                return;
            } else if(mSendSimplified) {
                mRegularLogSent = false;
                sendSimplifiedLogToServer();
                return;
            }
            
        } else if (operation == mCreateLogDirOperation1) {            
            // A 405 is treated as the application directory already being usable, and creation
            // proceeds to the domain level.
            if (error.getStatus() == 405) { //Method Not Allowed
                createLogDirLevel2();
                return;
            } else if(mSendSimplified) {
                mRegularLogSent = false;
                sendSimplifiedLogToServer();
                return;
            }                
            
        } else if (operation == mSendLogOperation) {
            // A failed regular upload moves on to the simplified upload, whose callback then
            // reports the regular failure through mRegularLogSent being false.
            if(mSendSimplified) {
                mRegularLogSent = false;
                sendSimplifiedLogToServer();
                return;
            }
            
        } else if (operation == mSendSimplifiedLogOperation) {
            // The format arguments differ: the partial-failure message takes the token and status,
            // the both-failed message only the status.
            if (mRegularLogSent){
                // spawn notification for failed attempt to send simplified log
                String msg = String.format(mContextRef.get().getString(R.string.msgSendingSimplifiedLogFailure), token, error.getStatus());
                mObserver.onSendLogFailed(msg);
            }
            else {
                // spawn notification that both versions failed
                String msg = String.format(mContextRef.get().getString(R.string.msgSendingBothLogsFailure), error.getStatus());
                mObserver.onSendLogFailed(msg);
            }
            deleteTemporaryLogFiles();
            return;
        }
        
        // failure not handled by any of the cases above
        mObserver.onSendLogFailed("");
    }

    /**
     * Copies the given log file to a temporary file and attaches the copy as the simplified log request body.
     */
    private boolean decryptAndAttachLog(File file) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // The copy is written under the simplified log name in the log directory. It is read
            // through the IO factory and written through the default one.
            String path = Log.getDirectory(mContextRef.get()) + File.separatorChar + Log.getSimplifiedFileName();
            File decryptedFile = new File(path);
            inputStream = Factories.getIOFactory().newFileInputStream(file);
            fileOutputStream = new DefaultIOFactory().newFileOutputStream(path);
            
            int bytes_read;
            byte buffer[] = new byte[BUFFER_SIZE];
            // The loop stops when read returns 0 or -1.
            while ((bytes_read = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytes_read);
            }
            
            // mSendSimplifiedLogOperation must already exist, since the copy is attached to it as
            // the request body.
            mSendSimplifiedLogOperation.setRequestBodyFile(decryptedFile);
            Log.d(LOG_TAG, "GD: Temporary log file successfully attached as a request body file.");
            return true;
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "GD: File creation error. Simplified log cannot be sent.", e);
            return false;
        } catch (IOException e) {
            Log.e(LOG_TAG, "GD: An I/O exception has occurred. Simplified log cannot be sent.", e);
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed closing a stream.", e);
            }
        }
    }
    
    /**
     * Deletes temporary log files. In case of Good Dynamics build, the logs were decrypted from its source locations and stored
     * separately. These log copies must also be deleted.
     */
    private boolean deleteTemporaryLogFiles() {
        
        // Starts true and is ANDed with each delete result, so it is false if any existing copy
        // could not be removed. When the build check is false, nothing is deleted and true is
        // returned.
        boolean result = true;

        // Only Good Dynamics builds create decrypted copies of the logs
        if (Utils.Build.isGoodDynamicsBuild(mContextRef.get())) {
            String path = Log.getDirectory(mContextRef.get()) + File.separatorChar + Log.getFileName();
            File file = new File(path);
            if (file.exists())
                result &= file.delete();

            path = Log.getDirectory(mContextRef.get()) + File.separatorChar + Log.getSimplifiedFileName();
            file = new File(path);
            if (file.exists())
                result &= file.delete();

            // The system log copy is removed as well, alongside the regular and simplified copies.
            path = Log.getDirectory(mContextRef.get()) + File.separatorChar + Log.getSystemFileName();
            file = new File(path);
            if (file.exists())
                result &= file.delete();
        }
        
        return result;
    }
    
    // Handles the archive creation results on the main thread.
    private static class SendLogHandler extends Handler {
        /**
         * Weak so pending messages do not keep the SendLog alive. If it has been collected by the
         * time a message arrives, the message is only logged.
         */
        private final WeakReference<SendLog> mWeakReference; 

        public SendLogHandler(SendLog activitySelf) {
            super(Looper.getMainLooper());  // messages are handled on the main thread
            mWeakReference = new WeakReference<SendLog>(activitySelf);
        }
        
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage() msg = " + msg.what);
            super.handleMessage(msg);
            SendLog tsl = mWeakReference.get();
            if(tsl != null) {
                switch (msg.what) {
                case MSG_ARCHIVE_CREATED:
                    // In customer-server mode the regular archive is never uploaded. If simplified
                    // sending was switched off by setParams4SimplifiedLog there is nothing left to
                    // send, so failure is reported.
                    if(tsl.mSendToCustomerServer) {
                        tsl.mRegularLogSent = false;
                        // Send only to the simplified log server; report failure if it is disabled.
                        if (tsl.mSendSimplified)
                            tsl.sendSimplifiedLogToServer();
                        else {
                            tsl.mObserver.onSendLogFailed();
                        }
                    }
                    else {
                        // The archive is ready, send it to the log server.
                        tsl.mObserver.onSendLogArchiveCreated();
                        // checkLogDir starts the HTTP chain. onSendLogArchiveCreated is called
                        // first, so the observer learns the archive step finished before any
                        // request goes out.
                        tsl.checkLogDir();
                    }
                    
                    break;
                case MSG_ARCHIVE_FAILED:
                    // The error object in msg.obj is not used; the observer gets only the failure
                    // callback.
                    tsl.mObserver.onSendLogArchiveCreationFailed();
                    break;

                case MSG_ARCHIVE_CANCELED:
                    // Nothing is reported here because cancel has already called
                    // onSendLogCanceled.
                    break;
                }
            } else {
                Log.e(LOG_TAG, "Error: sendLog is null!");
            }
        }
    }
    
}
