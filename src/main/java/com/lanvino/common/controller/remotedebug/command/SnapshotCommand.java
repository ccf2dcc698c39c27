/*
 * Answers "snapshot basic" and "snapshot advanced" by gathering many diagnostic text sections into
 * one StringBuilder and sending it as a single response. The basic set covers version, enabled
 * features, purchases, accounts, provisioning, license, platform, connection, audio, network and
 * the last call. The advanced set covers CPU, memory, network, processes, calls, platform and
 * failed registrations. Most sections come from RemoteDebugUtils; the version and feature sections
 * are built here from the settings.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.license.LicenseUtil;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

public class SnapshotCommand extends RemoteDebugCommand
{
	private static final String BASIC_COMMAND = "basic";
	private static final String ADVANCED_COMMAND = "advanced";

	/**
	 * Passed to the account and failed-registration sections of the snapshot.
	 */
	private final IAccounts mAccounts;

	public SnapshotCommand(ISettings<ESetting> settings, IAccounts accounts, Context context, RemoteDebugController controller) {
		super(settings, context, controller);
		mAccounts = accounts;
	}

	@Override protected void providePattern()
	{
		mPattern = "snapshot\\s+(" + BASIC_COMMAND + "|" + ADVANCED_COMMAND + ")";
	}

	@Override public void execute() throws RemoteDebugException
	{
		StringBuilder sb = new StringBuilder();

		switch (mCommandToExecute[1])
		{
		case BASIC_COMMAND:
			sb.append(getVersionString(mContextRef.get()));
			sb.append(getFeatureListString());
			sb.append(RemoteDebugUtils.getAppPurchasesString());
			sb.append(RemoteDebugUtils.getAccountString(mAccounts));
			sb.append(RemoteDebugUtils.getProvisioningString(mSettings));
			sb.append(RemoteDebugUtils.getLicenseInfoString(mContextRef.get()));
			sb.append(RemoteDebugUtils.getPlatformInfoString(mContextRef.get()));
			sb.append(RemoteDebugUtils.getConnectionTypeString());
			sb.append(RemoteDebugUtils.getQualityOfServiceString(mSettings));
			sb.append(RemoteDebugUtils.getAudioOutputString());
			sb.append(RemoteDebugUtils.getNetworkInfoString(mContextRef.get(), false));
			sb.append(RemoteDebugUtils.getProvisioningUpdateString());
			sb.append(RemoteDebugUtils.getCallAudioPropertiesString(mRemoteDebugController.getMicrophoneAndSpeakerLevel()));
			sb.append(RemoteDebugUtils.getLastCallString(BriaGraph.INSTANCE.getCallLogRepo()));
			break;
		case ADVANCED_COMMAND:
			sb.append(RemoteDebugUtils.getCpuLoadString());
			sb.append(RemoteDebugUtils.getMemoryInfoString(mContextRef.get()));
			sb.append(RemoteDebugUtils.getNetworkInfoString(mContextRef.get(), true));
			sb.append(RemoteDebugUtils.listOfRunningProcessesString());
			sb.append(RemoteDebugUtils.callHistoryString(mContextRef.get()));
			sb.append(RemoteDebugUtils.listOfRecordedCallsString(mContextRef.get()));
			sb.append(RemoteDebugUtils.getPlatformInfoString(mContextRef.get()));
			sb.append(RemoteDebugUtils.getAccountsFailedRegistrationsString(mAccounts));
			break;
		// Not reached through check(), since the pattern allows only the two words. If it runs,
		// the builder stays empty and an empty response is still sent.
		default:
			Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[1]);
			break;
		}

		mRemoteDebugController.sendResponse(sb.toString());
	}

	/**
	 * With both flags off, the block reads: a blank line, "Version info:", the app name,
	 * "(<license type> version)", then the tVersion string, the full version and the debug or
	 * release word, and a second line with tBuiltOn, the build date and "(SDK <platform>)".
	 * FeatureHideLicenseType drops the license line, and FeatureSimpleVersionInfo cuts everything
	 * after the full version.
	 */
	public String getVersionString(Context context)
	{
	    ISettingsReader sp = mSettings;
	    StringBuilder vi = new StringBuilder();
		
		vi.append("\n");
		vi.append("Version info:");
		vi.append("\n");
		vi.append(Utils.Build.getApplicationName(mContextRef.get()));
		vi.append("\n");


		if (!sp.getBool(ESetting.FeatureHideLicenseType))
		{
			vi.append(String.format("(%s version)", LicenseUtil.getAppBaseLicenseType(context).getLicenseTypeString()));
			vi.append("\n");
		}
		
		vi.append(context.getString(R.string.tVersion));
		vi.append(" ");
		vi.append(Utils.Build.getFullVersion(mContextRef.get()));
		
		String builtOn = context.getString(R.string.tBuiltOn);
		String buildType = context.getString(Utils.Build.isDebug(mContextRef.get())?
				R.string.tDebug :
				R.string.tRelease);

		if(!sp.getBool(ESetting.FeatureSimpleVersionInfo))
		{
			vi.append(" ");
			vi.append(buildType);
			vi.append("\n");
			vi.append(builtOn);
			vi.append(" ");
			vi.append(Utils.Build.getBuildDate(mContextRef.get()));
			vi.append(String.format(" (SDK %s)", Utils.Build.getBuildPlatform(mContextRef.get())));
		}
		return vi.toString();
	}  

	public String getFeatureListString()
	{
	    ISettingsReader sp = mSettings;
		StringBuilder sb = new StringBuilder();

		sb.append("\n\nAdd-ons:\n");
		// Every ESetting whose name contains "Feature" and reads true is appended as "Name, ", so
		// two enabled keys A and B give "A, B, ".
		for(ESetting key : ESetting.values())
		{
			if(key.name().contains("Feature"))
			{
				if(sp.getBool(key))
				{
					sb.append(key.name());
					sb.append(", ");
				}
			}
		}
		// Replaces the last comma with a period and keeps the trailing space, so "A, B, " becomes
		// "A, B. ". With no enabled feature, the replaced character is the heading's colon, giving
		// "Add-ons." followed by a newline.
		sb.replace(sb.length() - 2, sb.length() - 1, ".");

		sb.append("\n");

		return sb.toString();
	}
}
