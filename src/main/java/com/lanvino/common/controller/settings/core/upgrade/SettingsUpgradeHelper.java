/*
 * Static helpers let upgrade code read and write the numbered account settings named "Account0",
 * "Account1" and so on, and pick account templates. The number of accounts comes from MaxAccounts
 * under the empty-string owner, and each account accessor walks indexes from zero up to that count
 * through the requested owner's OwnerSettingsData. Template lookups search a list by template type
 * and account type, falling back to the generic template.
 * addMissingAccSettingDefaultValuesFromBranding uses that choice to fill account fields that are
 * absent or hold a null enum.
 */
package com.lanvino.common.controller.settings.core.upgrade;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingAccount;
import com.lanvino.common.controller.settings.core.types.SettingEnum;

import java.util.List;
import java.util.Map;

public class SettingsUpgradeHelper
{
	
	public static int getMaxAccounts(SettingsUpgradeData settingsUpgrade)
	{
		// Always reads from the empty-string owner, whatever owner the caller works on; if no
		// record exists there, getSettingData creates a default one.
		return settingsUpgrade.getOwnerSettings("").getInt(ESetting.MaxAccounts);
	}
	
	public static AccountData[] getAccounts(SettingsUpgradeData settingsUpgrade, String owner)
	{
		int maxAccounts = getMaxAccounts(settingsUpgrade);
		// One slot per account setting; for example, MaxAccounts 3 reads Account0, Account1 and
		// Account2.
		AccountData[] result = new AccountData[maxAccounts];
		SettingsUpgradeData.OwnerSettingsData ownerSettings = settingsUpgrade.getOwnerSettings(owner);
		
		for(int i=0; i<maxAccounts; i++)
		{
			result[i] = (AccountData)ownerSettings.getSettingValue(ESetting.getValue("Account" + i)).convert(null, AccountData.class);
		}
		
		return result;
	}

	public static SettingAccount[] getAccountsSettingValues(SettingsUpgradeData settingsUpgrade, String owner)
	{
		int maxAccounts = getMaxAccounts(settingsUpgrade);
		SettingAccount[] result = new SettingAccount[maxAccounts];
		SettingsUpgradeData.OwnerSettingsData ownerSettings = settingsUpgrade.getOwnerSettings(owner);
		
		for(int i=0; i<maxAccounts; i++)
		{
			// Clones each value so callers can edit the result without changing the stored
			// records.
			result[i] = (SettingAccount)ownerSettings.getSettingValue(ESetting.getValue("Account" + i)).clone();
		}
		
		return result;
	}
	
	public static void setAccounts(AccountData[] accounts, SettingsUpgradeData settingsUpgrade, String owner)
	{
		int maxAccounts = getMaxAccounts(settingsUpgrade);
		SettingsUpgradeData.OwnerSettingsData ownerSettings = settingsUpgrade.getOwnerSettings(owner);
		
		// The accounts array must hold at least MaxAccounts entries, because it is indexed up to
		// that count.
		for(int i=0; i<maxAccounts; i++)
		{
			ESetting setting = ESetting.getValue("Account" + i);
			// Works on a clone and compares it with the stored value, so only accounts that really
			// changed go through set and get marked for writing.
			AbstractSettingValue storedSettingValue = ownerSettings.getSettingValue(setting).clone();
			
			storedSettingValue.assign(accounts[i]);
			
			if(!storedSettingValue.equals(ownerSettings.getSettingValue(setting)))
				ownerSettings.set(setting, storedSettingValue);
		}
	}
	
	public static void setAccountsSettingValues(SettingAccount[] accounts, SettingsUpgradeData settingsUpgrade, String owner)
	{
		int maxAccounts = getMaxAccounts(settingsUpgrade);
		SettingsUpgradeData.OwnerSettingsData ownerSettings = settingsUpgrade.getOwnerSettings(owner);
		
		for(int i=0; i<maxAccounts; i++)
		{
			ESetting setting = ESetting.getValue("Account" + i);
			
			// Entries must be non-null, since equals is called on each one; unchanged entries are
			// skipped so they are not marked for writing.
			if(!accounts[i].equals(ownerSettings.getSettingValue(setting)))
				ownerSettings.set(setting, accounts[i]);
		}
	}
	
