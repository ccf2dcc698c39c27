/*
 * A plain boolean query; the interface offers no change callback.
 */
package com.lanvino.common.controller.accounts.core;

/**
 * Tells the accounts whether the application is licensed.
 */
public interface ILicenseChecker {

    boolean isLicensed();
}
