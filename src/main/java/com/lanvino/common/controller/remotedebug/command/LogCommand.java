/*
 * Handles the remote debug "log" commands: reading the simplified log, dumping call history,
 * switching advanced logging, and viewing or sending the regular log files. The base class matches
 * a message against mPattern and splits it into tokens, then run() calls execute(), which
 * dispatches on the second token and, for "advanced", on the third. Every handler answers through
 * the shared RemoteDebugController. Only the send path hands work to another thread, through an
 * RxJava Completable whose subscription is kept in a field so that a repeated send can cancel a
 * pending one.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugUtils;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogUtils;
import com.lanvino.common.util.SendLog;
import com.lanvino.common.util.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class LogCommand extends RemoteDebugCommand
{

	private final static String SIMPLIFIED_COMMAND = "simplified";
	private final static String CALLLOG_COMMAND     = "calllog";
	private final static String ADVANCED_COMMAND   = "advanced";
	private final static String SEND_COMMAND        = "send";
	private final static String VIEW_COMMAND        = "view";
	private final static String ENABLE_COMMAND     = "enable";
	private final static String DISABLE_COMMAND    = "disable";

	/**
	 * Primary account source, read only by the send handler to fill in the username and domain for
	 * the uploaded log.
	 */
	private final IAccounts mAccounts;

	public LogCommand(ISettings<ESetting> settings, IAccounts accounts, Context context, RemoteDebugController controller) {
		super(settings, context, controller);
		mAccounts = accounts;
	}

	@Override protected void providePattern()
	{
		// The regex must match the whole message, so the tokens are fixed: "log calllog" yields
		// two tokens and "log advanced view" yields three, while "log advanced" alone does not
		// match. That is why execute() reads index 2 only inside the advanced branch.
		mPattern = "log\\s+(" + SIMPLIFIED_COMMAND + "|"+ CALLLOG_COMMAND+ "|" + ADVANCED_COMMAND + "\\s+(" + ENABLE_COMMAND + "|" + DISABLE_COMMAND + "|" + VIEW_COMMAND + "|" + SEND_COMMAND + "))";
	}
	
	@Override public void execute() throws RemoteDebugException
	{
		// When Utils.Build.isGoodDynamicsBuild is true and logging is off, only calllog goes on to
		// its handler, and every other subcommand gets the refusal reply.
		if (Utils.Build.isGoodDynamicsBuild(mContextRef.get())
		 && !Log.isLoggingEnabled()
		    // calllog is an exception
		 && !mCommandToExecute[1].equals(CALLLOG_COMMAND))
		{
			mRemoteDebugController.sendResponse("Logging disabled\n");
			return;
		}

		switch (mCommandToExecute[1])
		{
		case SIMPLIFIED_COMMAND:
			handleLogSimplified();
			break;
		case CALLLOG_COMMAND:
			handleLogCallLog();
			break;
		case ADVANCED_COMMAND:
			// No default branch is needed, because the pattern lets only the four listed words
			// through as the third token.
			switch (mCommandToExecute[2])
			{
			case ENABLE_COMMAND:
				handleLogAdvancedEnable(true);
				break;
			case DISABLE_COMMAND:
				handleLogAdvancedEnable(false);
				break;
			case VIEW_COMMAND:
				handleLogAdvancedView(mContextRef.get());
				break;
			case SEND_COMMAND:
				handleLogAdvancedSend();
				break;
			}
			break;
		}
	}

	private void handleLogSimplified() throws RemoteDebugException
	{
		// Hands the simplified log's path and the controller to RemoteDebugUtils.readFile; no
		// response is sent here directly.
		RemoteDebugUtils.readFile(mRemoteDebugController, Log.getSimplifiedFilePath(mContextRef.get()));
	}

	private void handleLogCallLog() throws RemoteDebugException
	{
		// Call history and the list of recorded calls go out together as one response rather than
		// two.
		StringBuilder sb = new StringBuilder();

		sb.append(RemoteDebugUtils.callHistoryString(mContextRef.get()));
		sb.append(RemoteDebugUtils.listOfRecordedCallsString(mContextRef.get()));

		mRemoteDebugController.sendResponse(sb.toString());
	}

	private void handleLogAdvancedEnable(boolean enable) throws RemoteDebugException
	{
		// Toggles the MaxLogging setting and confirms it, e.g. "log advanced disable" replies
		// "Advanced log disabled".
		mSettings.set(ESetting.MaxLogging, enable);
		mRemoteDebugController.sendResponse(String.format("Advanced log %s\n", enable ? "enabled" : "disabled"));
	}
	
	private void handleLogAdvancedView(Context context) throws RemoteDebugException
	{
		StringBuilder sb = new StringBuilder();

		// For each regular log file a header is sent first and the builder is then reset, so each
		// header reaches the console before readFile handles that file. Outside the GD build the
		// name is joined with Log.getDirectory to form a full path, which also appears in the
		// header.
		List<String> filelist = Log.getFileListRegular(mContextRef.get());
		for (String filename : filelist)
		{
			// in case of GD, log has only filename. No need for full path
			if(!Utils.Build.isGoodDynamicsBuild(mContextRef.get()))
			{
				filename = Log.getDirectory(context) + File.separatorChar + filename;
			}
			sb.append("------------------- Content of ").append(filename).append(" ---------------------------\n");
			mRemoteDebugController.sendResponse(sb.toString());
			sb = new StringBuilder();

			RemoteDebugUtils.readFile(mRemoteDebugController, filename);
		}

		mRemoteDebugController.sendResponse(sb.toString());
	}

	/**
	 * Holds the latest send subscription so that a new send can dispose of one that is still
	 * pending.
	 */
	private Disposable mLogAdvancedSendDisposable;
	private void handleLogAdvancedSend()
	{
		// With no subscribeOn, the action below finishes during subscribe, so disposing here stops
		// the earlier send's main-thread upload step if it has not run yet.
		if(mLogAdvancedSendDisposable != null)
		{
			mLogAdvancedSendDisposable.dispose();
		}
		mLogAdvancedSendDisposable =
			Completable.fromAction(() -> {
						LogUtils.logGeneralInfo(mContextRef.get());
						LogUtils.logNetworkInfo(mContextRef.get());
						mRemoteDebugController.logSettingsToLog();
						Log.closeFile();
						Log.closeSimplifiedFile();
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(() -> {
								Account account = mAccounts.getPrimaryAccount();
								// Without a primary account, the placeholders "default" and
								// "domain" replace the account's values.
								String username = account == null ? "default" : account.getStr(EAccountSetting.UserName);
								String domain = account == null ? "domain" : account.getStr(EAccountSetting.Domain);

								String userAgent = mSettings.getStr(ESetting.HttpUserAgent);
								SendLog sender = new SendLog(mContextRef.get(), username, domain, userAgent, false, false, false);
								sender.setObserver(mRemoteDebugController);
								sender.sendLog();
								mRemoteDebugController.sendResponseNewThread("Logs have been sent\n");
							},
							e -> CrashInDebug.with(LOG_TAG, e));
	}
}
