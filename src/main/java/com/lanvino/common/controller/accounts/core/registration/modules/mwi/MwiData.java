/*
 * The fields are non-final and package-private, so classes in this package set them directly and
 * the getters only read them. A new instance holds the unknown defaults.
 */
package com.lanvino.common.controller.accounts.core.registration.modules.mwi;

/**
 * The message waiting state of an account's voicemail: the waiting indication ("yes"/"no", or
 * "" when counts are known) and the new and saved message counts (-1 when unknown).
 */
class MwiData {
	String mwiWaitingMsg = "";
	int newMessageCount = -1;
	int savedMessageCount = -1;

	String getMwiWaitingMsg() {
		return mwiWaitingMsg;
	}

	int getNewMessageCount() {
		return newMessageCount;
	}

	int getSavedMessageCount() {
		return savedMessageCount;
	}
}
