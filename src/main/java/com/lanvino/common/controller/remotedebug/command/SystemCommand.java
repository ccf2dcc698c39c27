/*
 * Answers the "system" subcommands for processes, memory, CPU and network by picking one
 * RemoteDebugUtils string per subcommand and sending it only when it is not empty. The pattern
 * fixes the tokens: "system network usage" gives three, the others two.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.util.Log;

public class SystemCommand extends RemoteDebugCommand
{
	private final static String PS_COMMAND = "ps";
	private final static String MEMORY_COMMAND = "memory";
	private final static String CPU_COMMAND = "cpu";
	private final static String NETWORK_COMMAND = "network";
	private final static String ACTIVE_COMMAND = "active";
	private final static String USAGE_COMMAND = "usage";

	public SystemCommand(ISettings<ESetting> settings, Context context, RemoteDebugController controller) {
		super(settings, context, controller);
	}

	@Override protected void providePattern()
	{
		mPattern = "system\\s+("	+ PS_COMMAND + "|" + MEMORY_COMMAND + "|" + CPU_COMMAND + "|"
					+ NETWORK_COMMAND + "\\s+" 	+ "(" 	+ ACTIVE_COMMAND + "|" + USAGE_COMMAND + "))";
	}
	
	@Override public void execute() throws RemoteDebugException
	{
		// Starts empty, so any path that sets nothing, such as either default branch, ends without
		// a reply.
		String string = "";
		switch (mCommandToExecute[1])
		{
		case PS_COMMAND:
			string = RemoteDebugUtils.listOfRunningProcessesString();
			break;
		case MEMORY_COMMAND:
			string = RemoteDebugUtils.getMemoryDetailsInfoString(mContextRef.get());
			break;
		case CPU_COMMAND:
			string = RemoteDebugUtils.getCpuLoadString();
			break;
		case NETWORK_COMMAND:
			switch (mCommandToExecute[2])
			{
			case ACTIVE_COMMAND:
				// Same active-network section that the snapshot advanced set includes.
				string = RemoteDebugUtils.getNetworkInfoString(mContextRef.get(), true);
				break;
			case USAGE_COMMAND:
				string = RemoteDebugUtils.getNetworkUsageString();
				break;
			default:
				Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[2]);
				break;
			}
			break;
		default:
			Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[1]);
		}
		// TextUtils.isEmpty is true for null as well as "", so a utility returning either sends
		// nothing.
		if(!TextUtils.isEmpty(string))
		{
			mRemoteDebugController.sendResponse(string);
		}
	}
}
