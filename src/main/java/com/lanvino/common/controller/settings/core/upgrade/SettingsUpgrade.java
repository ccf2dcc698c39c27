package com.lanvino.common.controller.settings.core.upgrade;

import android.content.Context;
import android.util.SparseArray;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ESettingOwner;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults;
import com.lanvino.common.controller.settings.core.defaults.SettingsForceData;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.storage.ISettingsStorage;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingAccount;
import com.lanvino.common.controller.settings.core.upgrade.upgrade_modules.UpgradeModuleSettingsVer2;
import com.lanvino.common.controller.settings.core.upgrade.upgrade_modules.UpgradeModuleSettingsVer3;
import com.lanvino.common.controller.settings.core.upgrade.upgrade_modules.UpgradeModuleSettingsVer4;
import com.lanvino.common.controller.settings.core.upgrade.upgrade_modules.UpgradeModuleSettingsVer5;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.util.Utils;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Class responsible for doing settings storage upgrade (if running application version is different from 
 * application version which last used settings storage) and new settings version merging with old settings values.<br>
 * This is doing followings steps:<br>
 * <ol>
 * <li>Check what is last used build revision, settings version revision and force version revision from meta settings 
 * stored in settings storage.</li>
 * <li>If new installation is done (meta settings in storage have not been found) then no upgrade is done.</li>
 * <li>Otherwise missing settings are added, setting conflicts are resolved and forced values are applied.</li>
 * <li>All upgrade modules (classes extending {@link AbstractUpgradeModule}) between 
 * last known settings version and new settings version are executed.</li>
 * <li>All pending changes are executed on settings storage.</li>
 * </ol>
 */
public class SettingsUpgrade {

    private static final String TAG = "SettingsUpgrade";

    private final Context mContext;
    private final SparseArray<AbstractUpgradeModule> mUpgradeModules = new SparseArray<AbstractUpgradeModule>();

    /**
     * Creates new settings upgrade manager, that will be responsible for doing settings storage upgrade (running settings storage values revision is 
     * older then running application expects) and force values (running application needs to change some settings value to new forced value).
     * @param ctx - Application context.
     */
    public SettingsUpgrade(Context ctx) {
        mContext = ctx;

        registerUpgradeModules();
    }

    private void registerUpgradeModules() {
        addUpgradeModule(new UpgradeModuleSettingsVer2());
        addUpgradeModule(new UpgradeModuleSettingsVer3());
        addUpgradeModule(new UpgradeModuleSettingsVer4());
        addUpgradeModule(new UpgradeModuleSettingsVer5());
    }

    /**
     * Adds new upgrade module to list of registered upgrade modules, keyed by its version.
     * @param module - Module to be added
     */
    public void addUpgradeModule(AbstractUpgradeModule module) {
        // Modules are keyed by version, so registering a second module with the same version
        // replaces the earlier one.
        mUpgradeModules.put(module.getVersion(), module);
    }

