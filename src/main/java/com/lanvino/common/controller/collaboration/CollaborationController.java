/*
 * Drives one collaboration conference at a time, with callbacks brought back to the main thread.
 * Its state lives in mutable fields: the account, monitored conference, flags, screen share and
 * voice activity. join, subscribe and observeConference set those fields, forceUnsubscribe resets
 * them, and the getters read them. The SDK objects are built in onStackManagerInitialized, so
 * every other entry point depends on that having run, and isCollabAvailable guards the public join
 * paths. Each join stage replaces mJoinDisposable, while conference streams and host commands
 * share mConferenceDisposables, which lets forceUnsubscribe cancel everything at once.
 */
package com.lanvino.common.controller.collaboration;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.collaboration.account.EAccountState;
import com.lanvino.common.controller.collaboration.account.SimpleVccsAccount;
import com.lanvino.common.controller.collaboration.rx.api.CollabAccountsSdkApi;
import com.lanvino.common.controller.collaboration.rx.api.ConferenceEntityManager;
import com.lanvino.common.controller.collaboration.rx.api.ISipVccsConferenceApi;
import com.lanvino.common.controller.collaboration.rx.api.ReactiveCollabApi;
import com.lanvino.common.controller.collaboration.rx.entities.LinkInfo;
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest;
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceFailure;
import com.lanvino.common.controller.collaboration.rx.impl.CollabAccountsSdkApiImpl;
import com.lanvino.common.controller.collaboration.rx.impl.ConferenceEntityManagerImpl;
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager;
import com.lanvino.common.controller.collaboration.rx.impl.ReactiveCollabApiImpl;
import com.lanvino.common.controller.collaboration.rx.impl.SipVccsConferenceApiImpl;
import com.lanvino.common.controller.collaboration.utils.CollabXmppChatInfo;
import com.lanvino.common.controller.collaboration.utils.ScreenShareConfig;
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference;
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType;
import com.lanvino.common.controller.im.ChatApi;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.rx.RxSchedulerProvider;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.uiframework.activities.ActivityResolver;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.sdk.SipAccountApi;
import com.rendator.sdk.SipVccsAccountApi;
import com.rendator.sdk.SipVccsConferenceApi;
import com.rendator.sdk.pb.VccsConference;

import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import kotlinx.coroutines.CoroutineScope;

/**
 * Collaboration (VCCS) conferences: joins the conference a link names (or the user's own), keeps
 * the state of the monitored conference (participants, screen share, voice activity, locks,
 * recording), sends the host's and participant's commands, and tells observers what happened.
 *
 * Joining goes: collab account created and enabled on the conference server, connection info
 * queried, subscription made (with the PIN if one is needed), details fetched, then the
 * conference bridge is called with the SIP account; the conference call itself is watched by
 * {@link CollaborationControllerCallsListener}.
 */
public class CollaborationController {

	private static final String TAG = "CollaborationController";

	/** The participant type of a subscription made by this application. */
	private static final int PARTICIPANT_TYPE_USER = 1;

	/** The value the SDK answers when an account could not be made. */
	private static final int SDK_ERROR = -2147483647;

	private final CoroutineScope mAppScope;
	/**
	 * Several fields are package-visible so that the calls listener and other helpers in this
	 * package can read them directly.
	 */
	final IAccounts mAccountsC;
	final Settings mSettingsC;
	private final ActivityResolver mActivityResolver;
	private final PhoneController mPhoneCtrl;
	private final RemoteDebugController mRemoteDebugController;

	private final SyncObservableDelegate<ICollaborationObserver> mObservers = new SyncObservableDelegate<>();

	// SDK side, set once the SIP stack exists.
	private CollabAccountsSdkApi mAccountsSdkApi;
	/**
	 * This is null until onStackManagerInitialized runs, and isCollabAvailable treats its presence
	 * as meaning the SDK is ready.
	 */
	ISipVccsConferenceApi mVccsConferenceApi_rx;
	ConferenceEntityManager mEntityManager;
	private ReactiveCollabApi mReactiveCollabApi;
	/**
	 * Created once and registered with the calls API. A later stack initialization keeps the same
	 * listener.
	 */
	private CollaborationControllerCallsListener mCallsListener;

	// The conference being joined or in progress.
	SimpleVccsAccount mVccsAccount;
	/**
	 * Non-null from join until forceUnsubscribe. canCommand and most getters use it to tell
	 * whether a conference is active.
	 */
	SimpleVccsConference mMonitoredConference;
	/**
	 * Never cleared, so it outlives the conference it refers to.
	 */
	private SimpleVccsConference mLastMonitoredConference;
	/**
	 * True from join until the user appears in the participant list. A failure, a PIN prompt or
	 * teardown also clears it.
	 */
	boolean mCollabConnecting;
	boolean mLeaveConferenceInProgress;
	private boolean mParticipantKicked;
	private boolean mConferenceLockedOut;
	private boolean mRecordingCall;
	/**
	 * Set when the user leaves on purpose, so that their removal from the participant list is not
	 * taken as a kick.
	 */
	private boolean mOwnLeave;
	/**
	 * Changed in place through updateValues, while GetScreenShareConfig hands out copies.
	 */
	private final ScreenShareConfig mScreenShareConfig = new ScreenShareConfig(false, null, false, ParticipantManager.UNKNOWN_ID);
	/**
	 * Holds the latest voice activity event per participant handle, replaced on each event and
	 * cleared with the conference.
	 */
	private final SparseArray<VccsConference.OnVoiceActivityChanged> mVoiceActivityChangeList = new SparseArray<>();

