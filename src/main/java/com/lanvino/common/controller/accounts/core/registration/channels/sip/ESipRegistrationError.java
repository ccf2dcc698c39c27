/*
 * Lists the SIP-channel registration errors, each pairing a numeric code with a string resource
 * for its message. Every constant reports the Sip channel and the Registration error source, so
 * constants differ only in code and text.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.sip;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.IAccountError;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;

public enum ESipRegistrationError implements IRegistrationChannelError {
	NoDataChannel				(-1, 	R.string.tThereIsNoDataChannel),
	NoDataNetworkAvailable		(503, 	R.string.tNoDataNetworkAvailable),
	CellDataNotEnabled			(-1,	R.string.tCellDataConnectionIsNotEnabled),
	CellDataNotEnabledGenband	(-1,	R.string.tCellDataConnectionIsNotEnabledGenband), // same as above but with changed message
	NoVpnV6Address				(-1,	R.string.tThereIsNoVpnV6Address),
	NoVpnV4Address				(-1,	R.string.tThereIsNoVpnV4Address),
	ServiceUnavailable 			(-1,	R.string.tServiceUnavailable);
	
	private int mCode;
	private int mMessageResId;
	
	/**
	 * The code is -1 for every constant except NoDataNetworkAvailable, which carries 503; getCode
	 * returns it unchanged.
	 */
	private ESipRegistrationError(int aCode, int aMessageResId) {
		mCode = aCode;
		mMessageResId = aMessageResId;
	}

	@Override
	public int getCode() {
		return mCode;
	}

	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.Sip;
	}

	@Override
	public IAccountError.EAccountErrorSource getSource() {
		return IAccountError.EAccountErrorSource.Registration;
	}

	@Override
	public String getMessage(Context aContext, AccountData aData) {
		return aContext.getString( mMessageResId );
	}
}
