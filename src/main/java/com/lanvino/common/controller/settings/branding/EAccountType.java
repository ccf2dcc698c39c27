/*
 * Enumerates the account kinds and, for each, the settings that identify an account and those it
 * must have. getIdentifierFields and getMandatoryFields build their arrays on first call and keep
 * them in the constant, so callers receive the same array instance each time. The two static
 * getIdentifier overloads join the type name and the identifier field values with '|'. One reads a
 * plain map and the other an ISettingsReader.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.util.Log;

import java.util.Map;

public enum EAccountType {
	
	/**
	 * Commonly known SIP account, credentials consist of: [UserName, Domain,
	 * Password].
	 */
	Sip,
	
	/**
	 * I.e. Google Talk.
	 * 
	 */
	Xmpp,
	
	/**
	 * Remote Sync  
	 * 
	 */
	SmsApi;
    

	private EAccountSetting[] mIdentifierFields;
	
	private EAccountSetting[] mMandatoryFields;
	
	
	/**
	 * @return Fields that concatenated with type identify account globally.
	 */
	public EAccountSetting[] getIdentifierFields() {
		// All three types use UserName and Domain, so every identifier takes the form
		// Type|user|domain.
		if (mIdentifierFields == null) {
			switch (this) {	
			
				case Sip:
					mIdentifierFields = new EAccountSetting[] { 
							EAccountSetting.UserName,
							EAccountSetting.Domain };
					break;
				case Xmpp:
					mIdentifierFields = new EAccountSetting[] { 
							EAccountSetting.UserName,
							EAccountSetting.Domain };
					break;
				case SmsApi:
					mIdentifierFields = new EAccountSetting[] { 
					EAccountSetting.UserName,
					EAccountSetting.Domain };
					break;
			}
		}
		
		return mIdentifierFields;
	}
	
	/**
	 * @return Fields that have to be set for account usage.
	 */
	public EAccountSetting[] getMandatoryFields() {
		// SmsApi differs from the other two: it requires RemoteSyncServer and RemoteSyncPassword
		// in place of Password and Domain.
		if (mMandatoryFields == null) {
			switch (this) {
			
				case Sip:
					mMandatoryFields = new EAccountSetting[] {
							EAccountSetting.AccountName,
							EAccountSetting.UserName, 
							EAccountSetting.Password, 
							EAccountSetting.Domain };
					break;
				case Xmpp:
					mMandatoryFields = new EAccountSetting[] {
							EAccountSetting.AccountName,
							EAccountSetting.UserName, 
							EAccountSetting.Password, 
							EAccountSetting.Domain };
					break;
				case SmsApi:
					mMandatoryFields = new EAccountSetting[] {
					EAccountSetting.AccountName, 
					EAccountSetting.UserName,
					EAccountSetting.RemoteSyncServer,
					EAccountSetting.RemoteSyncPassword }; 
					break;
			}
		}
		
		return mMandatoryFields;
	}
	
	/**
	 * @param settings
	 *            Account related settings.
	 * @return Unambiguous identifier based on identifier fields.
	 */
	public static String getIdentifier(Map<EAccountSetting, AbstractSettingValue> settings) {
		AbstractSettingValue type = settings.get(EAccountSetting.Type);
		
		// Without a type no identifier fields are known, so an empty string is returned instead of
		// throwing.
		if (type == null) {
			Log.e("EAccountType", "getIdentifier - account type is not defined");
			return "";
		}
		
		EAccountType typeEnum = (EAccountType) type.convert(null, EAccountType.class);
		StringBuilder identifier = new StringBuilder();
		
		identifier.append(typeEnum.name());
		
		for (EAccountSetting s : typeEnum.getIdentifierFields()) {	
			// The separator is appended even when the value is missing, so positions stay fixed;
			// for example, Sip with UserName u and no Domain gives Sip|u|.
			identifier.append('|');
			
			AbstractSettingValue val = settings.get(s);
			if (val == null) {
				Log.e("EAccountType", "getIdentifier - value not provided for identifier field: " + s.name());
			} else {
				identifier.append(val.convert(null, String.class));
			}
		}
		
		return identifier.toString();
	}
	
	/**
	 * Requires 'settings' to provide type, username, domain values.
	 * 
	 * @param settings
	 *            Account related settings.
	 * @return Unambiguous identifier based on identifier fields.
	 */
	public static String getIdentifier(ISettingsReader<EAccountSetting> settings) {
		// When the reader is an AccountTemplate, getSettingValue throws for a setting missing
		// along its whole generic chain, so the null checks below only take effect for readers
		// that return null.
		AbstractSettingValue typeVal = settings.getSettingValue(EAccountSetting.Type);
		
		if (typeVal == null) {
			Log.e("EAccountType", "getIdentifier - account type is not defined");
			return "";
		}
		
		EAccountType type = (EAccountType) typeVal.convert(null, EAccountType.class);
		
		StringBuilder identifier = new StringBuilder();
		
		identifier.append(type.name());
		
		for (EAccountSetting s : type.getIdentifierFields()) {	
			identifier.append('|');
			
			AbstractSettingValue val = settings.getSettingValue(s);
			if (val == null) {
				Log.e("EAccountType", "getIdentifier - value not provided for identifier field: " + s.name());
			} else {
				identifier.append(val.convert(null, String.class));
			}
		}
		
		return identifier.toString();
	}
	

	/**
	 * @param str
	 *            enum name.
	 */
	public static EAccountType valueOfIgnoreCase(String str) {
		// Matches names case-insensitively, so sip gives Sip; null or an unknown name throws
		// IllegalArgumentException.
		if (null == str) {
			throw new IllegalArgumentException();
		}
		
		for (EAccountType type : EAccountType.values()) {
			if (type.name().equalsIgnoreCase(str)) {
				return type;
			}
		}
		
		throw new IllegalArgumentException();
	}
}
