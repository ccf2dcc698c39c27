/*
 * Keeps the current own presence in memory, publishes it to registered XMPP accounts, and fans
 * each change out to two observer lists and an Rx subject. A change can come from a user pick, a
 * presence the server reports, or a recalculation. Recalculation is triggered whenever the offered
 * statuses or any account's registration state change. Every change goes through setPresence,
 * which swaps the value under the object's lock and then notifies. Call shutdown to detach the
 * statuses observer and dispose the registration subscription.
 */
package com.lanvino.common.controller.presence;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.rx.AccountRegistrationStateTracker;
import com.rendator.sdk.XmppAccount;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * The user's own presence. The status the user picks is saved in settings; while it is not among
 * the statuses the accounts currently offer (e.g. no IM account is active), the first offered one
 * is used instead, and the saved pick comes back once it is offered again.
 */
public class OwnPresenceManager {

	private static final String TAG = "OwnPresenceManager";

	/**
	 * Passed to ISourceOfChangeObserver so a listener can tell a user pick from a recalculation or
	 * a server report. Only IncomingPassivePresence skips publishing.
	 */
	public enum SourceOfChange {
		/** The user picked the presence. */
		ManualUpdate,
		/** Worked out from the statuses the accounts offer. */
		Calculated,
		/** Learned from the server (presence set by another device). */
		IncomingPassivePresence
	}

	/**
	 * Receives the new and the previous presence of each change, as setPresence swapped them.
	 */
	public interface IObserver {
		void onPresenceUpdate(OwnPresence presence, OwnPresence previousPresence);
	}

	public interface ISourceOfChangeObserver {
		void onPresenceUpdate(OwnPresence presence, SourceOfChange sourceOfChange);
	}

	private final Settings mSettings;

	private final IAccounts mAccounts;

	private final OwnPresenceRepository mRepository;

	private final PresenceStatuses mPresenceStatuses;

	/**
	 * Observer lists with synchronized access. The manager notifies them outside its own lock.
	 */
	private final SyncObservableDelegate<IObserver> mObservable = new SyncObservableDelegate<>();

	private final SyncObservableDelegate<ISourceOfChangeObserver> mSourceOfChangeObservable = new SyncObservableDelegate<>();

	/**
	 * Serialized BehaviorSubject, so onNext can be called from several threads without breaking
	 * Rx's serial rule. A new subscriber gets the latest value first.
	 */
	private final Subject<OwnPresence> mPresenceSubject;

	/**
	 * Subscription to registration changes, disposed in shutdown.
	 */
	private final Disposable mAccountsDisposable;

	/**
	 * Read and written only under this object's lock, through getPresence and setPresence, so a
	 * reader always sees one whole OwnPresence.
	 */
	private OwnPresence mPresence;

	/**
	 * Kept in a field so the same instance is attached in the constructor and detached in
	 * shutdown, and it stays strongly held while attached weakly.
	 */
	private final PresenceStatuses.IPresenceStatusesObserver mStatusesObserver = this::recalculate;

	public OwnPresenceManager(Settings settings, IAccounts accounts, OwnPresenceRepository repository,
							  PresenceStatuses presenceStatuses, AccountRegistrationStateTracker accountRegistrationStateTracker) {
		mSettings = settings;
		mAccounts = accounts;
		mRepository = repository;
		mPresenceStatuses = presenceStatuses;
		// The starting value is the saved pick, or the branded online status with an empty note,
		// before any recalculation.
		mPresence = getSavedPresence();
		// The subject must exist before recalculate runs, because setPresence calls onNext on it.
		// Swapping these two lines would throw a NullPointerException.
		mPresenceSubject = BehaviorSubject.createDefault(mPresence).toSerialized();
		// May at once replace the saved pick with the first offered status, which publishes it. No
		// observer can be attached yet, so only the subject records the change.
		recalculate();
		// Attached after the first recalculate, so from here on every change to the status list
		// triggers a recalculation.
		presenceStatuses.getObservable().attachWeakObserver(mStatusesObserver);
		// Each registration change recalculates and then republishes. An account that has just
		// registered therefore gets the current presence even when recalculate finds nothing to
		// change. An error ends this subscription after CrashInDebug handles it.
		mAccountsDisposable = accountRegistrationStateTracker.getAnyChangeFlowable().subscribe(
				signal -> {
					recalculate();
					publishToXmppAccounts(getPresence());
				},
				e -> CrashInDebug.with(TAG, e));
	}

	/**
	 * Only the two sources that feed recalculate are stopped; the subject is not completed and the
	 * observers stay attached.
	 */
	public void shutdown() {
		mPresenceStatuses.getObservable().detachObserver(mStatusesObserver);
		mAccountsDisposable.dispose();
	}

	/**
	 * Synchronized to pair with the locked write in setPresence.
	 */
	public synchronized OwnPresence getPresence() {
		return mPresence;
	}

	/**
	 * Emits the current presence on subscription and every change after it.
	 */
	public Observable<OwnPresence> getPresenceObservable() {
		// hide stops callers from casting the result back to a Subject and pushing values into it.
		return mPresenceSubject.hide();
	}

	public IObservable<IObserver> getObservable() {
		return mObservable;
	}

	public IObservable<ISourceOfChangeObserver> getSourceOfChangeObservable() {
		return mSourceOfChangeObservable;
	}

	/**
	 * The user's pick: saved, applied and published.
	 */
	public void updateAndSavePresence(OwnPresence presence) {
		// Saved before it is applied, so a recalculation running meanwhile reads the new pick. A
		// pick whose status is not offered is still applied now. The next recalculation replaces
		// it with the first offered status, while the pick itself stays saved.
		mRepository.savePresenceToSettings(presence);
		setPresence(presence, SourceOfChange.ManualUpdate);
	}

