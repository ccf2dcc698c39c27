/*
 * Base for remote debug commands: each subclass sets a regex in providePattern(), check() tests an
 * incoming message against it, and run() executes the match. check() must succeed before run(),
 * because subclasses' execute() reads the tokens that check() stores.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;

import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugMessage;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.util.CrashInDebug;

import java.lang.ref.WeakReference;

public abstract class RemoteDebugCommand implements Runnable{

	protected final ISettings<ESetting> mSettings;

	protected final String LOG_TAG = "HDA-" + getClass().getSimpleName();

	protected WeakReference<Context> mContextRef;

	protected String mPattern;

	protected RemoteDebugController mRemoteDebugController;

	protected RemoteDebugMessage mHdaMessage;

	protected String[] mCommandToExecute;

	public RemoteDebugCommand(ISettings<ESetting> settings, Context context, RemoteDebugController controller)
	{
		mSettings = settings;
		mContextRef = new WeakReference<>(context);
		mRemoteDebugController = controller;
		
		// Runs inside the base constructor, before the subclass constructor body, so overrides may
		// use only static constants and not their own instance fields.
		providePattern();
	}

	protected abstract void providePattern();
	
	protected abstract void execute() throws RemoteDebugException;

	public boolean check(RemoteDebugMessage message)
	{
		// matches() requires the whole content to match, so leading or extra words fail. On
		// success, "log advanced view" splits into three tokens.
		if(mPattern != null && message.getContent().matches(mPattern))
		{
			mHdaMessage = message;
			mCommandToExecute = mHdaMessage.getContent().split("\\s+");
			return true;
		}

		return false;
	}

	@Override
	public void run()
	{
		try
		{
			execute();
		}
		catch(Exception e)
		{
			// Any exception from execute() is logged and its message is sent back to the console;
			// if that send fails, it is only logged.
			CrashInDebug.with(LOG_TAG, "Error while running command: " + getClass(), e); 
			try
			{
				mRemoteDebugController.sendResponse(e.getMessage());
			}
			catch(RemoteDebugException ex)
			{
				CrashInDebug.with(LOG_TAG, "Error while sending message to the console", ex); 
			}
		}
	}
}
