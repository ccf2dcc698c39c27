/*
 * Connects the main screen to app-wide controllers. It listens to the phone, accounts, license,
 * settings, collaboration, provisioning and coordinated-event sources, and turns their callbacks
 * into Events that it fires to whatever view is subscribed. Flows that need the user's consent,
 * such as sign-out, shutdown and emergency dialing, store a Runnable in mPendingTask and fire a
 * dialog event; the view later calls executePendingTask or resetPendingTask. Intent-initiated
 * calls wait in mPendingEmergencyCall until they are dialed, sent to the native dialer, or dropped
 * when registration fails. Observers attached in onCreate are detached in onDestroy, while the
 * coordinated-event listener follows onSubscribe and onUnsubscribe.
 */
package com.lanvino.voip.ui.main.coordinator;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.lanvino.common.BriaApplication;
import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsShutdownReadyListener;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.accounts.core.filters.AndFilter;
import com.lanvino.common.controller.accounts.core.mwi.Mwi;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.billing.BillingCtrl;
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage;
import com.lanvino.common.controller.calllog.repository.CallLogRepository;
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo;
import com.lanvino.common.controller.collaboration.CollaborationController;
import com.lanvino.common.controller.collaboration.ICollaborationObserver;
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter;
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventListener;
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.filetransfer.FileTransferApi;
import com.lanvino.common.controller.im.filetransfer.FileUpload;
import com.lanvino.common.controller.im.remotestorage.xmppsync.XmppSyncUiHelper;
import com.lanvino.common.controller.license.ILicenseCtrlObserver;
import com.lanvino.common.controller.license.LicenseController;
import com.lanvino.common.controller.onboarding.OnboardingModule;
import com.lanvino.common.controller.phone.CallIntentParseResult;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver;
import com.lanvino.common.controller.provisioning.core.Provisioning;
import com.lanvino.common.controller.provisioning.core.ProvisioningError;
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotesync.ERemoteSyncState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.branding.EPushNagState;
import com.lanvino.common.controller.settings.branding.ProvisioningRequestInfo;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.ssm.SsmController;
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo;
import com.lanvino.common.debugging.StrictMode;
import com.lanvino.common.logoutwhencharging.LogoutWhenCharging;
import com.lanvino.common.mdm.MdmUtils;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.SystemServices;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.pushtotalk.PushToTalk;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.helpers.badges.BadgeId;
import com.lanvino.common.uiframework.helpers.badges.BadgeUpdateListenerAdapter;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.ISendLogObserver;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogUtils;
import com.lanvino.common.util.SendLog;
import com.lanvino.common.util.Stopwatch;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.Validator;
import com.lanvino.common.util.VerificationUtils;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.call.CallActivity;
import com.lanvino.voip.ui.login.LoginActivity;
import com.lanvino.voip.ui.main.MainActivity;
import com.lanvino.voip.ui.main.misc.VoiceMailKt;
import com.lanvino.voip.ui.shared.SplashActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract presenter that is also the settings observer, the badge change listener handed to
 * BadgeUpdateListenerAdapter, and the remote-debug exit listener. Subclasses must keep the super
 * calls in the lifecycle overrides, because observer registration happens there.
 */
