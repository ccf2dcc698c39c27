/*
 * Copies an account's audio encryption setting into a conversation's media info. The SDK SIP
 * account overload first resolves the app Account through the accounts store and then delegates to
 * the Account overload. That overload builds a fresh options object from the EncryptAudio setting.
 * A null or unresolved account is reported through CrashInDebug and leaves mediaInfo untouched.
 */
package com.lanvino.common.sdkwrapper;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.util.CrashInDebug;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.pb.Conversation;

/**
 * Class to handle encryption options corresponding to EEncryptAudio.
 * See also EAccountSetting.EncryptAudio.
 */
public class MediaEncryption {
  private static final String TAG = "MediaEncryption";

  private final IAccounts mAccounts;

  public MediaEncryption(IAccounts accounts) {
    mAccounts = accounts;
  }

  public void applyEncryptionMode(SipAccount sdkSipAccount, Conversation.MediaInfo mediaInfo) {
    if (sdkSipAccount == null) {
      CrashInDebug.with(TAG, "Account must not be null.");
      return;
    }

    // Looks the account up with a filter that matches the SDK account. A miss is reported below
    // instead of throwing.
    Account account =
        mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(sdkSipAccount));
    if (account != null) {
      applyEncryptionMode(account, mediaInfo);
    } else {
      CrashInDebug.with(TAG, "Account not found for " + sdkSipAccount);
    }
  }

  public void applyEncryptionMode(Account account, Conversation.MediaInfo mediaInfo) {
    if (account == null) {
      CrashInDebug.with(TAG, "Account must not be null.");
      return;
    }
    Conversation.MediaEncryptionOptions options = new Conversation.MediaEncryptionOptions();

    EEncryptAudio temp = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
    // Always, Optionally and BestEffort share mode 2 and differ only in whether secure media is
    // required, which is true just for Always. Every other value gets mode 1 with nothing
    // required.
    switch(temp) {
      case Always:
      case Optionally:
      case BestEffort:
        options.setMediaEncryptionMode(2);
        options.setSecureMediaRequired(temp == EEncryptAudio.Always);
        break;
      default:
        options.setMediaEncryptionMode(1);
        options.setSecureMediaRequired(false);
        break;
    }
    mediaInfo.setMediaEncryptionOptions(options);
  }
}
