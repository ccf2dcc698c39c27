/*
 * Contract for stepping through audio fixes for one account and network type. Callers call
 * tryFixAudio repeatedly until it returns false, and call revertToOriginal to undo the attempts.
 */
package com.lanvino.common.controller.phone;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;

/**
 * Tries ways of getting audio back on a call of one account over one network type.
 */
public interface IPhoneAudioAutoFixAdapter {

	/**
	 * Moves on to the next way of fixing audio.
	 * @return false once every way has been tried (the original one is back).
	 */
	boolean tryFixAudio();

	/**
	 * Puts the account back as it was before the first try.
	 */
	void revertToOriginal();

	/**
	 * Together with getNetworkType, this identifies the account and network type this adapter's
	 * attempts act on.
	 */
	Account getAccount();

	ENetworkType getNetworkType();
}