    /**
     * Processes upgrade of settings and new forced settings values.<br>
     * @param settingsStorage - Storage which will be used for getting old settings and putting back new merged settings.
     * @param metaData - Meta settings data from currently used storage if any. 
     */
    public void processUpgrade(ISettingsStorage settingsStorage, SettingsMetaData metaData) {
        SettingsLog.d(TAG, "processUpgrade - rev: " + metaData.buildRevision + "->" + Utils.Build.getRevision(mContext) + ", settingsRev: "
                + metaData.settingsRevision + "->" + ESetting.getSettingsVersion() + " forceRev: " + metaData.forceRevision + "->"
                + SettingDefaults.get(mContext).getForceData(mContext).getForceRevision());
        // A null owner in the meta data marks storage with no previous run, so nothing is merged
        // or upgraded. The empty string is the application owner key used throughout this class,
        // and it is stored here so the next run takes the upgrade branch.
        if (metaData.owner == null) {
            metaData.owner = "";
            SettingsLog.d(TAG, "processUpgrade - new clean install");
            // No previous settings data exists
        } else {
            SettingsLog.d(TAG, "processUpgrade - upgrade");
            // Doing upgrade
            SettingsUpgradeData currentSettingsData = new SettingsUpgradeData(settingsStorage);
            // The order matters. Missing settings are added first so the later steps see every
            // setting. Conflicts are then resolved before values are forced, so a forced value is
            // not undone by conflict handling. The modules run last, on data that already holds
            // defaults and forced values.
            addMissingSettings(currentSettingsData);
            resolveConflicts(currentSettingsData, metaData);
            forceSettingValues(currentSettingsData, metaData);
            doUpgrade(currentSettingsData, metaData);
            // Steps before this one only record pending actions on the data wrapper, so skipping
            // this call leaves storage unchanged even though the meta revisions below still
            // advance.
            currentSettingsData.executePendingStorageActions(settingsStorage);
        }

        // The revisions are updated on both branches, so a clean install starts at the current
        // revisions and never replays old upgrade modules or force revisions.
        metaData.buildRevision = Utils.Build.getRevision(mContext);
        metaData.settingsRevision = ESetting.getSettingsVersion();
        metaData.forceRevision = SettingDefaults.get(mContext).getForceData(mContext).getForceRevision();
    }

