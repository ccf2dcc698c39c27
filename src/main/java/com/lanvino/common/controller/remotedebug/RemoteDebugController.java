/*
 * Runs a remote debugging session for the phone app: when a settings flag enables it, the
 * controller registers a fixed set of command handlers, authenticates over HTTP to get a session
 * cookie, and then opens a WebSocket that carries that cookie. Incoming text frames are parsed
 * into messages, matched against the handlers in registration order and run on a fresh thread.
 * Call state, hold, recording, network quality and send-log events are pushed back as response
 * messages. Connection status is kept in one field and broadcast to registered observers on each
 * update. Changes to the feature flag or the provisioning login state rebuild the handler list
 * through reset, and destroy undoes the listener registrations.
 */
package com.lanvino.common.controller.remotedebug;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.phone.CallRecordingStateChanged;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.remotedebug.command.AppCommand;
import com.lanvino.common.controller.remotedebug.command.CallCommand;
import com.lanvino.common.controller.remotedebug.command.ConfigCommand;
import com.lanvino.common.controller.remotedebug.command.InitCommand;
import com.lanvino.common.controller.remotedebug.command.LogCommand;
import com.lanvino.common.controller.remotedebug.command.PingCommand;
import com.lanvino.common.controller.remotedebug.command.RemoteDebugCommand;
import com.lanvino.common.controller.remotedebug.command.SnapshotCommand;
import com.lanvino.common.controller.remotedebug.command.SystemCommand;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.ISendLogObserver;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogUtils;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;
import com.codebutler.android_websockets.WebSocketClient;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.android.SipAudioAndroid;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.pb.Audio;

import io.reactivex.disposables.Disposable;

