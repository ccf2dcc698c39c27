/*
 * Declares one callback that reports a boolean outcome together with a message.
 */
package com.lanvino.common.push;

public interface IPushTestListener {
    void onPushTestStatus(boolean success, String message);
}