	public static List<AccountTemplate> getAccountTemplates(SettingsUpgradeData settingsUpgrade, String owner)
	{
		List<AccountTemplate> accountTemplates = settingsUpgrade.getOwnerSettings(owner).getList(ESetting.AccountTemplates, AccountTemplate.class);
		AccountTemplate sipGenericTemplate = getGenericTemplate(EAccountType.Sip, accountTemplates);
		AccountTemplate xmppGenericTemplate = getGenericTemplate(EAccountType.Xmpp, accountTemplates);
		AccountTemplate smsApiGenericTemplate = getGenericTemplate(EAccountType.SmsApi, accountTemplates);
		
		// Links each non-generic Sip, Xmpp or SmsApi template to the generic template of the same
		// account type, changing the listed objects in place. The link is null when the list has
		// no such generic template, and other account types are left untouched.
		for(AccountTemplate template : accountTemplates)
		{
			if(template.getTemplateType()!=EAccTemplateType.Generic)
			{
				if(template.getAccountType()==EAccountType.Sip)
					template.setGenericTemplate(sipGenericTemplate);
				else if(template.getAccountType()==EAccountType.Xmpp)
					template.setGenericTemplate(xmppGenericTemplate);
				else if(template.getAccountType()==EAccountType.SmsApi)
					template.setGenericTemplate(smsApiGenericTemplate);
			}
		}
		return accountTemplates;
	}
	
	public static AccountTemplate getGenericTemplate(EAccountType accountType, List<AccountTemplate> accTemplates)
	{
		for(AccountTemplate template : accTemplates)
		{
			if(template.getTemplateType() == EAccTemplateType.Generic && template.getAccountType() == accountType)
				return template;
		}
		
		return null;
	}
	
	public static AccountTemplate getProvisionedTemplate(EAccountType accountType, List<AccountTemplate> accTemplates)
	{
		for(AccountTemplate template : accTemplates)
		{
			if(template.getTemplateType() == EAccTemplateType.Provisioned && template.getAccountType() == accountType)
				return template;
		}
		
		return null;
	}
	
	public static AccountTemplate getBrandedTemplate(EAccountType accountType, String name, List<AccountTemplate> accTemplates)
	{
		// Holds the last branded template of the right account type whose name did not match. For
		// example, with branded templates "A" and "B" and name "C", the result is "B", while name
		// "A" returns "A" at once.
		AccountTemplate defaultBrandedTemplate = null;
		
		for(AccountTemplate template : accTemplates)
		{
			if(template.getTemplateType() == EAccTemplateType.Branded && template.getAccountType() == accountType)
			{
				if(template.getName().equals(name))				
					return template;
				else
					defaultBrandedTemplate = template;
			}
		}
		
		return defaultBrandedTemplate;
	}
	
	public static AccountTemplate getTemplateForAccount(EAccountType accountType, EAccTemplateType templateType, String templateName, List<AccountTemplate> accTemplates)
	{
		// Itsp is served by the generic template; any template type not tested here yields null.
		if(templateType==EAccTemplateType.Generic || templateType==EAccTemplateType.Itsp)
			return getGenericTemplate(accountType, accTemplates);
		else if(templateType==EAccTemplateType.Provisioned)
		{
			AccountTemplate result = getProvisionedTemplate(accountType, accTemplates);
			// Falls back to the generic template when no provisioned one exists for this account
			// type.
			return result==null ? getGenericTemplate(accountType, accTemplates) : result;
		}
		else if(templateType==EAccTemplateType.Branded)
		{
			AccountTemplate result = getBrandedTemplate(accountType, templateName, accTemplates);
			return result==null ? getGenericTemplate(accountType, accTemplates) : result;
		}
		else
			return null;
	}
	
	public static void addMissingAccSettingDefaultValuesFromBranding(ISettings<ESetting> settings, List<AccountTemplate> accTemplates)
	{
		// MaxAccounts is read on every pass, and each account setting is looked up by name with
		// valueOf.
		for(int i=0; i<settings.getInt(ESetting.MaxAccounts); i++)
		{
			ESetting accountSetting = ESetting.valueOf("Account" + i);
			Map<EAccountSetting, AbstractSettingValue> accMap = settings.getMap(accountSetting, EAccountSetting.class, AbstractSettingValue.class);
	
			// Account slots without a stored map are skipped.
			if(accMap != null)
			{
				AccountData data = new AccountData(accMap);
				AccountTemplate accTemplate = SettingsUpgradeHelper.getTemplateForAccount(data.getType(), (EAccTemplateType)data.getEnum(EAccountSetting.TemplateType, EAccTemplateType.class), data.getStr(EAccountSetting.TemplateName), accTemplates);
				
				// When no template matches, the account is left unchanged and is not written back.
				if(accTemplate!=null)
				{
					for(EAccountSetting setting : EAccountSetting.values())
					{	
						// A field counts as missing when it is absent or is a SettingEnum whose
						// isNull is true. The template's value is cloned so the account does not
						// share the template's object; otherwise an empty instance of the field's
						// type is used.
						if(!accMap.containsKey(setting) || (accMap.get(setting) instanceof SettingEnum && ((SettingEnum)accMap.get(setting)).isNull()))
						{
							if(accTemplate.containsSetting(setting))
								data.set(setting, accTemplate.getSettingValue(setting).clone());
							else
								data.set(setting, setting.getType().getInstance());
						}
					}
					
					// Writes back the whole account map whenever a template was found, even if no
					// field was filled in.
					settings.set(accountSetting, data.getAccountSettings());
				}
			}
		}
	}
	
}
