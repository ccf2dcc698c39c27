package com.lanvino.common.mdm.gd.wrapper_interfaces;

/**
 * Receives the Good Dynamics library's application events (registered with
 * GoodLibraryWrapper.setGDAppEventListener); this build has no library that sends any.
 */
public interface IGoodAppEventListenerWrapper {
}