public abstract class AbstractMainCoordinatorPresenter extends AbstractPresenter
    implements ISettingsObserver, BadgeUpdateListenerAdapter.BadgeChangeListener, RemoteDebugController.HdaAppExitCommandListener {

  private final static String TAG = "PhoneCoordinatorPresent";

  /**
   * Event types fired to the subscribed view through firePresenterEvent. The payload depends on
   * the type: SHOW_TOAST carries a String, SHOW_EMERGENCY_MESSAGE a two-element String array of
   * title then message, NO_AUDIO_FIX and REQUEST_VCCS_PROMPT a Bundle, COORDINATED_EVENT a Pair of
   * event type and Bundle, GO_TO_DIALER the number, and BADGE_INFO_CHANGED the BadgeId. Many types
   * carry no payload.
   */
  public enum Events implements IPresenterEventTypeEnum {
    SHOW_TOAST, SHOW_EMERGENCY_MESSAGE, CLOSE_ACTIVITY, COORDINATED_EVENT, CALL_DROP_DIALOG_REQUIRED, CALLS_DROPPED, LOGGED_OUT, CALL_PROMPT_REQUIRED, EMERGENCY_PHONE_PERMISSION, GO_TO_DIALER, GO_TO_SETTINGS, REQUEST_VCCS_PROMPT, NO_AUDIO_FIX, SHOW_GOOD_REVIEW_PROMPT, NO_VOIP_CONNECTION, CHAT_VISIBILITY_CHANGED, BADGE_INFO_CHANGED, PUSH_DIALOG_REQUIRED, PUSH_REGISTERING_DIALOG_REQUIRED, PROGRESS_DIALOG_REQUIRED, PRESENCE_UPDATED, ACCOUNT_INFO_UPDATED, OUTPUT_BUTTON_UPDATED, MUTE_BUTTON_UPDATED, ACTIVE_CALL_CHANGED, FIRE_TO_CALL_MODE_SCREEN, GENBAND_REQUEST_MOBILE_DN, START_WIZARD_ACTIVITY, PIN_REQUIRED_DIALOG, FIRE_DATA_COLLECTION_DIALOG, SHOW_PUSH_NAG_DIALOG, WARNING_DIALOG_AND_WIPE_ON_LOGOUT, SHOW_TELECOM_NATIVE_INTEGRATION_DIALOG, INVALIDATE_MENU
  }

  /**
   * Parsed call request from an intent, plus whether missed calls should be marked read before
   * dialing. The fields are package-private and are read directly by makeIntentCall, the dial
   * helpers and the accounts observer. parseResult may be empty, and each of those readers checks
   * getHasValue before calling getValue.
   */
  public final static class IntentCallInfo {

    Optional<CallIntentParseResult> parseResult;
    boolean clearMissedCalls;

    public IntentCallInfo(Optional<CallIntentParseResult> parseResult, boolean clearMissedCalls) {
      this.parseResult = parseResult;
      this.clearMissedCalls = clearMissedCalls;
    }
  }

  /**
   * These seven settings are passed to attachWeakObserver in onCreate as the set to watch. A new
   * branch in onSettingsChanged for any other setting also needs that setting added here.
   */
  private final Set<ESetting> mObservedSettings = EnumSet.of(ESetting.FeatureImps, ESetting.ImPresence, ESetting.Sms, ESetting.TelecomFrameworkIntegrationEnabled, ESetting.TelecomNativeDialerIntegration, ESetting.GcmRegistrationId,
      ESetting.GuiVisibilities);
  /**
   * The single deferred action waiting on a user dialog: call drop, progress or emergency
   * permission. A new assignment replaces any earlier one. executePendingTask runs it and
   * resetPendingTask discards it.
   */
  private Runnable mPendingTask;
  /**
   * Set by attemptIntentCall for every intent call, not only emergency ones. Non-null means a dial
   * is still outstanding, and the accounts observer retries or abandons it as registration
   * changes.
   */
  private IntentCallInfo mPendingEmergencyCall;
  /**
   * Cached result of checkIsChatAllowed, so onSettingsChanged fires CHAT_VISIBILITY_CHANGED only
   * when the value actually flips.
   */
  private boolean mIsChatAllowed;
  /**
   * True while a shutdown waits for accounts to finish or for the activity to close. onUnsubscribe
   * kills the app when it is set. onSubscribe clears it and sends the user to settings with the
   * push-registering dialog.
   */
  private boolean mIsShutDownScheduled;
  private NetworkStateReceiver mNetworkStateReceiver;
  /**
   * Created in onCreate with this presenter as its listener, so badge changes arrive in
   * onBadgeInfoChanged; destroyed in onDestroy.
   */
  private BadgeUpdateListenerAdapter mBadgeListener;
  /**
   * Non-null only while a silent log upload started in onCreate is in flight. Each terminal
   * observer callback resets it, and onDestroy cancels it if it is still set.
   */
  private SendLog mSendLog;
  private Disposable mAppRatingDisposable;
  private Disposable mClearMissedCallsDisposable;

  /**
   * Registered in onSubscribe and removed in onUnsubscribe, so coordinated events only reach a
   * subscribed view. A few event types get their own presenter event or trigger a subscription
   * check. All other types are forwarded unchanged as COORDINATED_EVENT, with a Pair of the type
   * and its Bundle.
   */
  private CoordinatedEventListener mCoordinatedEventListener = new CoordinatedEventListener() {

    @Override
    public void onCoordinatedEvent(CoordinatedEventType aEvent, Bundle aData) {
      Log.d(TAG, "Received event " + aEvent + ". Data: " + aData);
      switch (aEvent) {
      case GENBAND_REQUEST_DIALOG:
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.FIRE_TO_CALL_MODE_SCREEN, aData);
        break;
      case GENBAND_REQUEST_MOBILE_DN:
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.GENBAND_REQUEST_MOBILE_DN, aData);
        break;
      case COORDINATED_RUNTIME_BRANDING:
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tBrandingComplete));
        break;
      case COORDINATED_SUBSCRIPTION_STATE_CHANGED:
        // A subscription state change re-runs checkSubscription. That can start the wizard and
        // close this activity when the user is unlicensed and was never subscribed.
        checkSubscription();
        break;
      case COLLAB_PIN_REQUIRED:
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.PIN_REQUIRED_DIALOG);
        break;
      default:
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.COORDINATED_EVENT, new Pair<>(aEvent, aData));
      }
    }
  };

  /**
   * License failures are shown only as toasts. The SDK failure joins its title and message with ":
   * ", so a title "T" and a message "M" become "T: M".
   */
  private ILicenseCtrlObserver mLicenseObserver = new ILicenseCtrlObserver() {

    @Override
    public void onLicenseNotAllowed() {
      String errorMsg = getString(R.string.tLicenseErrorGeneric);
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, errorMsg);
    }

    @Override
    public void onSdkLicenseValidateFailure(String errorTitle, String errorMsg) {
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, errorTitle + ": " + errorMsg);
    }
  };

  /**
   * Forwards phone controller callbacks to the view as presenter events. It is attached weakly in
   * onCreate and detached in onDestroy.
   */
  private PhoneObserverAdapter mPhoneListener = new PhoneObserverAdapter() {

    @Override
    public void onNoAudioFix(com.lanvino.common.sdkwrapper.CallData callData, NetworkStateReceiver.ENetworkType aNetworkType) {
      super.onNoAudioFix(callData, aNetworkType);

      // Defaults to an empty string when the call data or its account is missing, so the bundle
      // always carries a non-null identifier for the view to pass back to stopFixingAudio.
      String accountIdentifier = "";
      if (callData != null && callData.getAccount() != null) {
        accountIdentifier = callData.getAccount().getIdentifier();
      }

      Bundle data = new Bundle(2);
      data.putString("KEY_AUDIO_FIX_ACCOUNT_IDENTIFIER", accountIdentifier);
      data.putSerializable("KEY_AUDIO_FIX_NETWORK", aNetworkType);
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.NO_AUDIO_FIX, data);
    }

    @Override
    public void onFallbackCallToNative(String aPhoneNumber) {
      super.onFallbackCallToNative(aPhoneNumber);
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.NO_VOIP_CONNECTION, aPhoneNumber);
    }

    @Override
    public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState aState, CallData aCallData) {
      // dropCalls fires the same CALLS_DROPPED event directly when nothing was active, so the view
      // handles both paths alike. Going idle is ignored while a VCCS connection still exists.
      if (aState == IPhoneCtrlEvents.EPhoneState.eIdle && !getCollaborationController().hasVccsConnection()) {
        // Call ends - leave conference
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.CALLS_DROPPED);
      }
    }
  };

  /**
   * Called by accounts once prepareShutdown has finished its work. The flag is cleared first, so a
   * later onUnsubscribe does not schedule a second kill, and then killApplication is posted.
   */
  private IAccountsShutdownReadyListener mShutdownListener = () -> {
    setShutDownScheduled(false);
    AbstractMainCoordinatorPresenter.this.post(() -> AbstractMainCoordinatorPresenter.this.killApplication());
  };

  /**
   * Only onChannelStateChanged does work. On each channel change it either dials the pending
   * intent call or abandons it, depending on whether the relevant account registered or failed.
   */
  private IAccountsStateObserver mAccountsListener = new IAccountsStateObserver() {

    @Override
    public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id,
        IRegistrationChannelState state) {
      Log.d(TAG, "onAccountStatusChanged: acc status = " + account.getState().toString());

      // if there's a pending emergency call dial if possible
      final IntentCallInfo callInfo = mPendingEmergencyCall;
      if (callInfo != null) {
        // Counted up front but used only on the failure path, to tell whether this account was the
        // only enabled SIP account.
        int activeSipAccountsCount = getAccounts().getAccounts(AccountsFilter.ENABLED_SIP).size();

        // The call is placed only when both the account's overall state and its SIP channel are
        // Registered. A registered account whose SIP channel is still pending leaves the call
        // waiting.
        if (account.getState() == ERegistrationState.Registered) {
          if (account.getChannelState(ERegistrationChannel.Sip).getState() == ERegistrationState.Registered) {

            // check if there's a target account and if it's the one that registered
            if (callInfo.parseResult.getHasValue()) {
              String dialAccount = callInfo.parseResult.getValue().getAccountIdentifier();
              boolean accountToDialFromRegistered = !TextUtils.isEmpty(dialAccount) && dialAccount.equals(account.getIdentifier());

              // Dials when no target account was requested, so any registered account will do, or
              // when the account that registered is the requested one. Example: the target is
              // "acc2" and "acc1" registers, so the call keeps waiting.
              if (TextUtils.isEmpty(dialAccount) || accountToDialFromRegistered) {
                // On success makeIntentCall clears mPendingEmergencyCall, so later registrations
                // will not dial again. If both dial paths still decline, the info stays pending
                // for the next change.
                makeIntentCall(false);
              }
            }
          }
        } else {
          // Only RegistrationFailed and Unregistered end an attempt. Any other transitional state
          // leaves the call pending.
          if (account.getState() == ERegistrationState.RegistrationFailed || account.getState() == ERegistrationState.Unregistered) {
            if (callInfo.parseResult.getHasValue()) {
              String dialAccount = callInfo.parseResult.getValue().getAccountIdentifier();

              // check if there's a target account and if it's the one that failed
              if (TextUtils.isEmpty(dialAccount)) {

                // There are 3 possibilities here:
                // 1. There's only 1 active SIP account, which is the primary account that failed to register, we can't
                // make a call out
                // 2. There are multiples active SIP accounts, all of them has registration failure, we can't make a
                // call out
                // 3. Some use case I haven't thought of
                if (activeSipAccountsCount == 1) {
                  Log.e(TAG, "PrimarySIP account failed to register, unable to dial out");

                  // There's no active accounts, clear the pending call and don't try to dial
                  mPendingEmergencyCall = null;

                  String errorMsg = getString(R.string.tNoActiveSipAccount);
                  AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, errorMsg);
                } else if (activeSipAccountsCount > 1) {
                  // With several enabled SIP accounts, the call is dropped only if every one is in
                  // RegistrationFailed. An Unregistered account counts as still usable here.
                  // Example: one account Failed and one Unregistered gives haveNonFailedAccounts =
                  // true, so the call keeps waiting.
                  boolean haveNonFailedAccounts = false;
                  List<Account> activeSipAccounts = getAccounts().getAccounts(AccountsFilter.ENABLED_SIP);
                  for (Account activeAccount : activeSipAccounts) {
                    if (activeAccount.getState() != ERegistrationState.RegistrationFailed) {
                      haveNonFailedAccounts = true;
                      break;
                    }
                  }

                  if (!haveNonFailedAccounts) {
                    Log.e(TAG, "All SIP accounts failed to register, unable to dial out");

                    // There's no active accounts, clear the pending call and don't try to dial
                    mPendingEmergencyCall = null;

                    String errorMsg = getString(R.string.tNoActiveSipAccount);
                    AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, errorMsg);
                  }
                }
              } else if (dialAccount.equals(account.getIdentifier())) {
                Log.e(TAG, "Account to be used failed to register, unable to dial out");

                // The target account failed to register, we can't make a call out
                mPendingEmergencyCall = null;

                String errorMsg = getString(R.string.tAccountRegistrationFailed);
                AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, errorMsg);
              }
            }
          }
        }
      }
    }

    @Override
    public void onStateChanged(Account aAccount, ERegistrationState aState) {
    }
  };

  /**
   * Attached in onSubscribe, and only when the provisioning feature is enabled at that moment.
   */
  private IProvisioningObserver mProvisioningCtrlObserver = new IProvisioningObserver() {

    @Override
    public void onProvisioningStateChanged() {
      Bundle data = new Bundle();
      // LOGGED_OUT always carries a Bundle. It holds the device-activation-limit flag only when
      // wipe-on-logout is enabled; otherwise it is empty.
      if (getProvisioning().getLoginState() == EProvisioningState.LoggedOut) {
        if (getSettings().getBool(ESetting.FeatureWarningDialogAndWipeOnLogout)) {
          data.putBoolean(OnboardingModule.Companion.getDEVICE_ACTIVATION_LIMIT(), true);
        }
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.LOGGED_OUT, data);
      }
    }

    @Override
    public void onProvisioningError(ProvisioningError aProvError) {
      // A server error whose message contains "Limit Reached" forces logOut. Other provisioning
      // errors are ignored here.
      if (aProvError.getError() == ProvisioningError.EError.ErrorFromServer
          && aProvError.getMessage().contains("Limit Reached")) {
        AbstractMainCoordinatorPresenter.this.logOut();
      }
    }

  };

  /**
   * Each terminal outcome resets mSendLog, so onDestroy does not cancel a finished upload. Success
   * also turns off auto-send, so the silent upload in onCreate does not repeat on the next launch.
   */
  private ISendLogObserver mSendLogObserver = new ISendLogObserver() {

    @Override
    public void onSendLogSuccess(String aMessage) {
      Log.d(TAG, "onSendLogSuccess()");
      Utils.setAutoSendLog(getContext(), false);
      mSendLog = null;
    }

    @Override
    public void onSendLogFailed() {
      onSendLogSuccess(null);
    }

    @Override
    public void onSendLogFailed(String aErrorType) {
      Log.d(TAG, "onSendLogFailed()");
      mSendLog = null;
    }

    @Override
    public void onSendLogCanceled() {
      Log.d(TAG, "onSendLogCanceled()");
      mSendLog = null;
    }

    @Override
    public void onSendLogArchiveCreated() {
      Log.d(TAG, "onSendLogArchiveCreated()");
    }

    @Override
    public void onSendLogArchiveCreationFailed() {
      Log.d(TAG, "onSendLogArchiveCreationFailed()");
      mSendLog = null;
    }
  };

  /**
   * Shows collaboration failures as toasts. onCollabError's integer is used directly as a string
   * resource id, so it must be a valid resource.
   */
  private ICollaborationObserver mCollabObserver = new CollabObserverAdapter() {

    @Override
    public void onCollabError(int aErrorCode) {
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, getString(aErrorCode));
    }

    @Override
    public void onCollabCallError(BriaError aError) {
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, aError.getDescription());
    }

    @Override
    public void OnCollabSubscribeFail(String aMsg) {
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.SHOW_TOAST, aMsg);
    }

    @Override
    public void onCollabKillActivity() {
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.CALLS_DROPPED);
    }

    @Override
    public void onRequestVccsPrompt(Uri aUri) {
      Bundle data = new Bundle(2);
      // Uses the same key as tryToJoinConference, so the view reads the conference URI from one
      // place.
      data.putParcelable("KEY_VCCS_INTENT_URI", aUri);
      AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.REQUEST_VCCS_PROMPT, data);
    }

    @Override
    public void onSameVccsJoinRequested() {
      // Brings the call screen back for a conference that is already joined. CLEAR_TOP brings an
      // existing CallActivity to the front instead of stacking another, and NEW_TASK allows the
      // start from a context that may not be an activity.
      Intent intent = new Intent(getContext(), CallActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("AVOID_WIZARD", true);
      intent.putExtra("CALL_ACTIVITY_ORIGIN", "COLLABORATION_CALL_ORIGIN");
      getContext().startActivity(intent);
    }
  };

  /**
   * Each accessor below resolves from the BriaGraph singleton on every call rather than caching
   * the instance.
   */
  private Settings getSettings() {
    return BriaGraph.INSTANCE.getSettings();
  }

  private IAccounts getAccounts() {
    return BriaGraph.INSTANCE.getAccounts();
  }

  private DeviceFeatures getdDeviceFeatures() {
    return BriaGraph.INSTANCE.getDeviceFeatures();
  }

  private CallLogRepository getCallLogRepo() {
    return BriaGraph.INSTANCE.getCallLogRepo();
  }

  private PttCallLogRepo getPttCallLog() {
    return BriaGraph.INSTANCE.getPttCallLog();
  }

  private OwnPresenceManager getOwnPresenceManager() {
    return BriaGraph.INSTANCE.getOwnPresenceManager();
  }

  private ImData getImData() {
    return BriaGraph.INSTANCE.getImData();
  }

  private XmppSyncUiHelper getXmppSyncHelper() {
    return BriaGraph.INSTANCE.getXmppSyncUiHelper();
  }

  private LogoutWhenCharging getLogoutWhenCharging() {
    return BriaGraph.INSTANCE.getLogoutWhenCharging();
  }

  private SsmController getSsmController() {
    return BriaGraph.INSTANCE.getSsmController();
  }

  private CollaborationController getCollaborationController() {
    return BriaGraph.INSTANCE.getCollaborationController();
  }

  private Provisioning getProvisioning() {
    return BriaGraph.INSTANCE.getProvisioning();
  }

  private CallLogRemoteStorage getCallLogSync() {
    return BriaGraph.INSTANCE.getRemoteCallLogStorage();
  }

  private BillingCtrl getBillingCtrl() {
    return BriaGraph.INSTANCE.getBillingCtrl();
  }

  private LicenseController getLicenseController() {
    return BriaGraph.INSTANCE.getLicenseController();
  }

  private PhoneController getPhoneCtrl() {
    return BriaGraph.INSTANCE.getPhoneCtrl();
  }

  private RemoteDebugController getRemoteDebugController() {
    return BriaGraph.INSTANCE.getRemoteDebugController();
  }

  private Mwi getMwi() {
    return BriaGraph.INSTANCE.getMwi();
  }

  private SystemServices getSystemServices() {
    return BriaGraph.INSTANCE.getSystemServices();
  }

  private void sendMessagingAccountsAnalytics() {
    BriaGraph.INSTANCE.sendMessagingAccountsAnalytics();
  }

  private PushToTalk getPushToTalk() {
    return BriaGraph.INSTANCE.getPushToTalk();
  }

  private FileUpload getFileUpload() {
    return BriaGraph.INSTANCE.getFileUpload();
  }

  private FileTransferApi getFileTransfer() {
    return BriaGraph.INSTANCE.getFileTransfer();
  }

  /**
   * The view sets this after it shows the push dialog. shutDown consumes it once, resets it to
   * false and goes on to prepareShutdown, so the next exit asks again.
   */
  private boolean alreadyOpenedPushDialog;

  public void setAlreadyOpenedPushDialog(boolean alreadyOpened) {
    this.alreadyOpenedPushDialog = alreadyOpened;
  }

  // ================================================================================================
  // LIFECYCLE
  // ================================================================================================

  @Override
  public void onCreate() {
    // Observers attached here are detached in onDestroy. The coordinated-event listener and the
    // provisioning observer are handled in onSubscribe instead.
    super.onCreate();

    getPhoneCtrl().getObservable().attachWeakObserver(mPhoneListener);
    BriaGraph.INSTANCE.getAccounts().attachStateObserver(mAccountsListener);
    getLicenseController().getObservable().attachWeakObserver(mLicenseObserver);
    getSettings().attachWeakObserver(this, mObservedSettings);
    getCollaborationController().getObservable().attachWeakObserver(mCollabObserver);

    mBadgeListener = new BadgeUpdateListenerAdapter(this, getSettings(), getAccounts(), BriaGraph.INSTANCE.getBuddyRequests(), getSsmController());

    // Seeds the cache before any setting change arrives, so the first comparison in
    // onSettingsChanged is meaningful.
    mIsChatAllowed = checkIsChatAllowed();
    if (getPhoneCtrl().isAddGpsHeaderEnabled()) {
      getPhoneCtrl().connectLocationTracker();
    }
    // The remote-debug exit listener is registered only when the feature is on; onDestroy
    // unregisters it under the same check.
    if (getSettings().getBool(ESetting.FeatureRemoteDebug)) {
      getRemoteDebugController().setHdaAppExitCommandListener(this);
    }

    Context context = getContext();
    // Silent log upload runs only for the generic build or the two beta brands, and only when the
    // auto-send flag is set. A successful upload clears that flag.
    boolean isBeta = Utils.Brands.isGeneric(context) || Utils.Brands.isBrand(context, "Bria-Beta")
        || Utils.Brands.isBrand(context, "BriaStretto-Beta");
    if (isBeta && Utils.checkAutoSendLog(context)) {
      silentSendLog(getContext().getApplicationContext());
    }

    // Kept in a field because isPushDialogRequired reads its active network during shutdown.
    mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();

    // Each emission from the rating driver fires the review prompt, and errors go to CrashInDebug.
    // The subscription is disposed in onDestroy.
    mAppRatingDisposable = BriaGraph.INSTANCE.getGoodReviewDriver().getShowAppRatingDialogObservable().subscribe(
        v -> firePresenterEvent(Events.SHOW_GOOD_REVIEW_PROMPT),
        e -> CrashInDebug.with(TAG, e));
  }

  @Override
  public void onSettingsChanged(Set<ESetting> aChangedSettings) {
    if (aChangedSettings == null) {
      Log.e(TAG, "Changed settings are null");
      return;
    }

    if (aChangedSettings.contains(ESetting.FeatureImps) || aChangedSettings.contains(ESetting.ImPresence) || aChangedSettings
        .contains(ESetting.Sms)) {
      // Compares the cached value with a fresh check. Example: with IM on and presence and SMS
      // both off, chat is not allowed; turning SMS on makes the check true, flips the cache and
      // fires the event once.
      if (mIsChatAllowed != checkIsChatAllowed()) {
        Log.i(TAG, "Changed chat visibility");
        mIsChatAllowed = !mIsChatAllowed;
        firePresenterEvent(Events.CHAT_VISIBILITY_CHANGED);
      }
    }

    if (aChangedSettings.contains(ESetting.TelecomFrameworkIntegrationEnabled)) {
      // The warning appears only when the validator switched the integration off (origin
      // Validator), not when the user or any other origin changed it.
      if (!getSettings().getBool(ESetting.TelecomFrameworkIntegrationEnabled) && getSettings().getSettingOrigin(
          ESetting.TelecomFrameworkIntegrationEnabled) == ESettingDataOrigin.Validator) {
        firePresenterEvent(Events.SHOW_EMERGENCY_MESSAGE, new String[] { getString(R.string.tTelecomFramework), getString(R.string.tTelecomNotSupportedErrorMessage) });
      }
    }

    if (aChangedSettings.contains(ESetting.TelecomNativeDialerIntegration)) {
      if (getSettings().getBool(ESetting.TelecomNativeDialerIntegration)) {
        // The dialog appears only when the validator turned native dialer integration on. The view
        // can undo this through disableNativeDialerIntegration.
        if (getSettings().getSettingOrigin(ESetting.TelecomNativeDialerIntegration) == ESettingDataOrigin.Validator) {
          firePresenterEvent(Events.SHOW_TELECOM_NATIVE_INTEGRATION_DIALOG);
        }
      }
    }

    if (aChangedSettings.contains(ESetting.GcmRegistrationId)) {
      // An empty push registration id set by the validator shows a warning. The same value is then
      // written back with origin Code, so its origin is no longer Validator and neither this
      // branch nor the same check in onSubscribe shows it again.
      if (TextUtils.isEmpty(getSettings().getStr(ESetting.GcmRegistrationId)) && getSettings().getSettingOrigin(
          ESetting.GcmRegistrationId) == ESettingDataOrigin.Validator) {
        firePresenterEvent(Events.SHOW_EMERGENCY_MESSAGE, new String[] { LocalString.getExtStr(getContext(), R.string.tBriaPushService), getString(R.string.tBriaPushServiceErrorMessage) });
        getSettings().useOrigin(ESettingDataOrigin.Code).set(ESetting.GcmRegistrationId, getSettings().getStr(ESetting.GcmRegistrationId));
      }
    }

    if (aChangedSettings.contains(ESetting.GuiVisibilities)) {
      // Any change to GUI visibilities only asks the view to rebuild its menu; visibility checks
      // such as isExitAllowed read ClientConfig on demand.
      firePresenterEvent(Events.INVALIDATE_MENU);
    }
  }

  @Override
  public void onBadgeInfoChanged(BadgeId aBadgeId) {
    firePresenterEvent(Events.BADGE_INFO_CHANGED, aBadgeId);
  }

  /**
   * Only CONTACTS and SETTINGS produce badges here. DIALER, HISTORY and CHAT report through
   * CrashInDebug and return null, because those tabs use the observable badge streams further
   * down.
   */
  public BadgeInfo getTabBadgeInfo(EScreenSet aScreenSet) {
    boolean showImSyncIndicator = false;
    switch (aScreenSet) {
    case DIALER:
      CrashInDebug.with("PhoneCoordinatorPresent", "Should not be here.");
      return null;
    case CONTACTS:
      return createTextBadge(BriaGraph.INSTANCE.getBuddyRequests().getNewRequestsCount());
    case HISTORY:
      CrashInDebug.with("PhoneCoordinatorPresent", "Should not be here.");
      return null;
    case CHAT:
      CrashInDebug.with("PhoneCoordinatorPresent", "Should not be here.");
      return null;
    case SETTINGS:
      String textForSettingsTab;

      // Call forwarding warning takes precedence over an unread announcement
      if (getSettings().getBool(ESetting.ForwardCalls) && !getSettings().getStr(ESetting.ForwardToNumber).isEmpty()) {
        textForSettingsTab = getString(R.string.tForwardCallsShort);
      }
      else if (getSsmController().areSimplifiedServiceMessagesEnabled() && !getSsmController().isAnnouncementRead()) {
        textForSettingsTab = "!";
      } else {
        textForSettingsTab = null;
      }

      // The sync indicator is computed only when at least one account exists and remote sync is
      // on. A failing IM sync connection decides first; call-history sync is checked only when IM
      // sync is fine.
      if (!getAccounts().getAccounts().isEmpty() && getSettings().getBool(ESetting.FeatureRemoteSync)) {
        showImSyncIndicator = getXmppSyncHelper().anyConnectionFailing(getAccounts());

        if (!showImSyncIndicator && getSettings().getBool(ESetting.UseCallHistoryStrettoSync)) {
          // Disconnected shows no indicator, meaning sync is off. Any state other than
          // Disconnected or Connected, such as one still connecting, shows it.
          if (getCallLogSync().getCurrentState() != ERemoteSyncState.Disconnected) {
            showImSyncIndicator = getCallLogSync().getCurrentState() != ERemoteSyncState.Connected;
          }
        }
      }

      // Draw the synchronization indicator
      Drawable drawable;
      if (showImSyncIndicator) {
        drawable = getContext().getDrawable(R.drawable.ic_tab_im_sync_indicator);
      } else {
        drawable = null;
      }
      // Returns null when there is neither text nor indicator, so the tab shows no badge.
      return (textForSettingsTab != null || drawable != null) ? new BadgeInfo(textForSettingsTab, drawable) : null;
    default:
      return null;
    }
  }

  // Use this method only for tab badges, other item/tab ids return counter value.
  private BadgeInfo createTextBadge(int value) {
    // Counts above 9 show as "9+", zero returns null so no badge is drawn, and 1 to 9 show as
    // digits. Example: 12 becomes "9+" and 3 becomes "3".
    int nMaxPending = 9;
    if (value > nMaxPending) {
      return new BadgeInfo(nMaxPending + "+");
    } else if (value == 0) {
      return null;
    } else {
      return new BadgeInfo(String.valueOf(value));
    }
  }

  private boolean checkIsChatAllowed() {
    boolean hasTextMedia = getSettings().getBool(ESetting.FeatureImps);
    boolean hasPresence = getSettings().getBool(ESetting.ImPresence);
    boolean hasSms = getSettings().getBool(ESetting.Sms);

    // Chat needs the IM feature plus at least one of presence or SMS.
    return hasTextMedia && (hasPresence || hasSms);
  }

  public boolean isChatAllowed() {
    return checkIsChatAllowed();
  }

  public boolean isLogOutAllowed() {
    boolean logoutAllowed = ClientConfig.get().getGuiVisibility(EGuiElement.ProvisionLogout) != EGuiVisibility.Hidden;
    boolean isProvisioning = getSettings().getBool(ESetting.FeatureProvisioning);
    boolean isManualLogin = getSettings().getBool(ESetting.FeatureProvisioningLoginOptions);

    // && binds tighter than ||. Provisioning and manual login both on gives true whatever the GUI
    // visibility. Provisioning on with manual off, or both off, follows the GUI visibility.
    // Provisioning off with manual login on gives false. The ShowLogOut setting below can still
    // force true.
    logoutAllowed = isProvisioning && isManualLogin || (isProvisioning || !isManualLogin) && logoutAllowed;

    return getSettings().getBool(ESetting.ShowLogOutOnSettingsAndSystemMenu) || logoutAllowed;
  }

  public boolean isExitAllowed() {
    return ClientConfig.get().getGuiVisibility(EGuiElement.ExitMenuItem) != EGuiVisibility.Hidden;
  }

  public Uri getAudioSupportPageUrl() {
    // No support page unless logged into provisioning. The setting passes through the
    // branded-string lookup before parsing, and a null or empty result gives null.
    if (getProvisioning().getLoginState() != EProvisioningState.LoggedIn) {
      return null;
    }
    String url = getSettings().getStr(ESetting.AudioSupportPageUrl);
    url = LocalString.getBrandedString(getContext(), url);
    if (url == null || url.isEmpty()) {
      return null;
    }
    Uri uri = Uri.parse(url);
    return uri;
  }

  public boolean isClearDataAllowed() {
    boolean isRuntimeBranding = getSettings().getBool(
        ESetting.FeatureRuntimeBranding);
    boolean isConnectedToProv = getProvisioning().getLoginState() == EProvisioningState.LoggedIn;
    // Debug mode allows clearing regardless of branding or login state.
    return (isRuntimeBranding && isConnectedToProv) || ClientConfig.get().isDebugMode();
  }

  public void clearData() {
    try {
      // Runs "pm clear" on this package. If the command cannot start, the failure is only logged
      // and the toast and exit still follow.
      Runtime.getRuntime().exec("pm clear " + getContext().getPackageName());
    } catch (IOException e) {
      Log.e(TAG, "The clear command failed.", e);
    }

    String wipedOut = getString(R.string.tWipedMessage);
    Toast.makeText(getContext(), wipedOut, Toast.LENGTH_LONG).show();

    // The process exit is posted 2000 ms later, after the toast has been queued.
    post(() -> System.exit(0), 2000);
  }

  /**
   * The billing check result is only logged. The crash-check screen is logged and returned to the
   * caller.
   */
  public IScreenEnum verifyComponents(AppCompatActivity aActivity, IScreenEnum... aScreens) {
    debug("Billing allowed: " + VerificationUtils.checkBilling(aActivity));
    IScreenEnum nextScreen = VerificationUtils.checkCrashes(aActivity, aScreens);
    debug("Next screen: " + nextScreen.name() + ", not using it yet..");
    return nextScreen;
  }

  public boolean isLicenseExpired(Activity aActivity) {
    boolean licenseExpired = VerificationUtils.isLicenseExpired(aActivity);
    if (licenseExpired) {
      Log.e(TAG, "onCreate: License invalid");
    }
    return licenseExpired;
  }

  public boolean isDeviceRestricted() {
    // Restriction lists apply only when this feature flag is on; otherwise every device passes.
    if (!getSettings().getBool(ESetting.FeatureDeviceRestriction)) {
      return false;
    }

    String vendor = Build.MANUFACTURER;
    String model = Build.MODEL;
    List<String> vendorAllowList = getSettings().getList(ESetting.DeviceVendorAllowList, String.class);
    List<String> vendorForbidList = getSettings().getList(ESetting.DeviceVendorForbidList, String.class);
    List<String> modelAllowList = getSettings().getList(ESetting.DeviceModelAllowList, String.class);
    List<String> modelForbidList = getSettings().getList(ESetting.DeviceModelForbidList, String.class);

    // The lists are checked in order, and an empty list imposes nothing. A non-empty allow list
    // restricts any device not on it, and a forbid list restricts any device on it. Example:
    // vendor allow list ["A"] with MANUFACTURER "B" is restricted whatever the model lists say.
    if (!vendorAllowList.isEmpty() && !vendorAllowList.contains(vendor)) {
      return true;
    }
    if (!vendorForbidList.isEmpty() && vendorForbidList.contains(vendor)) {
      return true;
    }
    if (!modelAllowList.isEmpty() && !modelAllowList.contains(model)) {
      return true;
    }
    return !modelForbidList.isEmpty() && modelForbidList.contains(model);
  }

  public boolean isDeviceRestrictionWarningOnly() {
    return getSettings().getBool(ESetting.DeviceRestrictionWarningOnly);
  }

  public boolean isDeviceRestrictedRooted() {
    if (getSettings().getBool(ESetting.FeaturePreventRunRooted)) {
      return Utils.System.isRooted();
    }
    return false;
  }

  public void detachComponents() {
    getSsmController().cancelAllOperations();
  }

  @Override
  protected void onSubscribe() {
    // Runs each time a view subscribes. The coordinated-event listener is set here so events only
    // flow while a view can show them.
    super.onSubscribe();
    BriaGraph.INSTANCE.getCoordinatedEventAggregatorListenerSide().setCoordinatedEventListener(mCoordinatedEventListener);

    // A shutdown still scheduled when a view re-subscribes is treated as interrupted. The user is
    // sent to settings with the push-registering dialog, and the flag is cleared so the next
    // onUnsubscribe does not kill the app.
    if (mIsShutDownScheduled) {
      firePresenterEvent(Events.GO_TO_SETTINGS);
      firePresenterEvent(Events.PUSH_REGISTERING_DIALOG_REQUIRED);
    }
    setShutDownScheduled(false);

    checkSubscription();

    boolean isProvEnabled = getSettings().getBool(ESetting.FeatureProvisioning);
    if (isProvEnabled) {
      // The provisioning observer is attached only when provisioning was enabled at this
      // subscribe.
      getProvisioning().attachObserver(mProvisioningCtrlObserver);
    }

    final boolean isEmergencyPopUpEnabled = getSettings().getBool(ESetting.FeatureEmergencyPopUp);
    final boolean isWebPopUpEnabled = getSettings().getBool(ESetting.FeatureWebPopUp);
    if (isEmergencyPopUpEnabled || isWebPopUpEnabled) { // Check EmergencyPopUp or WebPopUp is enabled or not
      if (isProvEnabled) {
        // With provisioning, the pop-up shows only if the last successful login finished under
        // 1000 ms ago; -1 means none was recorded. Example: a login at T and a subscribe at T+400
        // ms shows it, while T+1500 ms does not. Without provisioning it shows on every subscribe,
        // subject to ShowDlgPopUp.
        final long loginTimeStamp = getLastSuccessLoginTimeMillis();
        // only show right after a successful provisioning login
        boolean doShow = (loginTimeStamp != -1 && (System.currentTimeMillis() - loginTimeStamp) < 1000);
        if (doShow) {
          showEmergencyPopUp();
        }
      } else {
        showEmergencyPopUp();
      }
    }

    // handle "SSM" on resume
    getSsmController().scheduleCheck();

    // The data-collection dialog needs all four: no wizard backdoor, analytics available, the
    // screen not yet completed, and a provisioning login.
    if (!getSettings().getBool(ESetting.WizardBackdoor) && Analytics.isAvailable() && !getSettings().getBool(ESetting.DataCollectionScreenComplete) && getProvisioning().getLoginState() == EProvisioningState.LoggedIn) {
      firePresenterEvent(Events.FIRE_DATA_COLLECTION_DIALOG);
    }

    // Same validator check as in onSettingsChanged. Rewriting with origin Code keeps the warning
    // from showing on every resume.
    if (TextUtils.isEmpty(getSettings().getStr(ESetting.GcmRegistrationId)) && getSettings().getSettingOrigin(
        ESetting.GcmRegistrationId) == ESettingDataOrigin.Validator) {
      firePresenterEvent(Events.SHOW_EMERGENCY_MESSAGE, new String[] { LocalString.getExtStr(getContext(), R.string.tBriaPushService), getString(R.string.tBriaPushServiceErrorMessage) });
      getSettings().useOrigin(ESettingDataOrigin.Code).set(ESetting.GcmRegistrationId, getSettings().getStr(ESetting.GcmRegistrationId));
    }

    // The push nag runs last, after any dialogs fired above.
    checkPushNag();
  }

  @Override
  protected void onUnsubscribe() {
    // If a shutdown is pending when the view detaches, for example after CLOSE_ACTIVITY, the flag
    // is cleared and the app is killed 150 ms later.
    super.onUnsubscribe();
    BriaGraph.INSTANCE.getCoordinatedEventAggregatorListenerSide().removeCoordinatedEventListener(mCoordinatedEventListener);
    if (mIsShutDownScheduled) {
      setShutDownScheduled(false);
      post(() -> killApplication(), 150);
    }
  }

  /**
   * With active calls, or active transfers when asked, signOut(false) is stored and the view asks
   * the user to confirm. The rerun ignores transfers but still checks calls, so it asks again if
   * calls are still up.
   */
  void signOut(boolean aConsiderActiveFileTrasnsfers) {

    if (hasActiveCallsOrFileTransfers(aConsiderActiveFileTrasnsfers)) {
      mPendingTask = () -> signOut(false);
      firePresenterEvent(Events.CALL_DROP_DIALOG_REQUIRED);
    } else {
      // With onboarding and wipe-on-logout both enabled, the view shows a warning and handles the
      // wipe instead of logging out here.
      if (Settings.get(getContext()).getBool(ESetting.FeatureOnboarding)
          && Settings.get(getContext()).getBool(ESetting.FeatureWarningDialogAndWipeOnLogout)) {

        firePresenterEvent(Events.WARNING_DIALOG_AND_WIPE_ON_LOGOUT);
      } else {
        logOut();
      }
    }
  }

  /**
   * Onboarding builds also clear the stored username and password after the provisioning logout.
   */
  void logOut() {
    getProvisioning().logOut();
    if (Settings.get(getContext()).getBool(ESetting.FeatureOnboarding)) {
      BriaGraph.INSTANCE.getOnboardingModule().handleClearUsernameAndPassword();
    }
  }

  public void wipeAllData() {
    Log.i(TAG, "Handle wipe data ");
    MdmUtils.wipeAllDataWithPackageManager(getContext());
  }

  /**
   * Interactive first run: file transfers count as activity, and the user is asked before calls
   * are dropped.
   */
  public void shutDown() {
    shutDown(true, true);
  }

  /**
   * Brings a gracefully shutdown, by keeping the network alive (if needed) so push can be registered / disabled on
   * server side.
   * <p>
   * It is very important that from this method on, shutDown shall be explicitly called with firstTime == true. If not,
   * shutdown will be freezed until the user triggers a new call, and then drop, which is a very ugly experience.
   *
   * @param interactive Can we sign out right away ?
   *
   */
  public void shutDown(boolean interactive, boolean firstTime) {
    Log.d(TAG, "shutDown:  interactive = " + interactive + ", firstTime = " + firstTime);
    // "dynamic" pending task containing recursive call to check again
    // later if shutdown can proceed
    Runnable shutDownTask = () -> shutDown(interactive, false);

    if (interactive) {
      // True only on the first interactive pass. Transfers block the first pass, and reruns from
      // the stored task after the user's confirmation check calls only.
      boolean callDropAlreadyAsked = firstTime && interactive;
      if (hasActiveCallsOrFileTransfers(callDropAlreadyAsked)) {
        mPendingTask = shutDownTask;
        firePresenterEvent(Events.CALL_DROP_DIALOG_REQUIRED);
        return;
      }

      // When push needs deregistering, DisablePushOnExit skips the dialog. Otherwise the first
      // pass shows PUSH_DIALOG_REQUIRED and returns, and a second shutDown after
      // setAlreadyOpenedPushDialog(true) proceeds. In both cases the accounts shutdown listener
      // kills the app, so the CLOSE_ACTIVITY path below is skipped.
      if (isPushDialogRequired()) {
        if (getSettings().getBool(ESetting.DisablePushOnExit)) {
          Log.d(TAG, "Exit without displaying push dialog");
          prepareShutdown();
        } else {
          if (alreadyOpenedPushDialog) {
            alreadyOpenedPushDialog = false;
            prepareShutdown();
          } else {
            firePresenterEvent(Events.PUSH_DIALOG_REQUIRED);
          }
        }
        return;
      }
    } else {
      // shutdown requested but there are active calls, wait
      boolean atLeastOneActiveCall = hasActiveCallsOrFileTransfers(false);
      if (atLeastOneActiveCall) {
        // A non-empty observer list means a view is subscribed and can show the progress dialog;
        // the stored task reruns when the view calls executePendingTask.
        if (mObservers.size() > 0) {
          // save the dialog here as the calls might last longer than the activity of the "coordinator".
          mPendingTask = shutDownTask;
          firePresenterEvent(Events.PROGRESS_DIALOG_REQUIRED);
        } else {
          // unless the activity gets re-started manually, there is no way out of here.... just drop the calls or wait.
          // it may happen that the activity is detached from presenter.
          // so let's check again later.
          Log.d(TAG, "Coordinator screen was unsubscribed from its presenter, reruns itself again every second until call(s) will be dropped.");
          // With no view attached, polling every 1000 ms is the only way forward until the call
          // count reaches zero.
          post(shutDownTask, 1000);
        }
        if (firstTime) {
          // Only the first pass drops calls; later passes just wait for them to end.
          dropCalls();
        }
        return;
      }

      // Non-interactive exits never ask about push. The view shows progress while accounts
      // deregister, and mShutdownListener kills the app when ready.
      if (isPushDialogRequired()) {
        firePresenterEvent(Events.PUSH_REGISTERING_DIALOG_REQUIRED);
        setShutDownScheduled(true);
        getAccounts().prepareShutdown(mShutdownListener, true);
        return;
      }
    }

    // Without push work, an attached view is closed and onUnsubscribe performs the kill; with no
    // view, the kill is posted after 100 ms.
    if (mObservers.size() > 0) {
      setShutDownScheduled(true);
      firePresenterEvent(Events.CLOSE_ACTIVITY);
    } else {
      post(() -> killApplication(), 100);
    }
  }

  public void restart() {
    Intent intent = new Intent(getContext(), SplashActivity.class);
    // An RTC alarm set 3500 ms ahead reopens SplashActivity after System.exit ends this process.
    PendingIntent newPending = PendingIntent.getActivity(getContext(), 0, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    Log.d(TAG, "Start SplashActivity from restart");
    getSystemServices().getAlarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + 3500, newPending);
    System.exit(0);
  }

  /**
   * @return True if push notification is registered or a registering is necessary.
   */
  private boolean isPushDialogRequired() {
    // All four must hold: push feature on, some network, a push server URL, and at least one SIP
    // account passing the push-enabled filter. That filter takes the client-managed flag as its
    // argument.
    boolean pushMode = getSettings().getBool(ESetting.FeaturePush);
    boolean networkAvailable = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() != NetworkStateReceiver.ENetworkType.NONE;
    boolean serverConfigured = !TextUtils.isEmpty(getSettings().getStr(ESetting.PushServerUrl));
    boolean pushEnabledForAtLeastOneAccount = !getAccounts().getAccounts(AndFilter.get(AccountsFilter.SIP, AccountsFilter.PUSH_ENABLED(getSettings().getBool(ESetting.PushAccountsManagedByClient)))).isEmpty();
    return pushMode && networkAvailable && serverConfigured && pushEnabledForAtLeastOneAccount;
  }

  /**
   * This is the "raw kill".
   * It should not be executed with activities attached, except for certain cases (eg. ANR?)
   */
  private void killApplication() {
    // die() is posted rather than called directly, so it runs after the current message finishes.
    post(() -> ((BriaApplication) getContext().getApplicationContext()).die());
  }

  /**
   * Both variants end this process at once, skipping the push-aware path of shutDown.
   */
  public void forceStop(boolean aHardShutdown) {
    if (aHardShutdown) {
      android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  public void prepareShutdown() {
    // signal account ctrl that it can kill app when ready
    setShutDownScheduled(true);
    getAccounts().prepareShutdown(mShutdownListener, true);
  }

  public void executePendingTask() {
    Log.d(TAG, "executePendingTask:");
    // A snapshot is taken because the task may store a new one while running. Example: shutDown
    // finds calls still active and stores itself again, and that new task must survive. Only an
    // unchanged task is cleared.
    Runnable pendingTask = mPendingTask;
    if (pendingTask != null) {
      pendingTask.run();
      // the task may have scheduled a new pending task while running
      if (pendingTask == mPendingTask) {
        Log.d(TAG, "Same Task, clearing it");
        mPendingTask = null;
      } else {
        Log.d(TAG, "Different Task, leaving it");
      }
      Log.d(TAG, "Task was executed successfully");
    } else {
      Log.d(TAG, "No pending task");
    }
  }

  public void resetPendingTask() {
    Log.d(TAG, "resetPendingTask");
    mPendingTask = null;
  }

  public void toggleStrictMode() {
    if (!StrictMode.INSTANCE.isStrictMode()) {
      Log.i(TAG, "Strict mode turning on...");
      Class<?>[] activities = { MainActivity.class, LoginActivity.class,
          SplashActivity.class, CallActivity.class };
      // The array is built as Class<?>[] and cast unchecked to the activity type strict mode
      // expects; all four entries are activities.
      StrictMode.INSTANCE.enableStrictMode((Class<? extends Activity>[]) activities);
    } else {
      Log.i(TAG, "Strict mode turning off...");
      StrictMode.INSTANCE.disableStrictMode();
    }
  }

  public boolean hasActiveCalls() {
    return getPhoneCtrl().getCallCount() > 0;
  }

  public boolean hasActiveCallsOrFileTransfers(boolean aCheckTransfers) {
    // A conference that started but is not yet live counts as an active call, so shutdown and
    // sign-out wait for it too.
    boolean activeCalls = getPhoneCtrl().getCallCount() > 0 || hasStartedConference();
    if (aCheckTransfers) {
      return activeCalls || getFileTransfer().hasAnOngoingTransfer() || getFileUpload().hasAnOngoingUpload();
    } else {
      return activeCalls;
    }
  }

  public boolean hasStartedConference() {
    // True only in the window where a monitored conference exists but is not live yet.
    return getCollaborationController().getMonitoredConference() != null && !getCollaborationController().isConferenceLive();
  }

  public void dropCalls() {
    // Order matters: a live conference is left first, then ordinary calls are hung up, then a
    // not-yet-live conference is left. With nothing active, CALLS_DROPPED fires at once so a
    // waiting view can continue.
    if (isConferenceLive()) {
      getCollaborationController().leaveConference();
    } else if (getPhoneCtrl().getCallCount() > 0) {
      getPhoneCtrl().hangupAll();
    } else if (hasStartedConference()) {
      // This is special case for new conference if dedicatedPhone call is not started yet.
      getCollaborationController().leaveConference();
    } else {
      firePresenterEvent(Events.CALLS_DROPPED);
    }
  }

  private boolean isConferenceLive() {
    return getCollaborationController().isConferenceLive();
  }

  public void attemptIntentCall(IntentCallInfo aCallInfo) {
    // Stored before any prompt, so makeIntentCall, whether run now or after the user answers
    // CALL_PROMPT_REQUIRED, finds it.
    mPendingEmergencyCall = aCallInfo;

    // check if should make a call or prompt
    boolean askOnHandlingCalls = getSettings().getBool(ESetting.ShowUrlHandlerOptions);
    boolean hasTelephony = getdDeviceFeatures().getHasTelephony();
    // was autologin not allowed or accounts not registered
    boolean provisioningFailed = getSettings().getBool(ESetting.FeatureProvisioning) && getProvisioning().getLoginState() != EProvisioningState.LoggedIn;

    // A prompt needs the handler-options setting, a telephony device and no failed provisioning
    // login. Example: a tablet without telephony always dials straight away.
    boolean shouldPromptBeforeCalling = askOnHandlingCalls && hasTelephony && !provisioningFailed;

    if (shouldPromptBeforeCalling) {
      firePresenterEvent(Events.CALL_PROMPT_REQUIRED);
    } else {
      makeIntentCall(false);
    }
  }

  public void makeIntentCall(boolean directCallToNative) {
    if (mPendingEmergencyCall == null) {
      Log.e(TAG, "Cannot make call with null call info");
      return;
    }

    // Missed calls are cleared before dialing, whatever the dial outcome.
    if (mPendingEmergencyCall.clearMissedCalls) {
      clearMissedCalls();
    }

    if (mPendingEmergencyCall.parseResult.getHasValue() && mPendingEmergencyCall.parseResult.getValue().getCleanNumber() != null) {
      // The emergency or native route is tried first. If neither path takes the call, the info
      // stays pending and the accounts observer retries it when an account registers.
      if (!tryEmergencyDial(mPendingEmergencyCall, directCallToNative) && !tryNormalDial(mPendingEmergencyCall)) {
        Log.d(TAG, "Account not registered yet, will dial out when it gets registered");
        return;
      }
      mPendingEmergencyCall = null;
    }
  }

  public void clearMissedCalls() {
    // Any earlier clear still running is disposed, so only one runs at a time.
    dispose(mClearMissedCallsDisposable);

    final List<Completable> clearMissedCallsCompletables = new ArrayList<>();

    clearMissedCallsCompletables.add(getCallLogRepo().markAllRead());

    if (isPttOn()) {
      clearMissedCallsCompletables.add(getPttCallLog().markAllAsSeen());
    }

    // The regular log mark-read and, when push-to-talk is on, the push-to-talk mark-seen run
    // merged. Completion and errors are only logged.
    mClearMissedCallsDisposable = Completable.merge(clearMissedCallsCompletables).subscribe(
        () -> Log.d(TAG, "Cleared missed calls."),
        e -> Log.fail(TAG, "", e));
  }

  private boolean isPttOn() {
    return getPushToTalk().isEnabled();
  }

  private boolean tryEmergencyDial(IntentCallInfo aCallInfo, boolean aForceToNative) {
    if (aCallInfo == null) {
      Log.w(TAG, "callInfo is null");
      return false;
    }

    if (!aCallInfo.parseResult.getHasValue()) {
      Log.w(TAG, "parseResult missing");
      return false;
    }

    final String number = aCallInfo.parseResult.getValue().getCleanNumber();

    Log.i(TAG, "Attempting Intent-initiated call to number " + number);
    List<String> emergencyPrefixes = getSettings().getList(ESetting.EmergencyNumbers, String.class);

    // The number is matched against the EmergencyNumbers list from settings.
    boolean callToNative = getSettings().getBool(ESetting.EmergencyNumbersFiltering) && Validator.isEmergencyNumber(emergencyPrefixes, number);
    boolean emergencyNumber = Validator.isEmergencyNumber(emergencyPrefixes, number);

    boolean onlyFallbackToNative = (callToNative || emergencyNumber);
    // A listed emergency number, or a forced native request, goes to the native dialer. This
    // returns true even when waiting for permission, so makeIntentCall clears the pending info
    // while the stored task keeps the number.
    if (onlyFallbackToNative || aForceToNative) {
      mPendingTask = () -> {
        PhoneController.directCallToNativeDialer(getContext(), number, true);
        AbstractMainCoordinatorPresenter.this.firePresenterEvent(Events.CLOSE_ACTIVITY);
        Log.i(TAG, "Emergency number directed to native: " + number);
      };

      // On a telephony device without CALL_PHONE, the view is asked for the permission and the
      // task waits in mPendingTask. Otherwise it runs at once.
      if (getdDeviceFeatures().getHasTelephony() && !PermissionHandler.checkPermission(getContext(), Manifest.permission.CALL_PHONE)) {
        firePresenterEvent(Events.EMERGENCY_PHONE_PERMISSION);
        debug("Emergency permission required, waiting for user...");
      } else {
        executePendingTask();
      }

      return true;
    }

    return false;
  }

  private boolean tryNormalDial(IntentCallInfo aCallInfo) {
    // Returns false only when no account is ready yet, which keeps the call pending. Every other
    // outcome, including a failed dial or a redirect to the dialer, returns true and consumes the
    // intent.
    if (aCallInfo == null || !aCallInfo.parseResult.getHasValue()) {
      Log.e(TAG, "tryNormalDial - CallInfo is invalid or null");
      return false;
    }

    String dialNumber = aCallInfo.parseResult.getValue().getCleanNumber();
    String dialAccountId = aCallInfo.parseResult.getValue().getAccountIdentifier();
    String dialDisplayName = aCallInfo.parseResult.getValue().getDisplayName();
    boolean immediateDial = aCallInfo.parseResult.getValue().isDialRequested();
    boolean isVideoCall = aCallInfo.parseResult.getValue().isVideoRequested();

    Account primaryAccount = getAccounts().getPrimaryAccount();
    Account dialAccount = getAccounts().getAccount(dialAccountId);

    int activeSipAccountsCount = getAccounts().getAccounts(AccountsFilter.ENABLED_SIP).size();

    boolean primaryAccountNotReady = primaryAccount == null || primaryAccount.getState() != ERegistrationState.Registered || primaryAccount.getChannelState(ERegistrationChannel.Sip)
        .getState() != ERegistrationState.Registered;

    boolean dialAccountNotReady = dialAccount == null || dialAccount.getState() != ERegistrationState.Registered || dialAccount.getChannelState(ERegistrationChannel.Sip)
        .getState() != ERegistrationState.Registered;

    // Blocked only if both the primary and the requested account are not ready; if either one is
    // ready it is used.
    boolean allAccountsNotReady = primaryAccountNotReady && dialAccountNotReady;

    // Without an explicit dial request the number always goes to the dialer, even with registered
    // accounts.
    boolean canMakeCall = immediateDial && !allAccountsNotReady && activeSipAccountsCount != 0;

    if (canMakeCall) {
      // The primary account is preferred when ready, otherwise the requested one. Example: primary
      // still registering and "acc2" registered, so the call uses "acc2".
      Account targetAccount = primaryAccountNotReady ? dialAccount : primaryAccount;
      boolean success;
      if (isVideoCall) {
        success = getPhoneCtrl().callVideo(dialNumber, targetAccount, dialDisplayName);
      } else {
        success = getPhoneCtrl().call(dialNumber, targetAccount, dialDisplayName, CallData.ECallType.Generic);
      }

      if (!success) {
        // The user sees the phone controller's last error description for the failed dial.
        BriaError error = getPhoneCtrl().getLastError();
        firePresenterEvent(Events.SHOW_TOAST, error.getDescription());
      }
    } else {
      // there is a problem that prevents from making a call, goto dialer
      firePresenterEvent(Events.GO_TO_DIALER, dialNumber);

      if (activeSipAccountsCount == 0) {
        // show a toast for no active accounts
        String errorMsg = getString(R.string.tPrimaryAccountDisabled);
        firePresenterEvent(Events.SHOW_TOAST, errorMsg);
      } else if (!(dialAccount != null && !dialAccount.isEnabled())) {

        if (allAccountsNotReady) {
          String errorMsg = getString(R.string.tPrimaryAccountTryingToRegister);
          firePresenterEvent(Events.SHOW_TOAST, errorMsg);
          return false;
        } else {
          Log.d(TAG, "dial param is missing to dial out");
        }
      } else {
        // show a toast for no active accounts
        String errorMsg = getString(R.string.tPrimaryAccountDisabled);
        firePresenterEvent(Events.SHOW_TOAST, errorMsg);
      }
    }

    return true;
  }

  public void fallbackCallToNative(String aPhoneNumber) {
    getPhoneCtrl().dialNative(aPhoneNumber);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array, as for a cancelled request, is ignored for every request code.
    if (grantResults.length > 0) {
      switch (requestCode) {
      case 104: // camera
        BriaGraph.INSTANCE.getVideoController().cameraPermissionResult(requestCode, permissions, grantResults);
        break;
      case 120: // microphone
        if (!getPhoneCtrl().microphonePermissionResult(requestCode, permissions, grantResults)) {
          // permission was not granted, term the media
          firePresenterEvent(Events.SHOW_EMERGENCY_MESSAGE, new String[] { getString(R.string.tPhoneTabCallFailed), getString(R.string.tPermissionMicrophone) });
        }
        break;
      case 106:
      case 107:
        // For codes 106 and 107, a grant calls dialNative() with no argument. The telecom
        // framework also receives the result when it is enabled, granted or not.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          getPhoneCtrl().dialNative();
        }
        if (getPhoneCtrl().isTelecomFrameworkEnabled()) {
          getPhoneCtrl().getTelecomFramework().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        break;
      case 108:
        getPhoneCtrl().onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void explanationDialogCancelled(int requestCode) {
    super.explanationDialogCancelled(requestCode);

    // A cancelled camera explanation is reported as a denial, so the video controller gets an
    // answer instead of waiting.
    if (requestCode == 104) {
      // inform the VideoController with a fake deny result
      String[] permission = { Manifest.permission.CAMERA };
      int[] result = { PackageManager.PERMISSION_DENIED };
      BriaGraph.INSTANCE.getVideoController().cameraPermissionResult(requestCode, permission, result);
    }
  }

  // ================================================================================================
  // ESCALATION
  // ================================================================================================

  public boolean tryToFixAudio() {
    boolean res = getPhoneCtrl().tryToFixAudio();
    return res;
  }

  public void stopFixingAudio(String aAccountIdentifier, NetworkStateReceiver.ENetworkType aNetwork) {
    getPhoneCtrl().doNotFixAudio(aNetwork, aAccountIdentifier);
  }

  public void revertAudioFix() {
    getPhoneCtrl().revertFixAudio();
  }

  public void tryToJoinConference(Uri aConfUri, boolean aCheckCall) {
    // Fails early with a toast when collaboration is disabled in settings.
    if (!getSettings().getBool(ESetting.CollaborationEnabled)) {
      String errorMsg = getString(R.string.tCollab_Error_InvalidAccount);
      firePresenterEvent(Events.SHOW_TOAST, errorMsg);
      return;
    }

    // When asked to check and a conference call is already up, the view is prompted with the URI
    // under the same key the collaboration observer uses, instead of joining.
    if (aCheckCall && getCollaborationController().hasConferenceCall()) {
      Bundle data = new Bundle(2);
      data.putParcelable("KEY_VCCS_INTENT_URI", aConfUri);
      firePresenterEvent(Events.REQUEST_VCCS_PROMPT, data);
      return;
    }

    boolean result = getCollaborationController().startCollaboration(aConfUri);
    // False from startCollaboration is reported as a link that could not be parsed.
    if (!result) {
      String errorMsg = getString(R.string.tCollab_CannotParseLink);
      firePresenterEvent(Events.SHOW_TOAST, errorMsg);
    }
  }

  private void silentSendLog(Context aContext) {
    Stopwatch stopwatch = new Stopwatch("silentSendLog");
    LogUtils.logGeneralInfo(aContext);

    Account primaryAccount = getAccounts().getPrimaryAccount();
    // Without a primary account, the upload is labelled with the fallback username "default" and
    // domain "domain".
    String username = (primaryAccount == null) ? "default" : primaryAccount.getStr(EAccountSetting.UserName);
    String domain = (primaryAccount == null) ? "domain" : primaryAccount.getStr(EAccountSetting.Domain);
    String userAgent = getSettings().getStr(ESetting.HttpUserAgent);

    mSendLog = new SendLog(aContext, username, domain, userAgent, false, false, false);
    mSendLog.setObserver(mSendLogObserver);
    // Both log files are closed before sendLog starts. The result arrives through
    // mSendLogObserver, which resets mSendLog.
    Log.closeFile();
    Log.closeSimplifiedFile();
    mSendLog.sendLog();
    stopwatch.stop();
  }

  public void handleVccsIntent(Uri aUri) {
    getCollaborationController().tryToJoinCollabConference(aUri);
  }

  // ================================================================================================
  // Badges
  // ================================================================================================

  public Observable<Optional<BadgeInfo>> getBadgeForDialerObservableWithInitialValue() {
    // Rx streams cannot carry null, so a missing voicemail badge is wrapped as an empty Optional.
    return getMwi().getTotalCountOfNewMessagesObservableWithInitialValue().map(
        (count) -> Optional.fromNullable(VoiceMailKt.createBadgeInfo(count, getContext())));
  }

  public Observable<Optional<BadgeInfo>> getBadgeForChatObservableWithInitialValue() {
    // Unread threads take precedence. At zero unread, Do Not Disturb shows its status text;
    // otherwise there is no badge. The presence emission only triggers a recompute, since the
    // status is read again from the manager.
    return Flowable.combineLatest(
        getImData().getNumberOfUnreadThreadsFlowable(),
        getOwnPresenceManager().getPresenceObservable().toFlowable(BackpressureStrategy.LATEST),
        (count, presence) -> {
          BadgeInfo badgeInfo;
          if (count > 0) {
            badgeInfo = createTextBadge(count);
          } else {
            OwnPresence ownPresence = getOwnPresenceManager().getPresence();

            if (ownPresence != null && ownPresence.getStatus() == EPresenceStatus.DoNotDisturb) {
              String dndText = getString(R.string.pr_status_dnd);
              badgeInfo = new BadgeInfo(dndText);
            } else {
              badgeInfo = createTextBadge(0);
            }
          }
          return Optional.fromNullable(badgeInfo);
        }
    ).toObservable();
  }

  public Observable<Optional<BadgeInfo>> getBadgeForHistoryTabObservableWithInitialValue() {
    return Flowable.combineLatest(getCallLogRepo().getCountOfUnreadMissedCalls(),
        getPttCallLog().countOfUnseenMissedLogs(),
        getPushToTalk().isEnabledObservable().toFlowable(BackpressureStrategy.LATEST),
        (callLogUnseenTotal, pttUnseenTotal, pttOn) -> {
          // Push-to-talk misses are added only while push-to-talk is enabled. Example: 5 missed
          // and 7 unseen with it on gives 12, shown "9+"; with it off, "5".
          int result = callLogUnseenTotal;
          if (pttOn) {
            result += pttUnseenTotal;
          }

          return Optional.fromNullable(createTextBadge(result));
        })
        .toObservable();
  }

  public void sendSomeAnalytics() {
    // The messaging-accounts analytics run off the caller's thread; the color theme event is sent
    // inline.
    offloadLightWork(this::sendMessagingAccountsAnalytics);
    Analytics.send(
        "color_theme",
        "mode",
        AndroidUtils.colorThemeMode(getContext())
    );
  }

  // ================================================================================================
  // PRIVATE
  // ================================================================================================

  @Override
  public void onDestroy() {
    // Mirrors onCreate: the same observers are detached, the badge listener is destroyed, and any
    // upload still in flight is cancelled.
    super.onDestroy();
    getPhoneCtrl().getObservable().detachObserver(mPhoneListener);
    BriaGraph.INSTANCE.getAccounts().detachStateObserver(mAccountsListener);
    getLicenseController().getObservable().detachObserver(mLicenseObserver);
    getSettings().detachObserver(this);
    getCollaborationController().getObservable().detachObserver(mCollabObserver);

    mBadgeListener.destroy();
    if (getSettings().getBool(ESetting.FeatureAddGpsSipHeader)) {
      getPhoneCtrl().disconnectLocationTracker();
    }
    if (getSettings().getBool(ESetting.FeatureRemoteDebug)) {
      getRemoteDebugController().setHdaAppExitCommandListener(null);
    }
    if (mSendLog != null) {
      mSendLog.cancel();
    }

    dispose(mAppRatingDisposable);
    dispose(mClearMissedCallsDisposable);
  };

  private void showEmergencyPopUp() {
    // ShowDlgPopUp gates every display, and it is switched off below when the pop-up should appear
    // only once.
    if (!getSettings().getBool(ESetting.ShowDlgPopUp)) {
      return;
    }

    final String carrierMsg;
    // Tablets get a separate message only when CheckDeviceType is on.
    if (getSettings().getBool(ESetting.CheckDeviceType) && !Utils.System.isSmartPhoneDevice(getContext())) {
      carrierMsg = getResources().getString(R.string.tDialogMsgAfterLoggedInTablet);
    } else {
      carrierMsg = getResources().getString(R.string.tDialogMsgAfterLoggedIn);
    }

    // An empty branded message means no pop-up and leaves ShowDlgPopUp unchanged.
    if (TextUtils.isEmpty(carrierMsg)) {
      return;
    }
    final String carrierTitle = getResources().getString(R.string.tDialogTitleAfterLoggedIn);

    firePresenterEvent(Events.SHOW_EMERGENCY_MESSAGE, new String[] { carrierTitle, carrierMsg });

    if (getSettings().getBool(ESetting.ShowDlgOnceAfterProvLoggedin)) {
      // make sure dialog show once only after provisioning LoggedIn
      getSettings().set(ESetting.ShowDlgPopUp, false);
    }
  }

  public boolean silenceRingtone() {
    // Only an incoming or early call's ringtone is muted; returns false when there is no such
    // call, so the caller can handle the key itself.
    CallData call = getPhoneCtrl().getActiveCall();
    if (call != null && (call.getCallState() == ECallStates.STATE_INCOMING || call.getCallState() == ECallStates.STATE_EARLY)) {
      getPhoneCtrl().muteRingtone();
      return true;
    }
    return false;
  }

  private void checkSubscription() {
    // An unlicensed user under subscription licensing who was never subscribed is sent to the
    // wizard and this activity closes. A previously subscribed user only gets a log entry.
    if (getBillingCtrl().isSubscriptionLicensingEnabled() && !getLicenseController().isLicensed()) {
      if (getSettings().getBool(ESetting.BillingWasSubscribed)) {
        Log.d(TAG, "checkSubscription: BillingWasSubscribed");
      } else {

        firePresenterEvent(Events.START_WIZARD_ACTIVITY);
        firePresenterEvent(Events.CLOSE_ACTIVITY);
      }
    }
  }

  private void checkPushNag() {
    // The nag applies only when the feature is on and some SIP account lacks push while none has
    // it.
    if (getSettings().getBool(ESetting.FeaturePushNag) && getPushNagAccountCandidate() != null) {
      EPushNagState state = (EPushNagState) getSettings().getEnum(ESetting.PushNagState, EPushNagState.class);

      // PendingNextLaunch becomes Pending without a dialog, so the nag first appears on the
      // following subscribe. Pending shows it, and ResponseLater shows it only after
      // PushNagLaterTime has passed.
      if (state == EPushNagState.PendingNextLaunch) {
        getSettings().set(ESetting.PushNagState, EPushNagState.Pending);
      } else if (state == EPushNagState.Pending || (state == EPushNagState.ResponseLater && System.currentTimeMillis() > getSettings().getLong(ESetting.PushNagLaterTime))) {
        firePresenterEvent(Events.SHOW_PUSH_NAG_DIALOG);
      }
    }
  }

  public Account getPushNagAccountCandidate() {
    // Returns the first SIP account only when none uses push. Example: [A without push, B with
    // push] gives null because the loop stops at B; [A, B] both without push gives A; no SIP
    // accounts gives null.
    boolean goodAccountFound = false;
    Account pushNagAccountCandidate = null;
    List<Account> sipAccounts = getAccounts().getAccounts(AccountsFilter.SIP);
    for (Account account : sipAccounts) {
      if (account.getBool(EAccountSetting.UsePushNotifications)) {
        goodAccountFound = true;
        break;
      }
      if (pushNagAccountCandidate == null) {
        pushNagAccountCandidate = account;
      }
    }
    return goodAccountFound ? null : pushNagAccountCandidate;
  }

  public void setPushNagState(EPushNagState aState) {
    getSettings().set(ESetting.PushNagState, aState);
    if (aState == EPushNagState.ResponseLater) {
      // ResponseLater defers the nag by 24 h: 24 * 3600 * 1000 = 86,400,000 ms, which fits in an
      // int before it is added to the long time.
      getSettings().set(ESetting.PushNagLaterTime, System.currentTimeMillis() + 24 * 3600 * 1000);
    }
  }

  public void disableNativeDialerIntegration() {
    Settings.get(getContext()).set(ESetting.TelecomNativeDialerIntegration, false);
  }

  public void setShutDownScheduled(boolean isShutDownScheduled) {
    this.mIsShutDownScheduled = isShutDownScheduled;
  }

  @Override
  public void onHdaAppExitCommand() {
    // A remote exit command takes the non-interactive path with firstTime true, so active calls
    // are dropped and push is handled without asking the user.
    shutDown(false, true);
  }

  public void revokeGracePeriod() {
    getSettings().set(ESetting.ProvisioningLoginExpiration, 0);
  }

  private long getLastSuccessLoginTimeMillis() {
    // -1 means no usable record: none stored, not a Login request, or no FinishedSuccess
    // timestamp.
    long timeStamp = -1;

    ProvisioningRequestInfo lastSuccessRequest = getSettings().getObject(ESetting.ProvisioningLastSuccessRequest, ProvisioningRequestInfo.class);

    if (lastSuccessRequest != null && lastSuccessRequest.type == ProvisioningRequest.ERequestType.Login && lastSuccessRequest.stateTimestamps.containsKey(ProvisioningRequest.ERequestState.FinishedSuccess)) {
      timeStamp = lastSuccessRequest.stateTimestamps.get(ProvisioningRequest.ERequestState.FinishedSuccess);
    }
    return timeStamp;
  }
}