	// Conference chat.
	CollabXmppChatInfo mCollabXmppChatInfo;
	/**
	 * A behavior subject, so late subscribers get the current chat state. It starts as missing.
	 */
	final Subject<Optional<CollabXmppChatInfo>> mCollabXmppChatInfoSubject =
			BehaviorSubject.createDefault(Optional.<CollabXmppChatInfo>missing());
	Disposable mXmppAccountInfoDisposable;
	Disposable mInitCollabChatDisposable;

	/**
	 * Holds whichever join step is running: enable, subscribe or unsubscribe. Each new step
	 * disposes the previous one, so at most one is live.
	 */
	private Disposable mJoinDisposable;
	/**
	 * clear() disposes every stream and command in the set, while the set stays usable for the
	 * next conference.
	 */
	private final CompositeDisposable mConferenceDisposables = new CompositeDisposable();

	public CollaborationController(CoroutineScope appScope, IAccounts accounts, Settings settings,
								   ActivityResolver activityResolver, PhoneController phoneCtrl,
								   RemoteDebugController remoteDebugController) {
		mAppScope = appScope;
		mAccountsC = accounts;
		mSettingsC = settings;
		mActivityResolver = activityResolver;
		mPhoneCtrl = phoneCtrl;
		mRemoteDebugController = remoteDebugController;
	}

	// =============================================================================================
	// Set up
	// =============================================================================================

	/**
	 * Connects the controller to the SDK of the new SIP stack and starts watching calls.
	 */
	public void onStackManagerInitialized(SipStackManager stackManager) {
		Log.d(TAG, "onStackManagerInitialized");
		Context context = getContext();
		// All four SDK facades wrap the same SIP phone of the new stack. Calling this again
		// replaces them with facades for the latest stack.
		mAccountsSdkApi = new CollabAccountsSdkApiImpl(SipVccsAccountApi.get(stackManager.getSipPhone()));
		mVccsConferenceApi_rx = new SipVccsConferenceApiImpl(SipVccsConferenceApi.get(stackManager.getSipPhone()));
		mEntityManager = new ConferenceEntityManagerImpl(context, mSettingsC, mAccountsC,
				SipAccountApi.get(stackManager.getSipPhone()), stackManager.getSipPhone());
		mReactiveCollabApi = new ReactiveCollabApiImpl(mAccountsSdkApi, mVccsConferenceApi_rx, mEntityManager, RxSchedulerProvider.INSTANCE);

		// Prevents a second listener from being added when the stack is initialized again.
		if (mCallsListener == null) {
			mCallsListener = new CollaborationControllerCallsListener(this);
			mPhoneCtrl.getCallsApi().addListener(mCallsListener);
		}
	}

	private Context getContext() {
		return BriaGraph.INSTANCE.getApplication();
	}

	ChatApi getChatApi() {
		return BriaGraph.INSTANCE.getChatApi();
	}

	public IObservable<ICollaborationObserver> getObservable() {
		return mObservers;
	}

	/**
	 * The user's own conference, through the reactive API.
	 */
	public ReactiveCollabApi rx() {
		// Null until the SIP stack is initialized.
		return mReactiveCollabApi;
	}

	/**
	 * Collaboration is a feature of the build and needs the SDK of a running SIP stack.
	 */
	public boolean isCollabAvailable() {
		// Needs both the build feature and the SDK. Before onStackManagerInitialized this is false
		// even when the feature is on.
		return mSettingsC.getBool(ESetting.FeatureCollaboration) && mVccsConferenceApi_rx != null;
	}

	// =============================================================================================
	// Joining and leaving
	// =============================================================================================

	/**
	 * Joins the conference the link names, or the user's own conference for a null link. When a
	 * conference call is going on, the user is asked first (or told it is the same conference).
	 */
	public void tryToJoinCollabConference(Uri uri) {
		if (!isCollabAvailable()) {
			fireOnCollabError(R.string.tCollab_Error_InvalidAccount);
			return;
		}
		// While a conference call exists or a join is underway, nothing is started here and the
		// choice is left to observers.
		if (hasConferenceCall() || mCollabConnecting) {
			// A null uri stands for the user's own conference, so requested stays null and is
			// compared as such.
			SimpleVccsConference requested = uri == null ? null : createConference(uri);
			// Only a non-null link that fails to parse is an error. A null requested that came
			// from a null uri falls through to the same-conference check.
			if (requested == null && uri != null) {
				fireOnCollabError(R.string.tCollab_CannotParseLink);
			} else if (mMonitoredConference != null && isSameConference(mMonitoredConference, requested)) {
				notifyObservers(ICollaborationObserver::onSameVccsJoinRequested);
			} else {
				// Observers get the raw uri, which can later be passed to startCollaboration.
				notifyObservers(o -> o.onRequestVccsPrompt(uri));
			}
			return;
		}
		// This fails only when the SDK is missing or the link names no conference, and both cases
		// are reported as an unparseable link.
		if (!startCollaboration(uri)) {
			fireOnCollabError(R.string.tCollab_CannotParseLink);
		}
	}

