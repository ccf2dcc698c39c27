/*
 * Declares a single memberless object, so every reference is the same instance.
 */
package com.lanvino.common.rx

object GenericSignal
