/*
 * Three plain constants carrying no data; None stands for the absence of a store.
 */
package com.lanvino.common.controller.billing;

/**
 * The store the build sells its items through, if any.
 */
public enum EBillingType {
	None,
	Google,
	Amazon
}
