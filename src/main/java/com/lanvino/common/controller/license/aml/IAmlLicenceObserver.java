/*
 * Observer with two callbacks for the market licence check: one for a granted licence and one for
 * a refused one.
 */
package com.lanvino.common.controller.license.aml;

/**
 * Told the outcome of the application-market licence check.
 */
public interface IAmlLicenceObserver {

    void onAllow();

    void onDontAllow();
}
