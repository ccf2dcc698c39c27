package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.controller.remotedebug.EHdaConnectionStatus;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugStatusMessage;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;

/**
 * Performs operations with connection to Remote Debug Console:
 * <ul>
 * <li><em>init start</em> - after connection channel with the console is established, it gives the
 * reference number to the user for device identification;</li>
 * <li><em>init joined 600</em> - the console has joined; the number after joined is passed to the
 * connection timer.</li>
 * </ul>
 */
public class InitCommand extends RemoteDebugCommand {

    public InitCommand(ISettings<ESetting> settings, Context appContext, RemoteDebugController controller) {
        super(settings, appContext, controller);
    }

    @Override
    protected void providePattern() {
        // Index 2 exists only for "joined" and holds decimal digits only.
        mPattern = "init\\s+(start|joined\\s+\\d+)";
    }

    @Override
    public void execute() {
        boolean start = mCommandToExecute[1].equals("start");
        if (start) {
            String reference = mHdaMessage.getRefId();
            // If the context has been collected, the format pattern is empty and the reference
            // number is not shown.
            String pattern = mContextRef.get() != null ? mContextRef.get().getString(R.string.tRemoteDebugReferenceNumber) : "";
            mRemoteDebugController.statusChanged(new RemoteDebugStatusMessage(String.format(pattern, reference),
                            false),
                    EHdaConnectionStatus.READY_TO_CONNECT_TO_CONSOLE);
        } else if (mCommandToExecute[1].equals("joined")) {
            // The digits match the pattern but are not limited in length, so a very long number
            // makes valueOf throw NumberFormatException.
            int timeout = Integer.valueOf(mCommandToExecute[2]);
            // The timer is started before the CONNECTED_TO_CONSOLE status is published.
            mRemoteDebugController.startConnectionTimer(timeout);
            String pattern = mContextRef.get() != null ? mContextRef.get().getString(R.string.tRemoteDebugIsConnected): "";
            RemoteDebugStatusMessage statusMessage = new RemoteDebugStatusMessage(pattern, true);
            mRemoteDebugController.statusChanged(statusMessage, EHdaConnectionStatus.CONNECTED_TO_CONSOLE);
        }
    }
}