	/**
	 * A presence the server reports for this user: saved and applied, not published back.
	 */
	public void handleIncomingPassivePresence(OwnPresence presence) {
		// Saved like a manual pick, so later recalculations keep this presence for as long as its
		// status is offered.
		mRepository.savePresenceToSettings(presence);
		setPresence(presence, SourceOfChange.IncomingPassivePresence);
	}

	/**
	 * Do Not Disturb can be set when it is offered and an account is active to carry it.
	 */
	public boolean canChangeToDnDStatus() {
		// Example: with DoNotDisturb offered but no active account, this returns false.
		return mPresenceStatuses.getList().contains(EPresenceStatus.DoNotDisturb)
				&& !mAccounts.getAccounts(AccountsFilter.ACTIVE).isEmpty();
	}

	/**
	 * A custom note travels with published presence, so it needs an active IM (presence) account.
	 */
	public boolean canChangeCustomNote() {
		return !mAccounts.getAccounts(AccountsFilter.ACTIVE_IM).isEmpty();
	}

	/**
	 * The note to publish with the presence: none when notes are disabled by branding.
	 */
	public static String sanitizeCustomNoteForPublishing(OwnPresence presence, ISettingsReader<ESetting> settings) {
		if (settings.getBool(ESetting.FeatureDisableMyStatusNote))
			return "";
		return presence.getRealPresenceNote();
	}

	private OwnPresence getSavedPresence() {
		// The fallback is never written back to settings, so it is rebuilt on each call while
		// nothing is saved.
		Optional<OwnPresence> saved = mRepository.getPresenceFromSettings();
		if (saved.getHasValue())
			return saved.getValue();
		return new OwnPresence(EPresenceStatus.Companion.getBrandedOnlineStatus(mSettings), "");
	}

	private void recalculate() {
		java.util.List<EPresenceStatus> offered = mPresenceStatuses.getList();
		// With nothing offered there is no status to fall back to, so the current presence is kept
		// as it is.
		if (offered.isEmpty())
			return;
		OwnPresence saved = getSavedPresence();
		// Example: the saved pick is Busy with note "x" and the offered list is [Away,
		// DoNotDisturb]. Busy is not offered, so the calculated presence is Away with an empty
		// note. The live presence loses the note, which stays in settings.
		OwnPresence calculated = offered.contains(saved.getStatus()) ? saved : new OwnPresence(offered.get(0), "");
		OwnPresence current = getPresence();
		// Status and note are both compared, so a change to the note alone also counts. An equal
		// result sends nothing to observers or the server.
		if (calculated.getStatus() != current.getStatus()
				|| !calculated.getRealPresenceNote().equals(current.getRealPresenceNote())) {
			setPresence(calculated, SourceOfChange.Calculated);
		}
	}

	/**
	 * No equality check is made here, so a caller that passes the current presence again still
	 * publishes and notifies.
	 */
	private void setPresence(OwnPresence presence, SourceOfChange source) {
		OwnPresence previous;
		// Only the swap of the previous and new values is locked; publishing and notifying run
		// after the lock is released.
		synchronized (this) {
			previous = mPresence;
			mPresence = presence;
		}
		Log.d(TAG, "Presence " + previous + " -> " + presence + " (" + source + ")");
		// A presence learned from the server is not sent back to it, while user picks and
		// recalculated values are.
		if (source != SourceOfChange.IncomingPassivePresence) {
			publishToXmppAccounts(presence);
		}
		// Notification order is the subject first, then the previous-value observers, then the
		// source-of-change observers.
		mPresenceSubject.onNext(presence);
		mObservable.notifyObservers(observer -> observer.onPresenceUpdate(presence, previous));
		mSourceOfChangeObservable.notifyObservers(observer -> observer.onPresenceUpdate(presence, source));
	}

	/**
	 * Sends the presence to the server of each registered XMPP account, as the SDK's canned status
	 * with the note (SIP accounts publish through SipBuddyPresenceController).
	 */
	private void publishToXmppAccounts(OwnPresence presence) {
		// An account with no SDK object, or one not registered, is skipped. It gets the presence
		// on its next registration change through the subscription made in the constructor.
		for (Account account : mAccounts.getAccounts(AccountsFilter.XMPP)) {
			XmppAccount sdkAccount = account.getSdkXmppAccount();
			if (sdkAccount != null && account.getState() == ERegistrationState.Registered) {
				// The note goes through sanitizeCustomNoteForPublishing with this manager's
				// settings before it is sent.
				sdkAccount.publishCannedPresence(toXmppCannedStatus(presence.getStatus()), sanitizeCustomNoteForPublishing(presence, mSettings));
			}
		}
	}

	/** The SDK's canned status for a status: the reverse of XmppBuddies' getXmppUIPresenceStatusFromSDKCannedStatus. */
	private static int toXmppCannedStatus(EPresenceStatus status) {
		// Away, Idle and BeRightBack share one code, so the SDK cannot tell them apart. Any status
		// not listed falls to the default.
		switch (status) {
			case Away: case Idle: case BeRightBack: return 2;
			case Busy: return 4;
			case OutToLunch: return 5;
			case OnVacation: return 6;
			case OnHoliday: return 7;
			case Other: return 8;
			case OnThePhone: return 9;
			case DoNotDisturb: return 10;
			case AppearOffline: return 12;
			case Offline: return 14;
			default: return 1;
		}
	}
}