	/**
	 * Starts joining the conference the link names, or the user's own conference for a null link.
	 * @return false when the link names no conference (or collaboration is not available).
	 */
	public boolean startCollaboration(Uri uri) {
		if (!isCollabAvailable()) {
			Log.w(TAG, "startCollaboration - collaboration not available");
			return false;
		}
		SimpleVccsConference conference = createConference(uri);
		if (conference == null) {
			return false;
		}
		// A conference still being monitored is torn down first, which also tells observers it
		// ended, before the new join overwrites the state.
		if (mMonitoredConference != null) {
			forceUnsubscribe(null);
		}
		join(conference);
		return true;
	}

	private SimpleVccsConference createConference(Uri uri) {
		if (uri == null) {
			return mEntityManager.createConference(null);
		}
		String url = uri.toString();
		SipVccsAccountApi.CrackVCCSURLResult result = mAccountsSdkApi.parseUrl(url);
		if (result == null) {
			Log.w(TAG, "createConference - link can not be parsed: " + url);
			return null;
		}
		LinkInfo linkInfo = new LinkInfo(url, result);
		// A link needs at least a web socket URL or a conference code. With both empty there is
		// nothing to subscribe to.
		if (linkInfo.getWebSocketUrl().isEmpty() && linkInfo.getConferenceCode().isEmpty()) {
			Log.w(TAG, "createConference - link names no conference: " + url);
			return null;
		}
		return mEntityManager.createConference(linkInfo);
	}

	private static boolean isSameConference(SimpleVccsConference current, SimpleVccsConference requested) {
		if (requested == null) {
			// the user's own conference
			return current.getOriginalURL() == null || current.getOriginalURL().isEmpty();
		}
		// String.valueOf turns a null web socket URL into the text "null", so two null URLs
		// compare equal without a null check. Example: equal codes and both URLs null count as the
		// same conference.
		return current.getSubscriptionCode().equals(requested.getSubscriptionCode())
				&& String.valueOf(current.getWebSocketURL()).equals(String.valueOf(requested.getWebSocketURL()));
	}