    /**
     * Resolves conflicts of all settings data found in storage.<br>
     * Conflicts that upgrade modules could not resolve are handled here: invalid settings are deleted,
     * type conflicts are reset to default value and owner type conflicts are converted.
     * @param settingsUpgradeData - Class to access settings in storage.
     * @param metaData - Settings meta data from last run application version.
     */
    private void resolveConflicts(SettingsUpgradeData settingsUpgradeData, SettingsMetaData metaData) {
        SettingsLog.d(TAG, "resolveConflicts");

        Set<String> owners = new java.util.LinkedHashSet<>(java.util.Arrays.asList(settingsUpgradeData.getOwners()));
        for (String owner : owners) {
            SettingsUpgradeData.OwnerSettingsData ownerSettings = settingsUpgradeData.getOwnerSettings(owner);
            for (SettingData settingData : ownerSettings.getAll().values()) {
                if (settingData.hasConflicts()) {
                    SettingsLog.d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                            + ") has conflicts: " + settingData.getConflicts().toString());
                    resolveConflicts(settingData, settingsUpgradeData, metaData);
                    // The module pass above may clear some conflicts. Only conflicts still present
                    // after it are handled with these fallbacks.
                    if (settingData.hasConflict(SettingData.ESettingDataConflict.InvalidSetting)) {
                        SettingsLog.d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                                + ") - InvalidSetting conflict was not resolved, deleting record");
                        // A setting that is still invalid is deleted, and all its conflicts are
                        // cleared at once. The loop skips to the next setting because any type or
                        // owner handling would be pointless for a deleted record.
                        settingData.resolveAllConflicts(SettingData.ESettingDataPendingStorageAction.Delete);
                        continue;
                    } else if (settingData.hasConflict(SettingData.ESettingDataConflict.InvalidType) || settingData.hasConflict(SettingData.ESettingDataConflict.TypeConflict)) {
                        SettingsLog
                                .d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                                        + ") - InvalidType or TypeConflict conflict was not resolved, resetting to default value");
                        // A value of the wrong type is replaced with the default. Setting it
                        // through ownerSettings goes through the same write path as other changes.
                        ownerSettings.set(settingData.getSetting(), SettingDefaults.get(mContext).getSettingValue(settingData.getSetting()));
                    }

                    if (settingData.hasConflict(SettingData.ESettingDataConflict.OwnerTypeConflict)) {
                        if (settingData.getSetting().getOwner() == ESettingOwner.Application) {
                            SettingsLog.d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                                    + ") - OwnerTypeConflict, setting is now application setting, deleting owner values");
                            // For the application owner ("") the existing value is kept and
                            // rewritten as a non-owner record. Every other owner's copy is
                            // deleted, because an application setting now has a single value.
                            if (owner.equals("")) {
                                settingData.serialize(false);
                                settingData.resolveConflict(SettingData.ESettingDataConflict.OwnerTypeConflict, SettingData.ESettingDataPendingStorageAction.Write);
                            } else {
                                settingData.resolveConflict(SettingData.ESettingDataConflict.OwnerTypeConflict, SettingData.ESettingDataPendingStorageAction.Delete);
                            }
                        } else if (settingData.getSetting().getOwner() == ESettingOwner.User) {
                            SettingsLog.d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                                    + ") - OwnerTypeConflict, setting is now per-owner setting, adding owner values");
                            // Only the application owner's value is spread to the other owners.
                            // Each owner gets its own clone, so later edits to one owner do not
                            // change the others. Records from non-empty owners need no action
                            // here.
                            if (owner.equals("")) {
                                AbstractSettingValue settingValue = settingData.getValue();
                                // getOwners() is called again inside the loop, so owners added
                                // while iterating are also covered. Only non-empty owners receive
                                // a copy.
                                for (String addOwner : settingsUpgradeData.getOwners()) {
                                    if (!addOwner.equals("")) {
                                        settingsUpgradeData.getOwnerSettings(addOwner).set(settingData.getSetting(), settingValue.clone());
                                    }
                                }
                                settingData.serialize(false);
                                settingData.resolveConflict(SettingData.ESettingDataConflict.OwnerTypeConflict, SettingData.ESettingDataPendingStorageAction.Write);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses all upgrade modules between revision specified in settings meta data and
     * current settings version to try to resolve setting data conflict.<br>
     * Setting's conflicts can have various conflicts in value like invalid settings value, owner type conflict and so on.
     * This method tries to find solution for it by using all upgrade modules which have been created between settings rev in 
     * settings meta data and current settings version.
     * @param settingData - Setting data which conflict will be hopefully resolved in this method.
     * @param settingsUpgradeData - Class which is able to do get and set of setting values using original owner of setting from key in settings data.
     * @param metaData - Meta settings data to know what is last settings version used by previous application version.
     */
    private void resolveConflicts(SettingData settingData, SettingsUpgradeData settingsUpgradeData, SettingsMetaData metaData) {
        SettingsLog.d(TAG, "resolveConflicts - " + settingData.getSettingStr() + "(" + SettingsLog.getOwnerDisplayStr(settingData.getOwner())
                + ") executing upgrade modules for settings revisions " + metaData.settingsRevision + "->" + ESetting.getSettingsVersion());
        // Get each revision upgrade and if it exist let it resolve the conflict
        for (int rev = metaData.settingsRevision + 1; rev <= ESetting.getSettingsVersion(); rev++) {
            AbstractUpgradeModule upgradeModule = mUpgradeModules.get(rev);
            if (upgradeModule != null && upgradeModule.resolveConflict(settingData, settingsUpgradeData, metaData)) {
                // If all conflict for setting has been resolved stop upgrade modules processing
                if (!settingData.hasConflicts()) {
                    break;
                }
            }
        }
    }

    /**
     * Setting is missing in settings storage and should be filled with default value.<br>
     * This means that this setting should be saved into document.
     * @param settingsUpgradeData - Settings storage wrapper which allows to easily save new settings.
     */
    private void addMissingSettings(SettingsUpgradeData settingsUpgradeData) {
        SettingsLog.d(TAG, "addMissingSettings");
        Set<String> owners = new java.util.LinkedHashSet<>(java.util.Arrays.asList(settingsUpgradeData.getOwners()));
        for (String owner : owners) {
            SettingsUpgradeData.OwnerSettingsData ownerSettingsData = settingsUpgradeData.getOwnerSettings(owner);
            for (ESetting setting : ESetting.values()) {
                // Setting is missing and should be filled with default value if
                // owner is the application owner or it is user setting, and it does not have value for this owner
                if ((owner.equals("") || setting.getOwner() == ESettingOwner.User) && !ownerSettingsData.contains(setting)) {
                    SettingsLog.dv(TAG, "addMissingSettings - " + setting.getName() + "(" + SettingsLog.getOwnerDisplayStr(owner)
                            + ") - setting default value");
                    // Marking the origin as Default lets storage tell filled-in defaults apart
                    // from values the user chose.
                    ownerSettingsData.useOrigin(ESettingDataOrigin.Default).set(setting, SettingDefaults.get(mContext).getSettingValue(setting));
                }
            }
            // Templates are updated before account settings are filled, because
            // addMissingAccountSettings reads the owner's templates to complete each account.
            updateAccountTemplates(ownerSettingsData);
            addMissingAccountSettings(ownerSettingsData);
        }
    }

    /**
     * Updates account templates in SettingsData object.<br>
     * Takes template list from default settings, adds Provisioned SIP and XMPP templates
     * (based on Generic template of the same type) if they are missing and stores the list for the owner.
     * @param ownerSettingsData - Class which wraps all access to get, set, view and navigation for settings storage operations. 
     */
    private void updateAccountTemplates(SettingsUpgradeData.OwnerSettingsData ownerSettingsData) {
        SettingsLog.d(TAG, "updateAccountTemplates - owner: " + SettingsLog.getOwnerDisplayStr(ownerSettingsData.getOwner()));
        // Add missing template types
        List<AccountTemplate> templates = SettingDefaults.get(mContext).getList(ESetting.AccountTemplates, AccountTemplate.class);
        AccountTemplate provSipTemplate = SettingsUpgradeHelper.getProvisionedTemplate(EAccountType.Sip, templates);
        if (provSipTemplate == null) {
            SettingsLog.dv(TAG, "updateAccountTemplates - creating provisioned SIP template for owner: "
                    + SettingsLog.getOwnerDisplayStr(ownerSettingsData.getOwner()));
            AccountTemplate sipGenericTemplate = SettingsUpgradeHelper.getGenericTemplate(EAccountType.Sip, templates);
            // The provisioned template is built from the generic SIP template, and its ID
            // "ProvisionedSIP" is what later template lookups match on.
            provSipTemplate = new AccountTemplate("ProvisionedSIP", sipGenericTemplate);
            provSipTemplate.setTemplateType(EAccTemplateType.Provisioned);
            provSipTemplate.setName("Provisioned SIP template");
            templates.add(provSipTemplate);

        }

        AccountTemplate provXmppTemplate = SettingsUpgradeHelper.getProvisionedTemplate(EAccountType.Xmpp, templates);
        if (provXmppTemplate == null) {
            SettingsLog.dv(TAG, "updateAccountTemplates - creating provisioned XMPP template for owner: "
                    + SettingsLog.getOwnerDisplayStr(ownerSettingsData.getOwner()));
            AccountTemplate xmppGenericTemplate = SettingsUpgradeHelper.getGenericTemplate(EAccountType.Xmpp, templates);
            provXmppTemplate = new AccountTemplate("ProvisionedXMPP", xmppGenericTemplate);
            provXmppTemplate.setTemplateType(EAccTemplateType.Provisioned);
            provXmppTemplate.setName("Provisioned XMPP template");
            templates.add(provXmppTemplate);
        }

        // Update templates
        ownerSettingsData.set(ESetting.AccountTemplates, templates);
    }

    /**
     * Adds missing settings for accounts which are stored in SettingsAccount setting.<br>
     * Adds missing account settings to account based on template which matches original account template.
     * @param ownerSettingsData - Class which wraps all access to get, set, view and navigation for settings storage operations.
     */
    private void addMissingAccountSettings(SettingsUpgradeData.OwnerSettingsData ownerSettingsData) {
        SettingsLog.d(TAG, "addMissingAccountSettings - owner: " + SettingsLog.getOwnerDisplayStr(ownerSettingsData.getOwner()));
        // Add default settings based on template
        SettingAccount[] accounts = SettingsUpgradeHelper.getAccountsSettingValues(ownerSettingsData.getSettingsUpgradeData(), ownerSettingsData.getOwner());
        List<AccountTemplate> templates = SettingsUpgradeHelper.getAccountTemplates(ownerSettingsData.getSettingsUpgradeData(), ownerSettingsData.getOwner());
        for (SettingAccount account : accounts) {
            // Null slots in the accounts array are left as they are, but the whole array, null
            // slots included, is written back below.
            if (!account.isNull()) {
                AccountTemplate template = SettingsUpgradeHelper.getTemplateForAccount(account.getAccountType(), account.getTemplateType(), account.getTemplateName(), templates);
                if (template != null) {
                    SettingsLog.d(
                            TAG,
                            "addMissingAccountSettings - matched template for account '" + account.getSettings().get(EAccountSetting.DisplayName) + "': "
                                    + template.getId());
                    for (EAccountSetting accSetting : EAccountSetting.values()) {
                        // If account does not contain setting and it belongs to this account type add it from template.
                        if (accSetting.getAccountTypes().contains(account.getAccountType()) && !account.getSettings().containsKey(accSetting)) {
                            account.getSettings().put(accSetting, template.getSettingValue(accSetting));
                        }
                    }
                    // Registration state is always taken from template.
                    account.getSettings().put(EAccountSetting.RegistrationState, template.getSettingValue(EAccountSetting.RegistrationState));
                } else {
                    // An account with no matching template is left unchanged and only logged. It
                    // is still written back with the rest.
                    SettingsLog.w(TAG, "addMissingAccountSettings - could not match template for account '"
                            + account.getSettings().get(EAccountSetting.DisplayName) + "' (" + account.getAccountType().name() + "/"
                            + account.getTemplateType().name() + "/" + account.getTemplateName() + ")");
                }
            }
        }
        SettingsUpgradeHelper.setAccountsSettingValues(accounts, ownerSettingsData.getSettingsUpgradeData(), ownerSettingsData.getOwner());
    }

    /**
     * Forces new setting values for settings which are forced in new revisions. And for always forced since previous revision last run.<br>
     * Forced settings always reset value in storage to force data (forced setting can enable old setting or disable new setting by force).
     * @param settingsUpgradeData - Settings store access structure.
     * @param metaData - Meta data from previous revision.
     */
    private void forceSettingValues(SettingsUpgradeData settingsUpgradeData, SettingsMetaData metaData) {
        SettingDefaults defaults = SettingDefaults.get(mContext);
        SettingsForceData forceData = defaults.getForceData(mContext);
        SettingsLog.d(TAG, "forceSettingValues - forceRev: " + (metaData.forceRevision + 1) + "->" + forceData.getForceRevision());

        for (String owner : settingsUpgradeData.getOwners()) {
            SettingsUpgradeData.OwnerSettingsData ownerSettingsData = settingsUpgradeData.getOwnerSettings(owner);
            // Only force revisions newer than the one stored in meta data are applied, for each
            // owner. Gaps in revision numbers are skipped through containsRevisionForceData.
            for (int i = metaData.forceRevision + 1; i <= forceData.getForceRevision(); i++) {
                if (forceData.containsRevisionForceData(i)) {
                    SettingsForceData.RevisionForceData forceRev = forceData.getRevisionForceData(i);

                    for (ESetting setting : forceRev.getForcedSettings()) {
                        // Non-user settings are forced only for the application owner
                        if (owner.equals("") || setting.getOwner() == ESettingOwner.User) {
                            ownerSettingsData.set(setting, defaults.getSettingValue(setting));
                        }
                    }

                    // Go through account settings and apply forced account settings based on force data and always forced account settings.

                    SettingAccount[] accounts = SettingsUpgradeHelper.getAccountsSettingValues(settingsUpgradeData, owner);
                    List<AccountTemplate> templates = SettingsUpgradeHelper.getAccountTemplates(ownerSettingsData.getSettingsUpgradeData(), ownerSettingsData.getOwner());
                    for (SettingAccount account : accounts) {
                        if (!account.isNull()) {
                            AccountTemplate template = SettingsUpgradeHelper.getTemplateForAccount(account.getAccountType(), account.getTemplateType(), account.getTemplateName(),
                                    templates);
                            if (template != null) {
                                Set<EAccountSetting> forcedSetting = getForcedAccountSettings(template, forceRev);
                                for (EAccountSetting forcedAccSetting : forcedSetting) {
                                    account.getSettings().put(forcedAccSetting, template.getSettingValue(forcedAccSetting));
                                }
                                // Add always forced account settings as well.
                                for (EAccountSetting forAccSetting : defaults.getAlwaysForcedAccountSettings()) {
                                    account.getSettings().put(forAccSetting, template.getSettingValue(forAccSetting));
                                }
                            } else {
                                SettingsLog.w(TAG, "forceSettingValues - could not match template for account '"
                                        + account.getSettings().get(EAccountSetting.DisplayName) + "' (" + account.getAccountType().name() + "/"
                                        + account.getTemplateType().name() + "/" + account.getTemplateName() + ")");
                            }
                        }
                    }
                    SettingsUpgradeHelper.setAccountsSettingValues(accounts, settingsUpgradeData, owner);
                }
            }
            // Always forced settings are reset on every upgrade run, for every owner, whatever the
            // force revisions are. These writes are not restricted to user settings.
            for (ESetting setting : defaults.getAlwaysForcedSettings()) {
                ownerSettingsData.set(setting, defaults.getSettingValue(setting));
            }
        }
    }

    /**
     * Returns set of account settings which are forced for account based on it's template and any of template's parent templates.<br>
     * Only the first found force data is used.
     * @param template - Account template which is in use by account.
     * @param forceRev - Force data for current force revision. This force data will be used if it contains forced settings for template.
     * @return Set of account settings which are forced for account with specified template.
     */
    private Set<EAccountSetting> getForcedAccountSettings(AccountTemplate template, SettingsForceData.RevisionForceData forceRev) {
        // Only the nearest template in the generic chain that has force data counts. Its settings
        // replace, not merge with, any force data on templates further up the chain.
        Set<EAccountSetting> forcedSettings = null;

        // Pick forced settings for used template or, if there are none, for the nearest of its generic templates.
        while (template != null) {
            if (forceRev.containsForcedAccountSettings(template.getId())) {
                forcedSettings = forceRev.getForcedAccountSettings(template.getId());
                break;
            }
            template = template.getGenericTemplate();
        }

        if (forcedSettings == null) {
            // An empty set is returned instead of null, so callers can always iterate over the
            // result.
            forcedSettings = EnumSet.noneOf(EAccountSetting.class);
        }

        return forcedSettings;
    }

    /**
     * Executes upgrade modules for settings revisions after the one from previous run up to current application's settings version.
     * @param settingsUpgradeData -  Settings store access structure.
     * @param metaData - Meta data from previous run.
     */
    private void doUpgrade(SettingsUpgradeData settingsUpgradeData, SettingsMetaData metaData) {
        SettingsLog.d(TAG, "doUpgrade - executing upgrade modules for settings revisions " + metaData.settingsRevision + "->"
                + ESetting.getSettingsVersion());
        // Every registered module between the stored and current settings version runs once, in
        // ascending order. A module missing for a revision is skipped silently. If the stored
        // revision is already current, no module runs.
        for (int rev = metaData.settingsRevision + 1; rev <= ESetting.getSettingsVersion(); rev++) {
            AbstractUpgradeModule upgradeModule = mUpgradeModules.get(rev);
            if (upgradeModule != null) {
                upgradeModule.upgrade(settingsUpgradeData);
            }
        }
    }
}
