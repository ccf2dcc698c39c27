/*
 * Value object that carries a billing notice from the implementation or BillingCtrl through the
 * pending queue to observers: a type, a numeric code and an optional message. Each type has a
 * fixed severity, and BillingCtrl suppresses notices per type, not per severity.
 */
package com.lanvino.common.controller.billing;

/**
 * 
 * BillingNotification class
 *
 */
public class BillingNotification {
	public enum EBillingNotificationSeverity {
		Info, Warning, Error
	}

	public enum EBillingNotificationType {
		GenericInfo(EBillingNotificationSeverity.Info),
		GenericWarning(EBillingNotificationSeverity.Warning),
		GenericError(EBillingNotificationSeverity.Error),
		GoogleBillingNotSupported(EBillingNotificationSeverity.Warning),
		GoogleCouldNotRestoreTransactions(EBillingNotificationSeverity.Warning),
		AmazonBillingNotSupported(EBillingNotificationSeverity.Warning);

		private EBillingNotificationType(EBillingNotificationSeverity aSeverity){
			mSeverity = aSeverity;
		}
		private EBillingNotificationSeverity mSeverity;

		public EBillingNotificationSeverity getSeverity() {
			return mSeverity;
		}
	}

	private EBillingNotificationType mNotificationType;
	private int mCode;
	private String mMessage;
	
	/**
	 * For the not-supported notices it creates itself, BillingCtrl passes -1 as the code and null
	 * as the message.
	 */
	public BillingNotification(EBillingNotificationType aNotificationType, int aCode, String aMessage) {
		mNotificationType = aNotificationType;
		mCode = aCode;
		mMessage = aMessage;
	}

	public EBillingNotificationType getNotificationType() {
		return mNotificationType;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