import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteDebugController implements ISendLogObserver, WebSocketClient.Listener, ISettingsObserver {
	private static final String TAG = "RemoteDebugController";
	/**
	 * Milliseconds per second; settings hold timeouts in seconds, so a value of 30 becomes 30000
	 * ms wherever it is multiplied by this.
	 */
	private static final int SECOND = 1000;
	/**
	 * Content of the request sent as soon as the socket opens, addressed to the provisioning user
	 * name as destination.
	 */
	private static final String INIT_COMMAND = "init";
	/**
	 * Name of the session cookie taken from the HTTP authentication answer and replayed as a
	 * Cookie header when the WebSocket is opened.
	 */
	private static final String JSESSIONID_KEY = "JSESSIONID";

	private final Context mContext;
	private final IAccounts mAccounts;
	private final PhoneController mPhoneController;
	private final Disposable mDisposable;
	private SipStackManager mSipStackManager;
	private HdaAppExitCommandListener mHdaAppExitCommandListener;

	private WebSocketClient mSocket;
	private Settings mSettingsController;
	/**
	 * Last status passed to observers; start writes CONNECTING here directly without notifying
	 * anyone.
	 */
	private EHdaConnectionStatus mCurrentConnectionStatus = EHdaConnectionStatus.DISCONNECTED;
	/**
	 * Handlers consulted in insertion order by getCommand, so the first whose check accepts a
	 * message wins; rebuilt by initialize and emptied by reset.
	 */
	private final List<RemoteDebugCommand> mCommands = new ArrayList<>();
	private Timer mConnectionTimer;
	/**
	 * True from start until the authentication thread ends; reset clears it early so that a
	 * pending HTTP answer is logged and discarded instead of opening a socket.
	 */
	private boolean mOngoingHttpAuthentication;
	/**
	 * Set in onConnect and cleared on disconnect or error; onDisconnect only announces a status
	 * change when this was set.
	 */
	private boolean mConnected;
	/**
	 * Nothing here clears it, so only the first appExit call reaches the listener.
	 */
	private boolean mAppExitCommandScheduled;
	/**
	 * Edge flag so that poor-network-quality true and false are each sent once per transition
	 * rather than on every callback.
	 */
	private boolean mPoorNetworkQualityShown;
	private boolean mConnectedToConsole;
	/**
	 * Cached copy of isTurnOffRecordingPossible, used to report recording only when that value
	 * flips.
	 */
	private boolean mCallRecordingInProgress = false;
	/**
	 * Per-call change trackers paired by position with the phone controller's call list; reset
	 * always refills it with two fresh entries.
	 */
	private final ArrayList<RemoteDebugCallData> mRemoteDebugCallDataList = new ArrayList<>();

	private SyncObservableDelegate<IRemoteDebugCtrlObserver> mObservableDelegate = new SyncObservableDelegate<>();
	private MicrophoneAndSpeakerLevel mMicrophoneAndSpeakerLevel = new MicrophoneAndSpeakerLevel();

	/**
	 * Forwards phone events to the console as plain response text; every callback first checks
	 * that both the socket and the console link are up, so nothing is queued while offline.
	 */
	private final PhoneObserverAdapter mPhoneListener = new PhoneObserverAdapter() {
		@Override
		public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState state, CallData data) {
			if (isConnected() && isConnectedToConsole()) {
				String newStatus = null;
				// Call i is compared with tracker i. When several calls produce text in one event,
				// only the last non-empty one is sent: call 0 yielding Call Started and call 1
				// yielding nothing sends Call Started.
				ArrayList<CallData> calls = mPhoneController.getCallListCopy();
				for (int i = 0; i < calls.size(); i++) {
					String msg = mRemoteDebugCallDataList.get(i).getStatus(calls.get(i), state);
					if (!TextUtils.isEmpty(msg)) {
						newStatus = msg;
					}
				}
				if (newStatus != null) {
					try {
						sendResponseNewThread(newStatus);
					} catch (RemoteDebugException e) {
						Log.fail(TAG, "", e);
					}
				}
			}
		}

		@Override
		public void onCallRecordingStateChanged(CallRecordingStateChanged state) {
			if (isConnected() && isConnectedToConsole()) {
				if ((state == CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED)
						&& (mCallRecordingInProgress != mPhoneController.isTurnOffRecordingPossible())) {
					mCallRecordingInProgress = mPhoneController.isTurnOffRecordingPossible();
					try {
						String msg = mCallRecordingInProgress ? "\nrecording in progress" : "\nrecording stopped";
						Log.d(TAG, msg);
						sendResponseNewThread(msg);
					} catch (RemoteDebugException e) {
						Log.fail(TAG, "", e);
					}
				}
			}
		}

		@Override
		public void onPoorNetworkQuality(boolean state) {
			if (isConnected() && isConnectedToConsole()) {
				try {
					// The flag is set after the send succeeds, so a failed send leaves it
					// unchanged and the next callback with the same state tries again.
					if (!mPoorNetworkQualityShown && state) {
						sendResponse("poor-network-quality true");
						mPoorNetworkQualityShown = true;
					} else if (mPoorNetworkQualityShown && !state) {
						sendResponse("poor-network-quality false");
						mPoorNetworkQualityShown = false;
					}
				} catch (RemoteDebugException e) {
					CrashInDebug.with(TAG, e);
				}
			}
		}
	};

	/**
	 * Keeps the latest input and output device levels from the audio layer in the level object
	 * exposed by getMicrophoneAndSpeakerLevel.
	 */
	private SipAudioHandler mSipAudioHandler = new SipAudioHandler.SipAudioHandlerAdapter() {
		@Override
		public void onAudioDeviceLevelChangeEvent(SipAudio phone, Audio.AudioEvents.AudioDeviceLevelChangeEvent event) {
			mMicrophoneAndSpeakerLevel.update(event.getInputDeviceLevel(), event.getOutputDeviceLevel());
		}
	};

	public RemoteDebugController(Context context, Settings settingsController, IAccounts accounts,
			PhoneController phoneController) {
		mContext = context;
		mAccounts = accounts;
		mPhoneController = phoneController;
		mSettingsController = settingsController;

		// Only these two settings trigger onSettingsChanged.
		mSettingsController.attachWeakObserver(this, EnumSet.of(ESetting.FeatureRemoteDebug, ESetting.ProvisioningState));

		// Each stack manager the observable emits triggers a clean initialize, so the call handler
		// appears once a stack exists, and the audio handler is attached to that stack's phone.
		// Subscription errors go to CrashInDebug.
		mDisposable = SipStackManagerInstanceObservable.getObservable().subscribe(stackManager -> {
			mSipStackManager = stackManager;
			initialize(true);
			SipAudio sipAudio = SipAudioAndroid.get(stackManager.getSipPhone());
			sipAudio.addHandler(mSipAudioHandler);
		}, error -> CrashInDebug.with(TAG, error));
	}

	/**
	 * Reverses the registrations made by the constructor and initialize; the audio handler is
	 * removed only if a stack manager was ever received.
	 */
	public void destroy() {
		mSettingsController.detachObserver(this);
		mPhoneController.getObservable().detachObserver(mPhoneListener);
		if (mDisposable != null) {
			mDisposable.dispose();
		}
		if (mSipStackManager != null) {
			SipAudio sipAudio = SipAudioAndroid.get(mSipStackManager.getSipPhone());
			sipAudio.removeHandler(mSipAudioHandler);
		}
	}

	/**
	 * With clean false, a live session with the feature still enabled is left alone; otherwise the
	 * session is reset and, if the feature is on, the phone listener and handlers are registered
	 * again. Toggling the flag off while connected gives clean false but featureRemoteDebug false,
	 * so reset runs and nothing is re-added.
	 */
	private void initialize(boolean clean) {
		Log.d(TAG, "initialize: force = " + clean);

		boolean featureRemoteDebug = mSettingsController.getBool(ESetting.FeatureRemoteDebug);
		// Either an open socket or the console flag counts as a live session.
		boolean remoteConnected = isConnected() || isConnectedToConsole();

		if (clean || !remoteConnected || !featureRemoteDebug) {
			reset();

			if (featureRemoteDebug) {
				// reset detached this listener just before, so each initialize attaches it afresh.
				mPhoneController.getObservable().attachWeakObserver(mPhoneListener);

				// Registration order here is the matching order used by getCommand.
				mCommands.add(new InitCommand(mSettingsController,
						mContext, this));
				mCommands.add(new PingCommand(mSettingsController,
						mContext, this));
				mCommands.add(new SnapshotCommand(mSettingsController,
						mAccounts, mContext, this));
				mCommands.add(new SystemCommand(mSettingsController,
						mContext, this));
				// Skipped until the stack manager is known; the constructor's subscription calls
				// initialize(true) again at that point.
				if (mSipStackManager != null) {
					mCommands.add(new CallCommand(mSipStackManager, mSettingsController,
                            mContext, this, mPhoneController));
				}
				mCommands.add(new AppCommand(mSettingsController,
						mContext, this));
				mCommands.add(new LogCommand(mSettingsController,
						mAccounts, mContext, this));
				mCommands.add(new ConfigCommand(mSettingsController,
						mAccounts, mContext, this));
			}
		}
	}

	/**
	 * Returns the session to idle: closes socket and timer, drops handlers, announces DISCONNECTED
	 * through statusChanged (which also clears the console flag), cancels any pending
	 * authentication result and refills the two call trackers.
	 */
	private void reset() {
		mPhoneController.getObservable().detachObserver(mPhoneListener);
		disconnect();
		mCommands.clear();
		statusChanged(new RemoteDebugStatusMessage("", false), EHdaConnectionStatus.DISCONNECTED);
		mOngoingHttpAuthentication = false;
		mConnected = false;
		mPoorNetworkQualityShown = false;
		mConnectedToConsole = false;
		mRemoteDebugCallDataList.clear();
		mRemoteDebugCallDataList.add(new RemoteDebugCallData());
		mRemoteDebugCallDataList.add(new RemoteDebugCallData());
	}

	/**
	 * Sends on the caller's thread under this object's lock; the lock is reentrant, so calling the
	 * other synchronized sender does not block.
	 */
	public synchronized void sendMessage(RemoteDebugMessage.Type type,
                                         String content,
                                         RemoteDebugMessage.Source source,
                                         String id,
                                         String destination,
                                         String sessionId)
			throws RemoteDebugException {
		sendMessageNewThread(type, content, source, id, destination, sessionId);
	}

	public void sendResponse(String content) throws RemoteDebugException {
		sendMessage(RemoteDebugMessage.Type.RESPONSE, content,
				RemoteDebugMessage.Source.MOBILE_CLIENT, null, null, null);
	}

	/**
	 * Serializes the message and writes it to the socket, doing nothing when no socket exists; any
	 * failure is rethrown as RemoteDebugException carrying only the original message text.
	 */
	private synchronized void sendMessageNewThread(RemoteDebugMessage.Type type,
                                                   String content,
                                                   RemoteDebugMessage.Source source,
                                                   String id,
                                                   String destination,
                                                   String sessionId)
			throws RemoteDebugException {
		RemoteDebugMessage message = new RemoteDebugMessage(type, content, source, id, destination, sessionId);
		try {
			if (mSocket != null) {
				mSocket.send(message.serialize());
			}
		} catch (Exception e) {
			throw new RemoteDebugException(e.getMessage());
		}
	}

	public void sendResponseNewThread(String content) throws RemoteDebugException {
		sendMessageNewThread(RemoteDebugMessage.Type.RESPONSE,
				content, RemoteDebugMessage.Source.MOBILE_CLIENT, null, null, null);
	}

	public void sendError(String content) throws RemoteDebugException {
		sendMessage(RemoteDebugMessage.Type.ERROR, content,
				RemoteDebugMessage.Source.MOBILE_CLIENT, null, null, null);
	}

	public void sendPing() throws RemoteDebugException {
		sendResponse("ping");
	}

	/**
	 * Starts authentication at most once at a time: while an attempt is running the call is
	 * ignored. The HTTP exchange runs on its own thread so the caller is not held up by network
	 * I/O.
	 */
	public synchronized void start() {
		Log.d(TAG, "start");
		if (!mOngoingHttpAuthentication) {
			mCurrentConnectionStatus = EHdaConnectionStatus.CONNECTING;
			mOngoingHttpAuthentication = true;
			new Thread(this::httpAuthentication, "httpAuthenticationThread").start();
		}
	}

	/**
	 * Both steps are no-ops when nothing is open, so it can be called repeatedly.
	 */
	public synchronized void disconnect() {
		Log.d(TAG, "disconnect");
		stopWebSocket();
		purgeConnectionTimer();
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Posts user, spid and device id form-encoded with the configured credentials, then acts on
	 * the answer: 200 with a live JSESSIONID cookie opens the WebSocket, any other answer reports
	 * UNAUTHORIZED with a message, and exceptions report ERROR. The in-progress flag is cleared at
	 * the end whichever path ran.
	 */
	private void httpAuthentication() {
		CpcHttpConnection client = null;
		try {
			Log.d(TAG, "Attempting HTTP authentication");
			String url = mSettingsController.getStr(ESetting.RemoteDebugAuthUrl);
			String username = mSettingsController.getStr(ESetting.RemoteDebugAuthUser);
			String password = mSettingsController.getStr(ESetting.RemoteDebugAuthPassword);
			// The setting is in seconds; 20 gives a 20000 ms timeout.
			int timeout = mSettingsController.getInt(ESetting.RemoteDebugAuthTimeout) * SECOND;
			String userAgent = mSettingsController.getStr(ESetting.HttpUserAgent);
			userAgent = LocalString.getBrandedString(mContext, userAgent);

			HashMap<String, String> data = new HashMap<>(3);
			data.put("user", mSettingsController.getStr(ESetting.ProvisioningUsername));
			data.put("spid", mSettingsController.getStr(ESetting.ProvisioningSPID));

			// The platform's ANDROID_ID identifies the device to the server.
			String provisioningDeviceId =
					android.provider.Settings.Secure.getString(mContext.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
			data.put("device", provisioningDeviceId);

			String postData = HttpBasicUtility.getQuery(data, "ISO-8859-1");
			URL urlInst = new URL(url);
			client = Factories.getHttpClientFactory().newHttpConnection(urlInst);
			// The answer's code and cookies are read below, so the connection takes input
			// (Android's HttpURLConnection reads them with doInput false too, the JDK's throws).
			client = HttpBasicUtility.handleHttpAuthentication(
                    client, username, password, "POST", timeout, userAgent, true, true, postData);
			int responseCode = client.getResponseCode();
			// reset clears this flag, so an answer arriving after a reset is logged as canceled
			// and dropped.
			if (mOngoingHttpAuthentication) {
				String unauthorized = mContext.getString(R.string.tRemoteDebugUnauthorized);
				switch (responseCode) {
					case 200:
						Log.d(TAG, "HTTP authentication is OK");
						String jsessionId = "";
						List<CpcHttpConnection.CpcCookie> cookies = client.getCookies();
						Log.d(TAG, "The number of cookies for the current session = " + cookies.size());
						// Expired cookies are skipped; if several JSESSIONID cookies qualify, the
						// last one in the list is used.
						for (CpcHttpConnection.CpcCookie cookie : cookies) {
							Log.d(TAG, "Cookie: name = " + cookie.getName() +
									", hasExpired = " + cookie.hasExpired());
							if (!cookie.hasExpired() && cookie.getName().equals(JSESSIONID_KEY)) {
								jsessionId = cookie.getValue();
							}
						}
						if (!TextUtils.isEmpty(jsessionId)) {
							Log.d(TAG, "Valid cookie found");
							startWebSocket(jsessionId);
						} else {
							Log.w(TAG, "Valid JSESSIONID not found.");
							fireOnStatusChanged(
									new RemoteDebugStatusMessage(unauthorized, false),
									EHdaConnectionStatus.UNAUTHORIZED);
						}
						break;
					case 401:
						Log.i(TAG, "Received response code Unauthorized");
						fireOnStatusChanged(
								new RemoteDebugStatusMessage(unauthorized, false),
								EHdaConnectionStatus.UNAUTHORIZED);
						break;
					default:
						Log.i(TAG, "Received response code " + responseCode);
						// A 503 answer with message Service Unavailable reports 503 Service
						// Unavailable, still under the UNAUTHORIZED status.
						String msg = responseCode + " " + client.getResponseMessage();
						fireOnStatusChanged(
								new RemoteDebugStatusMessage(msg, false),
								EHdaConnectionStatus.UNAUTHORIZED);
						break;
				}
			} else {
				Log.d(TAG, "HTTP authentication was canceled");
			}
		} catch (Exception e) {
            CrashInDebug.with(TAG, "An error has occurred during Help Desk Assistant HTTP authentication.", e);
			fireOnStatusChanged(
					new RemoteDebugStatusMessage(e.getMessage(), false),
					EHdaConnectionStatus.ERROR);
		} finally {
			// The HTTP connection is closed whenever one was created; the WebSocket opened above
			// uses only the copied cookie value.
			if (client != null) {
				client.disconnect();
			}
		}

		mOngoingHttpAuthentication = false;
	}

	/**
	 * Drops any previous socket and timer first, then connects with the session cookie as the only
	 * extra header; the outcome arrives later through onConnect, onError or onDisconnect.
	 */
	private void startWebSocket(String jsessionId) {
		Log.d(TAG, "Starting Web Socket");
		disconnect();
		String url = mSettingsController.getStr(ESetting.RemoteDebugUrl);
		HashMap<String, String> headers = new HashMap<>(1);
		headers.put("Cookie", JSESSIONID_KEY + "=" + jsessionId);
		Log.d(TAG, "Starting Web Socket, remoteDebugUrl = " + url);
		mSocket = new WebSocketClient(URI.create(url), this, headers);
		mSocket.connect(mContext);
	}

	/**
	 * Clearing the field turns later sends into no-ops until a new socket is created.
	 */
	private void stopWebSocket() {
		Log.d(TAG, "Stop Web Socket");
		if (mSocket != null) {
			mSocket.disconnect();
			mSocket = null;

		}
	}

	/**
	 * Returns the first registered handler whose check accepts the message, or null for empty
	 * content or no match.
	 */
	private RemoteDebugCommand getCommand(RemoteDebugMessage message) {
		if (!TextUtils.isEmpty(message.getContent())) {
			for (RemoteDebugCommand command : mCommands) {
				if (command.check(message)) {
					Log.d(TAG, "Received command: " + message.getContent());
					return command;
				}
			}
		}
		return null;
	}

	/**
	 * Only sessions that had reached the console get the user-visible disconnected text; otherwise
	 * an empty message goes out with the status.
	 */
	private String getRemoteDisconnectedMessageText() {
		if (isConnectedToConsole()) {
			return mContext.getString(R.string.tRemoteDebugDisconnected);
		}
		return "";
	}

	/**
	 * Schedules a one-shot timeout on the Timer's own thread that closes the socket and reports
	 * DISCONNECTED after timeOutSeconds seconds, so 60 becomes 60000 ms; disconnect cancels it
	 * through purgeConnectionTimer.
	 */
	public void startConnectionTimer(int timeOutSeconds) {
		mConnectionTimer = new Timer();
		mConnectionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				stopWebSocket();
				statusChanged(new RemoteDebugStatusMessage(getRemoteDisconnectedMessageText(), false),
						EHdaConnectionStatus.DISCONNECTED);
			}
		}, (timeOutSeconds * SECOND));
	}

	/**
	 * cancel stops the task and purge drops it from the queue; nulling the field lets a new timer
	 * be created.
	 */
	private void purgeConnectionTimer() {
		if (mConnectionTimer != null) {
			mConnectionTimer.cancel();
			mConnectionTimer.purge();
			mConnectionTimer = null;
		}
	}

	/**
	 * Updates the console flag from the new status before notifying: CONNECTED_TO_CONSOLE and
	 * READY_TO_CONNECT_TO_CONSOLE set it, UNDEFINED keeps it as it is, and every other status
	 * clears it.
	 */
	public void statusChanged(RemoteDebugStatusMessage statusMessage, EHdaConnectionStatus newStatus) {
		switch (newStatus) {
			case CONNECTED_TO_CONSOLE:
			case READY_TO_CONNECT_TO_CONSOLE:
				setConnectedToConsole(true);
				break;
			case UNDEFINED:
				break;
			default:
				setConnectedToConsole(false);
				break;
		}
		fireOnStatusChanged(statusMessage, newStatus);
	}

	/**
	 * Stores the status before notifying, so observers that read getCurrentConnectionStatus during
	 * the callback see the new value. Unlike statusChanged it leaves the console flag untouched.
	 */
	private void fireOnStatusChanged(RemoteDebugStatusMessage statusMessage, EHdaConnectionStatus newStatus) {
		mCurrentConnectionStatus = newStatus;
		mObservableDelegate.notifyObservers(iRemoteDebugCtrlObserver -> iRemoteDebugCtrlObserver.onStatusChanged(statusMessage, newStatus));
	}

	public void appExit() {
		if (!mAppExitCommandScheduled) {
			mAppExitCommandScheduled = true;
			notifyHdaAppExitCommandListener();
		} else {
			Log.w(TAG, "We should never be here, seems something went wrong!");
		}
	}

	private void notifyHdaAppExitCommandListener() {
		if (mHdaAppExitCommandListener != null) {
			mHdaAppExitCommandListener.onHdaAppExitCommand();
		} else {
			Log.e(TAG, "HDA App Exit command listener is null!");
		}
	}

	/**
	 * Writes the current settings and all accounts to the log through the shared graph instance
	 * rather than the controllers passed to the constructor.
	 */
	public void logSettingsToLog() {
		List<Account> accountList = BriaGraph.INSTANCE.getAccounts().getAccounts();
		LogUtils.logSettingsToLog(BriaGraph.INSTANCE.getSettings(),accountList);
	}

	/**
	 * Marks the socket up and announces the device with an init request. A one-shot timer then
	 * builds a standalone config handler with no controller reference and runs it synchronously on
	 * the timer thread if it accepts a reload request; that timer is not stored, so disconnect
	 * does not cancel it.
	 */
	@Override
	public void onConnect() {
		Log.d(TAG, "Connected!");
		mConnected = true;
		mPoorNetworkQualityShown = false;
		try {
			String userName = mSettingsController.getStr(ESetting.ProvisioningUsername);
			sendMessage(RemoteDebugMessage.Type.REQUEST, INIT_COMMAND, RemoteDebugMessage.Source.MOBILE_CLIENT, null, userName, null);
			// Reload the config a few seconds after connecting
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					ConfigCommand configCommand = new ConfigCommand(mSettingsController, mAccounts, mContext, null);
					RemoteDebugMessage reloadMessage = new RemoteDebugMessage(
							RemoteDebugMessage.Type.REQUEST,
							"reload",
							RemoteDebugMessage.Source.MOBILE_CLIENT,
							null,
							null,
							null
					);
					if (configCommand.check(reloadMessage)) {
						configCommand.run();
					}
				}
			}, 10000);
		} catch (Exception e) {
			CrashInDebug.with(TAG, e);
		}
	}

	/**
	 * Parses the frame and moves the work off the socket's callback thread: a matched handler runs
	 * itself, an unknown command gets a No such command reply, and a parse failure gets an error
	 * reply with the exception message. Every thread is renamed RmtDebugThread before starting,
	 * replacing the commandThread name.
	 */
	@Override
	public void onMessage(String message) {
		Thread thread;
		try {
			final RemoteDebugMessage remoteDebugMessage = RemoteDebugMessage.deserialize(message);
			final RemoteDebugCommand command = getCommand(remoteDebugMessage);
			if (command != null) {
				thread = new Thread(command);
			} else {
				thread = new Thread(() -> {
					try {
						sendResponse("No such command: " + remoteDebugMessage.getContent() + "\n");
					} catch (RemoteDebugException e) {
						Log.fail(TAG, "", e);
					}
				}, "commandThread");
				Log.w(TAG, String.format("Unrecognized message received %s", message));
			}
		} catch (RemoteDebugException e) {
			thread = new Thread(() -> {
				try {
					sendError(e.getMessage());
				} catch (RemoteDebugException e1) {
					Log.fail(TAG, "", e1);
				}
			});
			Log.fail(TAG, "", e);
		}
		thread.setName("RmtDebugThread");
		thread.start();
	}

	@Override
	public void onMessage(byte[] data) {
		// Binary frames are only logged, as the signed hex value of the bytes; bytes 01 0A print
		// as 10a.
		Log.d(TAG, String.format("Got binary message! %s", new BigInteger(data).toString(16)));
	}

	/**
	 * Always closes the local side and clears the network flag, but only announces a status when
	 * the socket had been connected, so a repeated disconnect or one after onError stays silent.
	 */
	@Override
	public void onDisconnect(int code, String reason) {
		Log.d(TAG, String.format(Locale.getDefault(), "Disconnected! Code: %d Reason: %s", code, reason));
		disconnect();
		if (mConnected) {
			mConnected = false;
			statusChanged(new RemoteDebugStatusMessage(getRemoteDisconnectedMessageText(), false),
					getStatusByReason(reason));
		}
		mPoorNetworkQualityShown = false;
	}

	/**
	 * The two remote-disconnect reason texts and the SSL one give DISCONNECTED_REMOTELY; any other
	 * reason gives DISCONNECTED.
	 */
	private EHdaConnectionStatus getStatusByReason(String reason) {
		switch (reason) {
			case "REASON_REMOTE_DISCONNECT":
			case "remote_disconnect":
			case "REASON_SSL":
				return EHdaConnectionStatus.DISCONNECTED_REMOTELY;
			default:
				return EHdaConnectionStatus.DISCONNECTED;
		}
	}

	@Override
	public void onError(Exception error) {
		Log.e(TAG, "WebSocketClient Exception", error);
		fireOnStatusChanged(new RemoteDebugStatusMessage(error.getMessage(), false), EHdaConnectionStatus.ERROR);
		disconnect();
		mConnected = false;
		mPoorNetworkQualityShown = false;
	}

	@Override
	public void onSendLogSuccess(String refId) {
		try {
			sendResponseNewThread("Log received with refId: " + refId);
		} catch (RemoteDebugException e) {
			Log.fail(TAG, "", e);
		}
	}

	@Override
	public void onSendLogFailed() {
		onSendLogFailed(null);
	}

	@Override
	public void onSendLogFailed(String msg) {
		// A null or empty message falls back to the generic failure string, which is also what the
		// no-argument overload produces.
		msg = TextUtils.isEmpty(msg) ? mContext.getString(R.string.msgSendingLogFailure) : msg;
		try {
			sendResponseNewThread(msg);
		} catch (RemoteDebugException e) {
			Log.fail(TAG, "", e);
		}
	}

	@Override
	public void onSendLogCanceled() {
		Log.d(TAG, "Send log cancelled");
		try {
			sendResponseNewThread(mContext.getString(R.string.msgSendingLogCancelled));
		} catch (RemoteDebugException e) {
			Log.fail(TAG, "", e);
		}
	}

	@Override
	public void onSendLogArchiveCreated() {

	}

	@Override
	public void onSendLogArchiveCreationFailed() {

	}

	/**
	 * A FeatureRemoteDebug change takes precedence over a provisioning change in the same batch.
	 * Login or logout forces a clean rebuild; other provisioning states are ignored.
	 */
	@Override
	public void onSettingsChanged(Set<ESetting> settings) {
		if (settings.contains(ESetting.FeatureRemoteDebug)) {
			initialize(false);
		} else if (settings.contains(ESetting.ProvisioningState)) {
			EProvisioningState provState = BriaGraph.INSTANCE.getProvisioning().getLoginState();
			if (provState == EProvisioningState.LoggedIn || provState == EProvisioningState.LoggedOut) {
				if (provState == EProvisioningState.LoggedOut) {
					// If the user has logged out, clear authentication cookies
					Log.d(TAG, "User logged out, clear authentication cookies");
					Factories.getHttpClientFactory().clearCookies();
				}
				initialize(true);
			}
		}
	}

    private boolean isConnectedToConsole() {
        return mConnectedToConsole;
	}

	private void setConnectedToConsole(boolean mConnectedToConsole) {
		this.mConnectedToConsole = mConnectedToConsole;
	}

	public EHdaConnectionStatus getCurrentConnectionStatus() {
		return mCurrentConnectionStatus;
	}

	public void setHdaAppExitCommandListener(HdaAppExitCommandListener hdaAppExitCommandListener) {
		mHdaAppExitCommandListener = hdaAppExitCommandListener;
	}

	/**
	 * True only when the flag is on and a WebSocket URL is configured; connection state is not
	 * considered.
	 */
	public boolean remoteDebugEnabled() {
		return mSettingsController.getBool(ESetting.FeatureRemoteDebug) &&
				!TextUtils.isEmpty(mSettingsController.getStr(ESetting.RemoteDebugUrl));
	}

	/**
	 * Remembers the last reported state of one call so getStatus turns repeated phone events into
	 * at most one line per change it detects.
	 */
	private static class RemoteDebugCallData {
		private boolean mIsVideo;
		private ECallStates mNewCallState;
		private IPhoneCtrlEvents.EPhoneState mNewPhoneState;
		private boolean mCallStateChanged;
		private boolean mOnRemoteHold;
		private boolean mOnLocalHold;

		/**
		 * Returns null when nothing tracked changed; otherwise records the new states and picks
		 * one line, local hold first, then remote hold, then call state. If both hold flags change
		 * together, the remote field stays stale and the next event reports it. A confirmed call
		 * with video active gives Video Call Started; a state outside the four cases gives null
		 * but is still recorded.
		 */
		public String getStatus(CallData callData, IPhoneCtrlEvents.EPhoneState state) {
			String msg = null;
			if (callData == null) {
				return null;
			}
			mCallStateChanged = (mNewPhoneState != state || mIsVideo != callData.getWasVideoActive())
					|| (mNewCallState != callData.getCallState()
						|| mOnRemoteHold != callData.getRemoteHold()
						|| mOnLocalHold != callData.getOnHold());

			if (!mCallStateChanged) {
				return null;
			} else {
				mNewPhoneState = state;
				mNewCallState = callData.getCallState();
				if (mOnLocalHold != callData.getOnHold()) {
					mOnLocalHold = callData.getOnHold();
					msg = mOnLocalHold ? "On Local Hold\n" : "Local Call Taken Off Hold\n";
				} else if (mOnRemoteHold != callData.getRemoteHold()) {
					mOnRemoteHold = callData.getRemoteHold();
					msg = mOnRemoteHold ? "On Remote Hold\n" : "Remote Call Taken Off Hold\n";
				} else {
					switch (mNewCallState) {
						case STATE_CALLING:
							msg = "Call Status Dialing\n";
							break;
						case STATE_INCOMING:
							msg = "Incoming Call\n";
							break;
						case STATE_DISCONNECTED:
							msg = "Call Finished\n";
							break;
						case STATE_CONFIRMED:
							// The video flag is refreshed only on confirmation, so the start
							// message reflects video at that moment.
							mIsVideo = callData.getWasVideoActive();
							msg = (mIsVideo ? "Video Call Started\n" : "Call Started\n");
							break;
						default:
							break;
					}
				}
			}
			return msg;
		}
	}

	public interface HdaAppExitCommandListener {
		void onHdaAppExitCommand();
	}

	/**
	 * Observers registered here receive every status broadcast from fireOnStatusChanged.
	 */
	public IObservable<IRemoteDebugCtrlObserver> getObservable() {
		return mObservableDelegate;
	}

	public MicrophoneAndSpeakerLevel getMicrophoneAndSpeakerLevel() {
		return mMicrophoneAndSpeakerLevel;
	}
}