	private void join(SimpleVccsConference conference) {
		// State is reset before any SDK call, so the following fireOnConferenceChanged shows a
		// fresh conference with no participants, screen share or leftover flags.
		mMonitoredConference = conference;
		mLastMonitoredConference = conference;
		mCollabConnecting = true;
		mLeaveConferenceInProgress = false;
		mParticipantKicked = false;
		mConferenceLockedOut = false;
		mOwnLeave = false;
		ParticipantManager.clear(true);
		mVoiceActivityChangeList.clear();
		mScreenShareConfig.updateValues(false, null, false, ParticipantManager.UNKNOWN_ID);
		fireOnConferenceChanged();

		SimpleVccsAccount account = mEntityManager.createCollabAccount(conference);
		// If no collab account could be built, the SDK is never asked for an id and SDK_ERROR
		// drives the failure path. The short-circuit in the next condition keeps account from
		// being dereferenced while it is null.
		int id = account == null ? SDK_ERROR : mAccountsSdkApi.createAccount();
		if (id == SDK_ERROR || !mAccountsSdkApi.updateAccount(id, account.getSdkSettings())) {
			Log.e(TAG, "join - collab account could not be created");
			connectionFailed();
			return;
		}
		account.setId(id);
		// The state stays REGISTERING until the enable stream reports registration, and
		// hasVccsConnection reads it.
		account.setState(EAccountState.REGISTERING);
		mVccsAccount = account;

		dispose(mJoinDisposable);
		// enableAccount streams state events, and only the first REGISTERED event continues the
		// chain. If the stream completes without one, firstOrError fails the join.
		mJoinDisposable = mAccountsSdkApi.enableAccount(id, false)
				.filter(event -> event.getNewState() == EAccountState.REGISTERED.getStateId())
				.firstOrError()
				.doOnSuccess(event -> {
					account.setState(EAccountState.REGISTERED);
					fireOnVccsConnectionChanged(true);
				})
				.flatMap(event -> mVccsConferenceApi_rx.getConferenceConnectionInfo(id, conference.getSubscriptionCode()))
				.doOnSuccess(info -> {
					// The bridge address and PIN requirement are stored on the conference, where
					// subscribe and callBridge read them later.
					VccsConference.ConferenceConnectionInfoEvent event = info.getData();
					conference.setBridgeSip(event.getBridgeAddress());
					conference.setPinRequired(event.getPinRequired());
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(info -> {
					// The user is asked for a PIN only when the server needs one and none is set
					// on the conference yet. Otherwise subscription goes straight ahead without
					// the PIN callbacks.
					if (conference.getPinRequired() && (conference.getPin() == null || conference.getPin().isEmpty())) {
						requestPin();
					} else {
						subscribe(conference, false);
					}
				}, error -> {
					// Any failure in enabling or in the connection query ends in connectionFailed,
					// which tears everything down.
					Log.e(TAG, "join - connecting to the conference server failed", error);
					connectionFailed();
				});
	}

	private void requestPin() {
		// Connecting pauses while the user is asked for a PIN, and sendPinAuthentication resumes
		// it. The request also goes out as a coordinated event with an empty bundle.
		mCollabConnecting = false;
		notifyObservers(ICollaborationObserver::onPinRequired);
		BriaGraph.INSTANCE.getCoordinatedEventAggregatorPublishSide()
				.sendCoordinatedEvent(CoordinatedEventType.COLLAB_PIN_REQUIRED, new Bundle());
	}

	/**
	 * Subscribes to the conference with the PIN the user entered.
	 */
	public void sendPinAuthentication(String pin) {
		if (mMonitoredConference == null || mVccsAccount == null) {
			Log.w(TAG, "sendPinAuthentication - no conference");
			return;
		}
		// A null pin is stored as empty, so the subscription is still attempted and the server
		// decides.
		mMonitoredConference.setPin(pin == null ? "" : pin);
		mCollabConnecting = true;
		// Passing true sends the result to the PIN success and failure callbacks instead of the
		// lock and generic failure paths.
		subscribe(mMonitoredConference, true);
	}

	private void subscribe(SimpleVccsConference conference, boolean withPin) {
		// mVccsAccount is read directly. Callers reach this only after join has set it or
		// sendPinAuthentication has checked it.
		SubscriptionRequest request = mEntityManager.createSubscriptionRequest(
				mVccsAccount.getId(),
				conference.getBridgeSip(),
				conference.getSubscriptionCode(),
				conference.getPin() == null ? "" : conference.getPin(),
				PARTICIPANT_TYPE_USER,
				Locale.getDefault().toString());
		// A null request ends the join like any other connection failure.
		if (request == null) {
			connectionFailed();
			return;
		}
		// The id is captured so that the later steps use this account even if the field changes in
		// the meantime.
		final int accountId = mVccsAccount.getId();
		dispose(mJoinDisposable);
		mJoinDisposable = mVccsConferenceApi_rx.subscribe(request)
				.flatMap(subscribed -> {
					// The handle returned by the subscription is what the details query, the
					// streams and all later commands address.
					conference.setHandle(subscribed.getConferenceId());
					return mVccsConferenceApi_rx.getConferenceDetails(accountId, subscribed.getConferenceId());
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(details -> {
					conference.setDetails(details.getData());
					// The conference id comes from the details and is kept apart from the handle.
					conference.setId(details.getData().getId());
					if (withPin) {
						notifyObservers(o -> o.onPinSubscriptionSuccess(conference.getSubscriptionCode()));
					}
					// The conference streams start before the bridge is dialled, so they are
					// already running when the call connects.
					observeConference(accountId, conference.getHandle());
					fireOnConferenceChanged();
					callBridge(conference);
				}, error -> {
					Log.e(TAG, "subscribe - failed", error);
					// For a conference failure, the failure reason becomes the text. Otherwise the
					// exception message is used, and it may be null.
					String reason = error instanceof CollabConferenceFailure
							? String.valueOf(((CollabConferenceFailure) error).getFailureReason()) : error.getMessage();
					if (withPin) {
						// The conference and account stay in place, so sendPinAuthentication can
						// be called again with another PIN.
						mCollabConnecting = false;
						notifyObservers(o -> o.onPinSubscriptionFailed(reason));
					} else if (reason != null && reason.toLowerCase(Locale.ROOT).contains("lock")) {
						mConferenceLockedOut = true;
						mCollabConnecting = false;
						notifyObservers(ICollaborationObserver::onConferenceLockedSubscribeFailed);
					} else {
						mCollabConnecting = false;
						notifyObservers(o -> o.OnCollabSubscribeFail(conference.getBridgeSip()));
						forceUnsubscribe(null);
					}
				});
	}

	/**
	 * Calls the conference bridge with the SIP account; the call is marked as the VCCS call.
	 */
	private void callBridge(SimpleVccsConference conference) {
		// Both a SIP account and the bridge address from the connection info are needed. If either
		// is missing, the join is torn down.
		Account sipAccount = mEntityManager.findPrimaryAccount();
		String bridge = conference.getBridgeSip();
		if (sipAccount == null || bridge == null || bridge.isEmpty()) {
			Log.e(TAG, "callBridge - no SIP account or bridge address");
			connectionFailed();
			return;
		}
		String title = conference.getDetails() == null ? "" : conference.getDetails().getTitle();
		// The last argument of this overload is carried into the dial data as its VCCS flag.
		if (!mPhoneCtrl.call(bridge, sipAccount, title, CallData.ECallType.Generic, true)) {
			// A failed dial only clears connecting and reports the phone's last error. The
			// subscription stays until the conference is left.
			mCollabConnecting = false;
			notifyObservers(o -> o.onCollabCallError(mPhoneCtrl.getLastError()));
		}
	}

	private void observeConference(int accountId, int conferenceId) {
		// Clearing first disposes the streams and pending commands of any earlier conference, so
		// only this conference's remain.
		mConferenceDisposables.clear();
		// An error ends only the stream it came from. It is logged and that stream is not
		// restarted.
		mConferenceDisposables.add(mVccsConferenceApi_rx.observeParticipantChanges(accountId, conferenceId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> onParticipantsChanged(event.getData()),
						error -> Log.e(TAG, "participant changes failed", error)));
		mConferenceDisposables.add(mVccsConferenceApi_rx.observeScreenShareChanges(accountId, conferenceId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> onScreenShareChanged(event.getData()),
						error -> Log.e(TAG, "screen share changes failed", error)));
		mConferenceDisposables.add(mVccsConferenceApi_rx.observeVoiceActivityChanges(accountId, conferenceId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> {
					VccsConference.OnVoiceActivityChanged change = event.getData();
					// Keyed by participant handle, so each participant keeps only its latest
					// event.
					mVoiceActivityChangeList.put(change.getVccsConferenceParticipantHandle(), change);
					notifyObservers(o -> o.onParticipantVoiceActivityChanged(change));
				}, error -> Log.e(TAG, "voice activity changes failed", error)));
	}

	private void onParticipantsChanged(List<VccsConference.ParticipantStatus> participants) {
		// Events arriving after teardown are ignored.
		SimpleVccsConference conference = mMonitoredConference;
		if (conference == null) {
			return;
		}
		// Self is read before the update, so that its disappearance can be detected afterwards.
		VccsConference.ParticipantStatus oldSelf = ParticipantManager.getSelf();
		// ParticipantManager holds the list in static state. The diff tells whether this is a
		// whole new list or a set of joined, updated and left changes.
		ParticipantManager.Diff diff = ParticipantManager.updateParticipants(participants, conference.getDetails());

		if (diff.isNewList()) {
			notifyObservers(o -> o.onNewParticipantList(ParticipantManager.getParticipants(true)));
		} else {
			notifyObservers(o -> o.onParticipantListChanged(diff.getJoined(), diff.getUpdated(), diff.getLeft()));
		}
		if (diff.getHasSelfJustJoined()) {
			// Connecting ends when the user first appears in the participant list, not when the
			// call connects.
			mCollabConnecting = false;
			notifyObservers(ICollaborationObserver::onSelfJoinedConference);
		}
		if (diff.isPresenterChanged()) {
			notifyObservers(ICollaborationObserver::onPresenterInfoChanged);
		}
		if (diff.isAnyRecordingChanged()) {
			// Recording is derived from all participants, so any one of them recording marks the
			// conference as network recorded.
			boolean recording = ParticipantManager.isAnyRecording();
			conference.setIsNetworkRecording(recording);
			notifyObservers(o -> o.onNetworkRecordingChanged(recording));
		}
		if (diff.getNetworkMuteChanged()) {
			notifyObservers(ICollaborationObserver::onSelfNetworkMuteChanged);
		}
		// Self gone from the list without having left: the host removed us.
		if (oldSelf != null && ParticipantManager.getSelf() == null && !mOwnLeave) {
			// A kick is assumed only when the old self is among those that left in this diff,
			// matched by participant number. Example: self number 4 leaves while mOwnLeave is
			// false, which counts as a kick. leaveConference sets mOwnLeave first, so leaving that
			// way never does.
			for (VccsConference.ParticipantStatus left : diff.getLeft()) {
				if (left.getParticipantNumber() == oldSelf.getParticipantNumber()) {
					mParticipantKicked = true;
					notifyObservers(ICollaborationObserver::onSelfKicked);
					break;
				}
			}
		}
	}

	private void onScreenShareChanged(VccsConference.ScreenShareConfigEvent event) {
		// The previous state is read before updating, so the change can be classed as started,
		// stopped or merely updated.
		boolean wasActive = mScreenShareConfig.isActive();
		VccsConference.ParticipantStatus presenter = ParticipantManager.getPresenter();
		// The presenter is taken from the participant list, and UNKNOWN_ID is used when none is
		// known.
		int presenterHandle = presenter == null ? ParticipantManager.UNKNOWN_ID : presenter.getParticipantNumber();
		mScreenShareConfig.updateValues(event.getScreenShareActive(), event.getScreenShareURL(), false, presenterHandle);
		if (mScreenShareConfig.isActive() && !wasActive) {
			String sharer = presenter == null ? "" : presenter.getName();
			notifyObservers(o -> o.onScreenshareStarted(sharer));
		} else if (!mScreenShareConfig.isActive() && wasActive) {
			notifyObservers(ICollaborationObserver::onScreenshareStopped);
		} else {
			// Any event that does not switch sharing on or off counts as an update, including one
			// with a new URL.
			notifyObservers(ICollaborationObserver::onScreenshareUpdate);
		}
	}

	private void connectionFailed() {
		mCollabConnecting = false;
		notifyObservers(ICollaborationObserver::onCollabConnectionFailed);
		// Observers hear of the failure before the end notifications that the teardown sends.
		forceUnsubscribe(null);
	}

	/**
	 * Leaves the conference: ends the conference call and the subscription.
	 */
	public boolean leaveConference() {
		return leaveConference(false);
	}

	/**
	 * Leaves the conference. With callEnded set the conference call has ended already.
	 * @return true when leaving was started, false when there was no conference to leave.
	 */
	public boolean leaveConference(boolean callEnded) {
		// Without both a conference and an account there is nothing to leave, so false is returned
		// and no state changes.
		if (mMonitoredConference == null || mVccsAccount == null) {
			return false;
		}
		// Set before hanging up, so participant events arriving during the leave are not read as a
		// kick.
		mOwnLeave = true;
		if (!callEnded) {
			CallData call = getConferenceCall();
			if (call != null) {
				mPhoneCtrl.hangup(call.getCallId());
			}
		}
		final SimpleVccsConference conference = mMonitoredConference;
		// A null bridge address is sent as empty, so the unsubscribe is still attempted.
		String bridge = conference.getBridgeSip() == null ? "" : conference.getBridgeSip();
		dispose(mJoinDisposable);
		// Disposing the join step cancels any pending join. onErrorComplete swallows server
		// errors, so the local teardown follows whether or not the server accepted the
		// unsubscribe.
		mJoinDisposable = mVccsConferenceApi_rx.unsubscribe(mVccsAccount.getId(), bridge)
				.onErrorComplete()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> forceUnsubscribe(null));
		return true;
	}

	/**
	 * Ends the conference here without waiting for the server: stops observing, disconnects the
	 * collab account, clears the state and tells the observers the collaboration ended.
	 * @param onDone run when done, may be null
	 */
	void forceUnsubscribe(Runnable onDone) {
		// Every subscription is cancelled first, so no stream callback runs against the state
		// being cleared.
		mConferenceDisposables.clear();
		dispose(mJoinDisposable);
		dispose(mXmppAccountInfoDisposable);
		dispose(mInitCollabChatDisposable);
		// The account is captured because the field is nulled below while disabling runs in the
		// background.
		final SimpleVccsAccount account = mVccsAccount;
		if (account != null) {
			account.setState(EAccountState.UNREGISTERING);
			// Disabling is held by no disposable, so it keeps running after teardown. The SDK
			// account is deleted only once UNREGISTERED is reported, and errors are only logged.
			mAccountsSdkApi.disableAccount(account.getId(), true)
					.filter(event -> event.getNewState() == EAccountState.UNREGISTERED.getStateId())
					.firstElement()
					.subscribeOn(Schedulers.io())
					.subscribe(event -> mAccountsSdkApi.deleteAccount(account.getId()),
							error -> Log.w(TAG, "forceUnsubscribe - disable failed: " + error));
		}
		// Read before clearing, so the end notifications fire only when a conference was being
		// monitored. A repeated call stays silent but still runs onDone.
		boolean hadConference = mMonitoredConference != null;
		if (mMonitoredConference != null) {
			// The conference object is still held as the last monitored conference, so it is
			// marked unsubscribed.
			mMonitoredConference.setUnsubscribed(true);
		}
		mVccsAccount = null;
		mMonitoredConference = null;
		mCollabConnecting = false;
		mLeaveConferenceInProgress = false;
		mRecordingCall = false;
		mCollabXmppChatInfo = null;
		// Tells chat subscribers that the chat is gone.
		mCollabXmppChatInfoSubject.onNext(Optional.<CollabXmppChatInfo>missing());
		ParticipantManager.clear(true);
		mVoiceActivityChangeList.clear();
		mScreenShareConfig.updateValues(false, null, false, ParticipantManager.UNKNOWN_ID);
		if (hadConference) {
			fireOnVccsConnectionChanged(false);
			fireOnConferenceChanged();
			notifyObservers(ICollaborationObserver::onCollabEnded);
		}
		if (onDone != null) {
			onDone.run();
		}
	}

	/**
	 * Accepts null and skips disposables that are already disposed, so it can be called on any of
	 * the disposable fields at any time.
	 */
	void dispose(Disposable disposable) {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

	// =============================================================================================
	// State
	// =============================================================================================

	public SimpleVccsConference getMonitoredConference() {
		return mMonitoredConference;
	}

	/**
	 * The conference monitored last, also after it ended.
	 */
	public SimpleVccsConference getLastMonitoredConference() {
		return mLastMonitoredConference;
	}

	/**
	 * The call to the conference bridge, or null.
	 */
	public CallData getConferenceCall() {
		// Scans a copy of the phone's call list and returns the first call flagged as VCCS, the
		// flag set by the dial in callBridge.
		for (CallData call : mPhoneCtrl.getCallListCopy()) {
			if (call.isVccsCall()) {
				return call;
			}
		}
		return null;
	}

	public boolean hasConferenceCall() {
		return getConferenceCall() != null;
	}

	public boolean isConferenceCall(int callId) {
		CallData call = getConferenceCall();
		return call != null && call.getCallId() == callId;
	}

	/**
	 * A conference call is going on and the user is in the conference.
	 */
	public boolean isConferenceLive() {
		return hasConferenceCall() && mMonitoredConference != null && ParticipantManager.getSelf() != null;
	}

	public boolean hasVccsConnection() {
		// REGISTERED is set only in join, once the enable stream reports it, and forceUnsubscribe
		// clears the account.
		return mVccsAccount != null && mVccsAccount.getState() == EAccountState.REGISTERED;
	}

	public boolean isCollabStatusConnecting() {
		return mCollabConnecting;
	}

	public boolean isParticipantKicked() {
		return mParticipantKicked;
	}

	/**
	 * The call screen stays, showing why, when the user was removed or locked out.
	 */
	public boolean shouldKeepCollabOverlayScreen() {
		return mParticipantKicked || mConferenceLockedOut;
	}

	public boolean isConferenceLocked() {
		return mMonitoredConference != null && mMonitoredConference.isConferenceLock();
	}

	public boolean isChimeActive() {
		return mMonitoredConference != null && mMonitoredConference.isChime();
	}

	public boolean isMuteAllParticipants() {
		return mMonitoredConference != null && mMonitoredConference.isMuteAllParticipant();
	}

	public boolean isLockBridgeMute() {
		return mMonitoredConference != null && mMonitoredConference.isLockBridgeMute();
	}

	public boolean getNetworkRecordingStatus() {
		return mMonitoredConference != null && mMonitoredConference.isNetworkRecording();
	}

	public boolean isNetworkMuted() {
		VccsConference.ParticipantStatus self = ParticipantManager.getSelf();
		return self != null && self.getIsMuted();
	}

	public boolean isRecordingCall() {
		return mRecordingCall;
	}

	public void setRecordingCall(boolean recordingCall) {
		mRecordingCall = recordingCall;
	}

	/**
	 * A conference call may be recorded here once the user is in the conference; other calls may.
	 */
	public boolean isRecordingPossible(int callId) {
		// Example: any other call always passes, while the conference call passes only while it is
		// live.
		return !isConferenceCall(callId) || isConferenceLive();
	}

	public boolean hasAssignedVideoFloor() {
		VccsConference.ParticipantStatus self = ParticipantManager.getSelf();
		return self != null && self.getHasVideoFloor();
	}

	public int getVideoLayout() {
		// Without a conference, the focus layout is reported.
		return mMonitoredConference == null ? VccsConference.VideoLayout.Focus.getNumber() : mMonitoredConference.getVideoLayout();
	}

	public int getVideoResolution() {
		return mMonitoredConference == null ? 0 : mMonitoredConference.getVideoResolution();
	}

	public SparseArray<VccsConference.OnVoiceActivityChanged> getVoiceActivityChangeList() {
		return mVoiceActivityChangeList;
	}

	public boolean isScreenshareActive() {
		return mScreenShareConfig.isActive();
	}

	public String getScreenshareUrl() {
		return mScreenShareConfig.getUrl();
	}

	/**
	 * A copy of the screen share state, or null while no conference is monitored.
	 */
	public ScreenShareConfig GetScreenShareConfig() {
		// A copy is returned, so callers cannot change the controller's screen share state.
		return mMonitoredConference == null ? null : new ScreenShareConfig(mScreenShareConfig);
	}

	/**
	 * The conference chat, once it is connected.
	 */
	public CollabXmppChatInfo getConferenceChatInfo() {
		return mCollabXmppChatInfo;
	}

	/**
	 * The conference chat as a stream: missing until the chat is connected and after it ends.
	 */
	public io.reactivex.Observable<Optional<CollabXmppChatInfo>> getCollabXmppChatInfoObservable() {
		return mCollabXmppChatInfoSubject;
	}

	// =============================================================================================
	// Commands
	// =============================================================================================

	private boolean canCommand() {
		// Details are set only after subscribing, when the handle is already known, so commands
		// are refused until then.
		return mVccsAccount != null && mMonitoredConference != null && mMonitoredConference.getDetails() != null;
	}

	public void networkMute(boolean mute) {
		VccsConference.ParticipantStatus self = ParticipantManager.getSelf();
		// Muting yourself uses your own participant number, so it works only once you are in the
		// participant list.
		if (canCommand() && self != null) {
			muteParticipant(mute, self.getParticipantNumber());
		}
	}

	public void muteParticipant(boolean mute, int participantHandle) {
		if (!canCommand()) return;
		// Commands are added to mConferenceDisposables, so leaving or switching conference cancels
		// any that are still pending.
		mConferenceDisposables.add(mVccsConferenceApi_rx.muteParticipant(mVccsAccount.getId(), mMonitoredConference.getHandle(), participantHandle, mute)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> Log.d(TAG, "muteParticipant " + participantHandle + ": " + mute), this::onCommandError));
	}

	public void kickParticipant(int participantHandle) {
		if (!canCommand()) return;
		mConferenceDisposables.add(mVccsConferenceApi_rx.kickParticipant(mVccsAccount.getId(), mMonitoredConference.getHandle(), participantHandle)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> Log.d(TAG, "kickParticipant " + participantHandle), this::onCommandError));
	}

	public void setMuteAllParticipant(boolean mute) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setMuteOthers(mVccsAccount.getId(), conference.getHandle(), mute)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					// Local state changes only after the server confirms, and observers are told
					// after that.
					conference.setMuteAllParticipant(mute);
					fireOnConferenceChanged();
				}, this::onCommandError));
	}

	public void setLockBridgeMute(boolean lock) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setMuteLock(mVccsAccount.getId(), conference.getHandle(), lock)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setLockBridgeMute(lock);
					fireOnConferenceChanged();
				}, this::onCommandError));
	}

	public void setLockConference(boolean lock) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setParticipantsLock(mVccsAccount.getId(), conference.getHandle(), lock)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setConferenceLock(lock);
					fireOnConferenceChanged();
					// Only locking has a notification of its own. Unlocking is reported through
					// the conference change alone.
					if (lock) {
						notifyObservers(ICollaborationObserver::onConferenceIsLocked);
					}
				}, this::onCommandError));
	}

	public void setChime(boolean chime) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setChimeStatus(mVccsAccount.getId(), conference.getHandle(), chime)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setChime(chime);
					fireOnConferenceChanged();
				}, this::onCommandError));
	}

	public void setNetworkRecording(boolean record) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setNetworkRecording(mVccsAccount.getId(), conference.getHandle(), record)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setIsNetworkRecording(record);
					// Reported through the same recording callback that participant-based
					// recording changes use, rather than through onConferenceChanged.
					notifyObservers(o -> o.onNetworkRecordingChanged(record));
				}, this::onCommandError));
	}

	public void setVideoFloor(int participantHandle) {
		if (!canCommand()) return;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setVideoFloorParticipant(mVccsAccount.getId(), mMonitoredConference.getHandle(), participantHandle)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> Log.d(TAG, "setVideoFloor " + participantHandle), this::onCommandError));
	}

	public void setVideoLayout(VccsConference.VideoLayout layout) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setVideoLayout(mVccsAccount.getId(), conference.getHandle(), layout)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setVideoLayout(layout.getNumber());
					fireOnConferenceChanged();
				}, this::onCommandError));
	}

	public void setVideoResolution(int resolution) {
		if (!canCommand()) return;
		final SimpleVccsConference conference = mMonitoredConference;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setVideoResolution(mVccsAccount.getId(), conference.getHandle(), resolution)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					conference.setVideoResolution(resolution);
					fireOnConferenceChanged();
				}, this::onCommandError));
	}

	public void setScreenSharePresenter(int participantHandle) {
		if (!canCommand()) return;
		mConferenceDisposables.add(mVccsConferenceApi_rx.setScreenSharePresenter(mVccsAccount.getId(), mMonitoredConference.getHandle(), participantHandle)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> {
					// The presenter handle is stored locally once the request succeeds, without
					// waiting for a screen share event.
					mScreenShareConfig.setPresenterHandle(participantHandle);
					notifyObservers(ICollaborationObserver::onPresenterInfoChanged);
				}, this::onCommandError));
	}

	private void onCommandError(Throwable error) {
		// Every command failure looks the same to observers: the network error string.
		Log.e(TAG, "conference command failed", error);
		fireOnCollabError(R.string.tCollab_Error_NetworkError);
	}

	// =============================================================================================
	// Notifications
	// =============================================================================================

	private void notifyObservers(INotificationAction<ICollaborationObserver> action) {
		mObservers.notifyObservers(action);
	}

	private void fireOnConferenceChanged() {
		// The conference is read once, so the notification carries the value at firing time, which
		// is null after teardown.
		final SimpleVccsConference conference = mMonitoredConference;
		notifyObservers(o -> o.onConferenceChanged(conference));
	}

	private void fireOnVccsConnectionChanged(boolean connected) {
		notifyObservers(o -> o.onVccsConnectionChanged(connected));
	}

	void fireOnCollabChatStarted() {
		notifyObservers(ICollaborationObserver::onCollabChatStarted);
	}

	void fireOnCollabError(int error) {
		notifyObservers(o -> o.onCollabError(error));
	}
}
