/*
 * Callback interface for licence failures. The SDK callback carries the error title and text of
 * the failed validation as two strings.
 */
package com.lanvino.common.controller.license;

/**
 * Told when the licence check refused the application or the SDK licence failed to validate.
 */
public interface ILicenseCtrlObserver {

    void onLicenseNotAllowed();

    void onSdkLicenseValidateFailure(String errorTitle, String errorMsg);
}
