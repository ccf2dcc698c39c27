/*
 * Expands ${...} placeholders in strings with values from build information, the default locale,
 * stored provisioning settings and a hashed device id. getExtStr loads a string resource and hands
 * it to getBrandedString only when it contains "${". getBrandedString replaces each known token in
 * a fixed sequence and leaves unknown ones in place with a warning.
 */
package com.lanvino.common.util;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;

import java.util.Locale;

public class LocalString
{
	private final static String TAG = "LocalString";


	/**
	 * Replaces parameterized Strings with branded names, etc.
	 * 
	 * @param context   Context used to load the string resource
	 * @param id        String resource id
	 * @return          Branded String
	 */
	public static String getExtStr(final Context context, final int id)
    {
		final String str = context.getString(id);
		// Resource strings that carry only "=$" markers are returned unchanged here, unlike a
		// direct getBrandedString call.
		return str.contains("${") ? getBrandedString(context, str) : str;
    }
	
	/**
	 * Replaces parameterized Strings with branded names, etc.
	 * 
	 * @param context   Context used to resolve the values
	 * @param str       Generic String containing parameters
	 * @return          Branded String
	 */
	public static String getBrandedString(final Context context, String str)
    {
		// Everything inside is skipped when neither marker occurs, so plain strings come back
		// untouched. The "$loginusername$" and "$loginpassword$" forms below are reached only when
		// one of these markers is also present.
		if (str.contains("${") || str.contains("=$"))
		{
			// Each token is tested before replacing, so its value source is queried only when
			// needed. "${appName}" never matches inside "${appNameUpper}", because the closing
			// brace follows the name directly.
			if (str.contains("${appPlatform}"))
				str = str.replace("${appPlatform}", Utils.System.getPlatform(context));
			
			if (str.contains("${appBrand}"))
				str = str.replace("${appBrand}", Utils.Build.getBrandName(context));
			
			if (str.contains("${appBaseBrand}"))
				str = str.replace("${appBaseBrand}", Utils.Build.getBaseBrandName(context));

			if (str.contains("${appName}"))
				str = str.replace("${appName}", Utils.Build.getApplicationName(context));
			
			if (str.contains("${appNameUpper}"))
				str = str.replace("${appNameUpper}", Utils.Build.getApplicationName(context).toUpperCase());
			
			if (str.contains("${appNameLong}"))
				str = str.replace("${appNameLong}", Utils.Build.getLongApplicationName(context));
			
			if (str.contains("${appNameAlt}"))
				str = str.replace("${appNameAlt}", Utils.Build.getAltApplicationName(context));

			if (str.contains("${appVendor}"))
				str = str.replace("${appVendor}", Utils.Build.getVendorName(context));
			
			if (str.contains("${appVendorLong}"))
				str = str.replace("${appVendorLong}", Utils.Build.getLongVendorName(context));

			if (str.contains("${appVersion}"))
				str = str.replace("${appVersion}", Utils.Build.getVersion(context));
			
			if (str.contains("${appVersion3}"))
				str = str.replace("${appVersion3}", Utils.Build.getThreeDigitVersion(context));

			if (str.contains("${appRevision}"))
				str = str.replace("${appRevision}", Utils.Build.getRevision(context));
			
			if (str.contains("${appPackage}"))
				str = str.replace("${appPackage}", context.getPackageName());
			
			if (str.contains("${langCode}"))
			{
				// A failure here only logs, leaving the token in the string for the final warning.
				try
				{
					str = str.replace("${langCode}", Locale.getDefault().getLanguage());
				}
				catch (Exception e)
				{
					// Protect against null pointer issues
					Log.w(TAG, "Locale not replaced inside of the branded string.");
				}
			}
			
			if (str.contains("${username}") || str.contains("${loginUsername}") || str.contains("$loginusername$"))
			{
				try
				{
					// All three username spellings take the same ProvisioningUsername setting. If
					// the settings lookup throws, the tokens not yet replaced stay in the string
					// and only a warning is logged.
					str = str.replace("${username}", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningUsername));
					str = str.replace("${loginUsername}", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningUsername));
					str = str.replace("$loginusername$", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningUsername));
				}
				catch (Exception e)
				{
					// Protect against null pointer issues when controllers are dead!
					Log.w(TAG, "Username not replaced inside of the branded string. The controllers might be dead.");
				}
			}
			
			if (str.contains("${password}") || str.contains("${loginPassword}") || str.contains("$loginpassword$"))
			{
				try
				{
					// Same pattern as the username block, using ProvisioningPassword for all three
					// spellings.
					str = str.replace("${password}", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningPassword));
					str = str.replace("${loginPassword}", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningPassword));
					str = str.replace("$loginpassword$", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ProvisioningPassword));
				}
				catch (Exception e)
				{
					// Protect against null pointer issues when controllers are dead!
					Log.w(TAG, "Password not replaced inside of the branded string. The controllers might be dead.");
				}
			}
			
			if (str.contains("${activationcode}"))
			{
				try
				{
					// A failure here is ignored silently, leaving "${activationcode}" in place.
					str = str.replace("${activationcode}", BriaGraph.INSTANCE.getSettings().getStr(ESetting.ActivationCode));
				}
				catch (Exception e)
				{
					// Not replacing undefined activation code
				}
			}
			
			if (str.contains("${uuid}"))
			{
				try
				{
					str = str.replace("${uuid}", Utils.System.getHashedDeviceId(context));
				}
				catch (Exception e)
				{
					// Protect against null pointer issues when controllers are dead!
					Log.w(TAG, "Username not replaced inside of the branded string. The controllers might be dead.");
				}
			}
			
		    // Write warning if there are parameters which haven't been replaced;
			// the string itself is not logged since it may contain credentials
			if (str.contains("${") || str.contains("=$"))
			{
				// Runs after all replacements, so it fires for unknown tokens, for tokens whose
				// lookup failed, and for any "=$" marker, which this method never replaces.
				Log.w(TAG, "getBrandedString() String may contain unknown template variables");
			}
		}
		
        return str;
    }
}
