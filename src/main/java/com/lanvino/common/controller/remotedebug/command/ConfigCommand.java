/*
 * Handles the console's config subcommands by looking up a handler object in a map built in the
 * constructor and running it. The inner handlers share the outer instance's settings, accounts and
 * RemoteDebugController. reload triggers a provisioning refresh. current dumps every listed
 * setting as name=value lines in size-limited chunks. dtmf prints a table of SIP accounts with
 * their DTMF type.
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
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import com.lanvino.common.modules.BriaGraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs commands related to application configuration. Examples of commands:
 * <ul>
 * <li><em>config reload</em> - triggers a provisioning refresh;</li>
 * <li><em>config current</em> - prints all application settings on a device;</li>
 * <li><em>config delta</em> - accepted, but does nothing;</li>
 * <li><em>config dtmf</em> - prints all SIP accounts and their DTMF type;</li>
 * </ul>
 */
public class ConfigCommand extends RemoteDebugCommand {

    private static final String COMMAND_RELOAD = "reload";
    private static final String COMMAND_CURRENT = "current";
    private static final String COMMAND_DELTA = "delta";
    private static final String COMMAND_DTMF = "dtmf";

    /**
     * Chunk limit, in characters, used by CurrentCommand. The buffered chunk is sent before
     * appending a value that would push the total past this length.
     */
    private static final int MAX_MESSAGE_SIZE = 50000;

    private Map<String, ConfigurationCommand> mCommandMap;

    private final IAccounts mAccounts;

    public ConfigCommand(ISettings<ESetting> settings, IAccounts accounts, Context appContext, RemoteDebugController controller) {
        super(settings, appContext, controller);
        mAccounts = accounts;
        mCommandMap = new HashMap<>();
        mCommandMap.put(COMMAND_RELOAD, new ReloadCommand());
        mCommandMap.put(COMMAND_CURRENT, new CurrentCommand());
        mCommandMap.put(COMMAND_DELTA, new DeltaCommand());
        mCommandMap.put(COMMAND_DTMF, new DtmfCommand());
    }

    @Override
    protected void providePattern() {
        mPattern = "config\\s+(" + COMMAND_RELOAD + "|" + COMMAND_CURRENT + "|" + COMMAND_DTMF + "|" + COMMAND_DELTA + ")";
    }

    @Override
    public void execute() throws RemoteDebugException {
        String command = mCommandToExecute[1];
        // The pattern admits only the four words registered in the constructor, so the map has an
        // entry for every matched command.
        mCommandMap.get(command).run();

    }

    private void outputDiff(StringBuilder sb, String name, String oldValue, String newValue) {
        sb.append("\n");
        sb.append(name);
        sb.append("\nOld value: ");
        sb.append(oldValue);
        sb.append("\nNew value: ");
        if (newValue != null) {
            sb.append(newValue);
        }
        sb.append("\n");
    }

    interface ConfigurationCommand {
        void run() throws RemoteDebugException;
    }

    class ReloadCommand implements ConfigurationCommand {
        @Override
        public void run() throws RemoteDebugException {
            // The start notice goes out before triggerRefresh, and the second message is sent as
            // soon as triggerRefresh returns.
            mRemoteDebugController.sendResponse("Start provisioning refreshing.\n");
            BriaGraph.INSTANCE.getProvisioning().triggerRefresh();
            mRemoteDebugController.sendResponse("Configuration has been reloaded\n");
        }
    }

    class CurrentCommand implements ConfigurationCommand {
        @Override
        public void run() throws RemoteDebugException {
            ISettingsReader settings = mSettings;
            StringBuilder responseBuilder = new StringBuilder();
            String prefix = "";
            for (ESetting setting : ESetting.values()) {
                // Settings whose name starts with "genband", in any letter case, are listed only
                // when FeatureGenband is on. All other settings are always listed.
                if (mSettings.getBool(ESetting.FeatureGenband) || !setting.getName().toLowerCase().startsWith("genband")) {
                    responseBuilder.append(prefix);
                    responseBuilder.append(setting.getName());
                    responseBuilder.append("=");
                    String value = settings.getSettingValue(setting).serialize();
                    // The flush happens after "name=" has been appended, so a name and its value
                    // can land in different chunks. A single value longer than the limit is still
                    // sent whole in the next chunk. For example, 49990 buffered characters plus a
                    // 20-character value gives 50010 > 50000, so the 49990 characters are sent and
                    // the value starts a new buffer.
                    if (responseBuilder.length() + value.length() > MAX_MESSAGE_SIZE) {
                        mRemoteDebugController.sendResponse(responseBuilder.toString());
                        responseBuilder = new StringBuilder();
                    }
                    responseBuilder.append(value);
                    // prefix is empty only before the first entry, so entries are separated by
                    // newlines with no leading blank line. After a flush, the entry following the
                    // carried-over value begins with that newline.
                    prefix = "\n";
                }
            }
            // Sends the final chunk with a trailing newline. The buffer is non-empty whenever at
            // least one setting was listed.
            if (responseBuilder.length() > 0) {
                responseBuilder.append("\n");
                mRemoteDebugController.sendResponse(responseBuilder.toString());
            }
        }
    }

    class DtmfCommand implements ConfigurationCommand {
        @Override
        public void run() throws RemoteDebugException {
            StringBuilder sb = new StringBuilder();
            List<Account> accounts = mAccounts.getAccounts();
            sb.append("\n");
            sb.append("---------------------------------------");
            sb.append("\nName\tDtmf");
            sb.append("\n");
            sb.append("---------------------------------------");
            // Only SIP accounts get a row, with the identifier and the DTMF type text separated by
            // a tab. When there are no SIP accounts, the reply holds just the header and the
            // closing rule.
            for (Account account : accounts) {
                if (account.getType() == EAccountType.Sip) {
                    sb.append("\n");
                    sb.append(account.getIdentifier());
                    EDtmfType dtmf = account.getEnum(EAccountSetting.DtmfType, EDtmfType.class);
                    sb.append("\t");
                    sb.append(RemoteDebugUtils.getDtmfTypeString(dtmf));
                }
            }
            sb.append("\n");
            sb.append("---------------------------------------");
            sb.append("\n");
            mRemoteDebugController.sendResponse(sb.toString());
        }
    }

    class DeltaCommand implements ConfigurationCommand {
        @Override
        public void run() throws RemoteDebugException {
        }
    }
}
