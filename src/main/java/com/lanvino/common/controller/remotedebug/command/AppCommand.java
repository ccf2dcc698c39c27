/*
 * Handles the remote debug console's app subcommands. The pattern accepts update check, update
 * execute and exit, and execute routes each to a private handler. Each handler acts through the
 * context held in mContextRef and the RemoteDebugController, and ends by sending a text reply to
 * the controller. The update-execute and exit handlers log failures instead of throwing, so their
 * reply is sent even when the action itself failed.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

/**
 * Performs Bria app-related operations. Examples of commands:
 * <ul>
 * <li><em>app update check</em> - checks for Bria update possibility;</li>
 * <li><em>app update execute</em> - opens the store page of the app to run the upgrade;</li>
 * <li><em>app exit</em> - exits the application.</li>
 * </ul>
 */
public class AppCommand extends RemoteDebugCommand {
    private static final String EXIT_COMMAND = "exit";
    private static final String UPDATE_COMMAND = "update";
    private static final String UPDATE_CHECK_COMMAND = "check";
    private static final String UPDATE_EXECUTE_COMMAND = "execute";
    /**
     * Both templates take the package name through String.format. The market scheme is tried
     * first, and the web address is used only when no activity can handle the market link.
     */
    private static final String APP_MARKET_INTENT_URI = "market://details?id=%s";
    private static final String WEB_MARKET_INTENT_URI = "http://play.google.com/store/apps/details?id=%s";

    public AppCommand(ISettings<ESetting> settings, Context appContext, RemoteDebugController controller) {
        super(settings, appContext, controller);
    }

    @Override
    protected void providePattern() {
        // Matches, for example, "app update check" or "app exit", with any run of whitespace
        // between words. "app update" alone or "app update now" does not match.
        mPattern = "app\\s+(" + UPDATE_COMMAND + "\\s+(" + UPDATE_CHECK_COMMAND + "|" + UPDATE_EXECUTE_COMMAND + ")" + "|" + EXIT_COMMAND + ")";
    }

    @Override
    public void execute() throws RemoteDebugException {
        // The subcommand words are compared against the constants. Both default branches only log
        // and send no reply.
        switch (mCommandToExecute[1]) {
            case UPDATE_COMMAND:
                switch (mCommandToExecute[2]) {
                    case UPDATE_CHECK_COMMAND:
                        handleUpdateCheckCommand();
                        break;
                    case UPDATE_EXECUTE_COMMAND:
                        handleUpdateExecuteCommand(mContextRef.get());
                        break;
                    default:
                        Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[2]);
                }
                break;
            case EXIT_COMMAND:
                handleExitCommand(mContextRef.get());
                break;
            default:
                Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[1]);
        }
    }

    private void handleUpdateCheckCommand() throws RemoteDebugException {
        String result = RemoteDebugUtils.checkBriaUpdate(mContextRef.get());
        mRemoteDebugController.sendResponse(result);
    }

    private void handleUpdateExecuteCommand(Context context) throws RemoteDebugException {
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a context
            // that is not an Activity, namely the one passed to the constructor as appContext.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.setData(Uri.parse(String.format(APP_MARKET_INTENT_URI, mContextRef.get().getPackageName())));
                mContextRef.get().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                intent.setData(Uri.parse(String.format(WEB_MARKET_INTENT_URI, mContextRef.get().getPackageName())));
                mContextRef.get().startActivity(intent);
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Unable to handle \"" + mHdaMessage.getContent() + "\" action: " + ex.getMessage());
        }
        // The reply is sent whether or not the store page opened. The context parameter is used
        // only to look up the application name for this message.
        mRemoteDebugController.sendResponse(Utils.Build.getApplicationName(context) + " update initiated\n");
    }

    private void handleExitCommand(Context context) throws RemoteDebugException {
        try {
            // Any Throwable from appExit is only logged, and the "Exiting" reply below is still
            // sent afterwards.
            mRemoteDebugController.appExit();
        } catch (Throwable th) {
            Log.w(LOG_TAG, "Unable to handle \"" + mHdaMessage.getContent() + "\" action: " + th.getMessage());
        }
        mRemoteDebugController.sendResponse("Exiting " + Utils.Build.getApplicationName(context) + "\n");
    }
}
