/*
 * Answers the remote debug "ping" command: the pattern is the bare word, so only an exact "ping"
 * message matches, and execute() asks the shared RemoteDebugController to send its ping reply.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;

import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;

public class PingCommand extends RemoteDebugCommand
{
	public PingCommand(ISettings<ESetting> settings, Context context, RemoteDebugController controller) {
		super(settings, context, controller);
	}

	@Override protected void providePattern()
	{
		mPattern = "ping";
	}
	
	@Override public void execute() throws RemoteDebugException
	{
		mRemoteDebugController.sendPing();
	}
}
