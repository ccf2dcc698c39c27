/*
 * The enum has only one constant, so every value of this type is UNDECIDED.
 */
package com.lanvino.common.controller.migrate;

/**
 * The user's decision on importing data from an earlier installation.
 */
public enum EImportDecision {
	UNDECIDED
}
