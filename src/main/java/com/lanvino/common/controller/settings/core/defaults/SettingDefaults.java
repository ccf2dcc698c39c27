/*
 * Builds the app's default settings from three layered JSON branding resources: generic, then
 * branding, then subbranding. For each layer the encrypted raw resource is read when it is
 * non-empty, and otherwise its plain counterpart is. The first layer is parsed into fresh values,
 * and later layers merge into what earlier ones produced. The constructor then gives every setting
 * a value, filling gaps from SettingDefaultsMap, and completes the generic SIP, XMPP and SmsApi
 * account templates. Force data is parsed lazily on first request from a parallel trio of force
 * resources, and one shared instance is handed out by get().
 */
package com.lanvino.common.controller.settings.core.defaults;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingAccountTemplate;
import com.lanvino.common.controller.settings.core.types.SettingArray;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.controller.settings.core.types.SettingVisibilitiesMap;
import com.lanvino.common.controller.settings.core.utils.AbstractSettingsReader;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.core.utils.SettingsStringEncoder;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.util.AndroidLog;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDefaults extends AbstractSettingsReader<ESetting>
{
	private static final String TAG = "SettingDefaults";
	private static SettingDefaults Instance;
	private static final Object InitializerLock = new Object();
	/**
	 * Double-checked lazy singleton. Only the Context passed on the first call is used for
	 * parsing; contexts passed on later calls are ignored.
	 */
	public static SettingDefaults get(Context context)
	{
		if ( Instance == null )
		{
			synchronized ( InitializerLock )
			{
				if ( Instance == null )
				{
					Instance = new SettingDefaults(context);
				}
			}
		}
		
		return Instance;
	}

	private static final String FORCE_REVISION_STR = "ForceRevision";
	private static final String FORCE_DATA_STR = "ForceData";
	private static final String FORCE_SETTINGS_STR = "Settings";
	private static final String FORCE_TEMPLATES_STR = "AccountTemplates";

	/**
	 * After construction this holds an entry for every ESetting, because the constructor fills
	 * each key the branding layers did not supply.
	 */
	private Map<ESetting,AbstractSettingValue>	mDefaultValues = new EnumMap<ESetting,AbstractSettingValue>(ESetting.class);
	/**
	 * Holds at most three entries (Sip, Xmpp, SmsApi). A type is absent when branding defines no
	 * generic template for it, and getGenericTemplate then returns null.
	 */
	private Map<EAccountType,AccountTemplate>	mGenericTemplates = new EnumMap<EAccountType,AccountTemplate>(EAccountType.class);
	/**
	 * Stays null until getForceData is first called.
	 */
	private SettingsForceData mForceData;

	public SettingDefaults(Context context)
	{
		AndroidLog.d(TAG, "SettingDefaults constructor [start]");
		parseBranding(context);

		// AudioTrackLowLatency is stored after parseBranding, so this SDK check overrides any
		// branding value: on API 27 it is true, and on API 28 or later it is false.
		boolean bLowLatencyEnabled = android.os.Build.VERSION.SDK_INT < 28;
		AbstractSettingValue vLowLatency = ESetting.AudioTrackLowLatency.getType().getInstance();
		vLowLatency.assign( bLowLatencyEnabled );
		mDefaultValues.put( ESetting.AudioTrackLowLatency, vLowLatency );
		
		// Only keys still missing are filled, so branding values win over map defaults. A setting
		// without a map default still gets a fresh instance of its type, and a warning is logged.
		for ( ESetting e : ESetting.values() )
		{
			if ( !mDefaultValues.containsKey( e ) )
			{
				AbstractSettingValue d = e.getType().getInstance();
				if ( SettingDefaultsMap.contains(e) )
					d.assign( SettingDefaultsMap.get(e) );
				else
					SettingsLog.w(TAG, "Default value not defined for setting: " + e.getName() );
					
				mDefaultValues.put( e, d );
			}
		}

		SettingAccountTemplate sip = null, xmpp = null, smsapi = null;
		// Scans every branded template but keeps only those of type Generic. When two generic
		// templates share an account type, the later one in array order replaces the earlier.
		for ( AbstractSettingValue ast : ((SettingArray) mDefaultValues.get( ESetting.AccountTemplates )).getElements() )
		{
			SettingAccountTemplate sat = (SettingAccountTemplate)ast;
			if ( sat.getTemplateType() == EAccTemplateType.Generic )
			{
				if ( sat.getAccountType() == EAccountType.Sip )
					sip = sat;
				else if ( sat.getAccountType() == EAccountType.Xmpp )
					xmpp = sat;
                else if ( sat.getAccountType() == EAccountType.SmsApi )
                    smsapi = sat;
			}
		}
		
		// A missing generic SIP template is logged but not fatal, and no Sip entry is added to
		// mGenericTemplates.
		if ( sip == null )
		{
			SettingsLog.e(TAG, "Generic SIP template is not defined in branding!" );
		}
		else
		{
			// Adds a default for each account setting that applies to SIP and is absent from the
			// template. This mutates the template object held inside mDefaultValues, so the stored
			// AccountTemplates setting gains these values too.
			for ( EAccountSetting e : EAccountSetting.values() )
			{
				if ( e.getAccountTypes().contains( EAccountType.Sip ) && !sip.getAccountSettings().containsKey(e) )
				{
					AbstractSettingValue d = e.getType().getInstance(); 
					if ( SettingDefaultsMap.contains(e) )
						d.assign( SettingDefaultsMap.get(e) );
					else
						SettingsLog.w(TAG, "Generic SIP account template - default value not defined for account setting: " + e.getName() );
					
					sip.getAccountSettings().put( e, d );
				}
			}
			
			// The completed template is converted into the AccountTemplate form handed out by
			// getGenericTemplate.
			mGenericTemplates.put( EAccountType.Sip, (AccountTemplate) sip.convert(null, AccountTemplate.class) );
		}

		// Same completion as for SIP, restricted to account settings that apply to XMPP.
		if ( xmpp == null )
		{
			SettingsLog.e(TAG, "Generic XMPP template is not defined in branding!" );
		}
		else
		{
			for ( EAccountSetting e : EAccountSetting.values() )
			{
				if ( e.getAccountTypes().contains( EAccountType.Xmpp ) && !xmpp.getAccountSettings().containsKey(e) )
				{
					AbstractSettingValue d = e.getType().getInstance(); 
					if ( SettingDefaultsMap.contains(e) )
						d.assign( SettingDefaultsMap.get(e) );
					else
						SettingsLog.w(TAG, "Generic XMPP account template - default value not defined for account setting: " + e.getName() );
					
					xmpp.getAccountSettings().put( e, d );
				}
			}
			
			mGenericTemplates.put( EAccountType.Xmpp, (AccountTemplate) xmpp.convert(null, AccountTemplate.class) );
		}

        // Same completion as for SIP, restricted to account settings that apply to SmsApi.
        if ( smsapi == null )
        {
            SettingsLog.e(TAG, "Generic SmsApi template is not defined in branding!" );
        }
        else
        {
            for ( EAccountSetting e : EAccountSetting.values() )
            {
                if ( e.getAccountTypes().contains( EAccountType.SmsApi) && !smsapi.getAccountSettings().containsKey(e) )
                {
                    AbstractSettingValue d = e.getType().getInstance();
                    if ( SettingDefaultsMap.contains(e) )
                        d.assign( SettingDefaultsMap.get(e) );
                    else
                        SettingsLog.w(TAG, "Generic SmsApi account template - default value not defined for account setting: " + e.getName() );

                    smsapi.getAccountSettings().put( e, d );
                }
            }

            mGenericTemplates.put( EAccountType.SmsApi, (AccountTemplate) smsapi.convert(null, AccountTemplate.class) );
        }
		AndroidLog.d(TAG, "SettingDefaults constructor [end]");
	}
	
	/**
	 * The two arrays are index-aligned, so layer i falls back from rawSecure[i] to rawPlain[i].
	 * Any parse or decrypt failure is rethrown as RuntimeException, which aborts construction.
	 */
	public void parseBranding(Context context)
	{
		AndroidLog.d(TAG, "parseBranding [start]");
		int[] rawSecure = { R.raw.generic_secure, R.raw.branding_secure, R.raw.subbranding_secure };
		int[] rawPlain = { R.raw.generic, R.raw.branding, R.raw.subbranding };
		
    	for ( int i=0; i<rawSecure.length; i++ )
    	{
    		InputStream is = AndroidUtils.isRawResourceEmpty( context, rawSecure[i] ) ? 
    				AndroidUtils.openRawResource( context, rawPlain[i] ) :
    				decryptInputStream( AndroidUtils.openRawResource( context, rawSecure[i] ) );
    		
			// Try-with-resources closes the reader and the stream it wraps. Lenient mode accepts
			// the relaxed JSON that Gson allows, such as unquoted names.
			try (JsonReader reader = new JsonReader( new InputStreamReader( is ) )) 
    		{
    			reader.setLenient(true);
	    		// Layer 0 (generic) builds the base values, and layers 1 and 2 only overlay them.
	    		if ( i == 0 )
	    			parse( reader, context );
	    		else
	    			parseIncremental( reader );
    		}
    		catch (Exception e) 
    		{
    			SettingsLog.e(TAG, "Exception while parsing branding: " + e);
    			throw new RuntimeException(e);
    		}
    	}
    	AndroidLog.d(TAG, "parseBranding [end]");
	}
	
	/**
	 * Each recognised top-level name gets a brand-new value instance that replaces any previous
	 * entry. Unknown names are logged and their whole value is skipped, so parsing continues.
	 */
	private void parse(JsonReader reader, Context context) throws IOException
	{
    	reader.beginObject();
    	while ( reader.hasNext() )
    	{
   			ESetting setting = ESetting.getValue( reader.nextName() );
    		if ( setting == null )
    		{
    			SettingsLog.w(TAG, "parseBranding - Setting not found at: " + reader.toString());
    			reader.skipValue();
    		}
    		else 
    		{
   				AbstractSettingValue value = setting.getType().getInstance();
   				mDefaultValues.put( setting, value );
    			
    			// AccountTemplates is a JSON object keyed by template id. Each entry becomes a
    			// SettingAccountTemplate whose id is that key, kept in JSON order.
    			if ( setting == ESetting.AccountTemplates )
    			{
    				List<AbstractSettingValue> values = new ArrayList<AbstractSettingValue>();
    				reader.beginObject();
    				while ( reader.hasNext() )
    				{
    					SettingAccountTemplate sat = (SettingAccountTemplate) SettingType.AccountTemplate().getInstance();
    					sat.setId( reader.nextName() );
    					sat.deserialize(reader);
    					values.add(sat);
    				}
    				reader.endObject();
    				((SettingArray) value).setElements( values.toArray( new AbstractSettingValue[values.size()] ) );
    			}
    			else
    			{
    				value.deserialize(reader);
        			// The branded Ringtone string is read and then replaced by the result of
        			// LocalString.getBrandedString for the current context.
        			if ( setting == ESetting.Ringtone )
        			{
    					String sRingtone = (String) value.convert( null, String.class );
        				value.assign( LocalString.getBrandedString(context, sRingtone) );
        			}
    			}
    		}
    	}
    	reader.endObject();
	}
	
	/**
	 * Merges a later branding layer into the existing values. A setting not seen before gets a
	 * fresh instance, while one already present is deserialized into its existing object.
	 */
	private void parseIncremental(JsonReader reader) throws IOException
	{
    	reader.beginObject();
    	while ( reader.hasNext() )
    	{
    		ESetting setting = ESetting.getValue( reader.nextName() );
    		if ( setting == null )
    		{
    			SettingsLog.w(TAG, "parseBranding - Setting not found at: " + reader.toString());
    			reader.skipValue();
    		}
    		else
    		{
    			AbstractSettingValue value = mDefaultValues.get( setting );
    			if ( value == null )
    			{
    				value = setting.getType().getInstance();
    				mDefaultValues.put( setting, value );
    			}
    			
    			// GuiVisibilities is deserialized with the true flag, so entries from this layer
    			// are applied to the existing map rather than rebuilding it.
    			if ( setting == ESetting.GuiVisibilities )
    			{
    				((SettingVisibilitiesMap)value).deserialize(reader,true);
    			}
    			else if ( setting == ESetting.AccountTemplates )
    			{
    				// Indexes the templates by id so this layer can update them in place. Example:
    				// key "sip1" already present is merged with deserialize(reader, true), while
    				// an unseen key "sip2" is created as a new template.
    				Map<String,AbstractSettingValue> templateMapById = new HashMap<String,AbstractSettingValue>();
    				SettingArray sa = (SettingArray)value;
    				for ( AbstractSettingValue at : sa.getElements() )
    					templateMapById.put( ((SettingAccountTemplate)at).getId(), at );

    				reader.beginObject();
    				while ( reader.hasNext() )
    				{
    					String id = reader.nextName();
    					SettingAccountTemplate sat = (SettingAccountTemplate)templateMapById.get(id);
    					if ( sat == null )
    					{
        					sat = (SettingAccountTemplate) SettingType.AccountTemplate().getInstance();
        					sat.setId(id);
        					sat.deserialize(reader);
        					templateMapById.put( sat.getId(), sat );
    					}
    					else
    					{
    						sat.deserialize(reader,true);
    					}
    				}
    				reader.endObject();
    				// The array is rebuilt from a HashMap, so the resulting template order follows
    				// hash iteration and not JSON order.
    				sa.setElements(templateMapById.values().toArray( new AbstractSettingValue[templateMapById.size()] ) );
    			}
    			else
    			{
    				value.deserialize(reader);
    			}
    		}
    	}
    	reader.endObject();
	}

	/**
	 * Reads the whole resource into memory in 32 KB chunks, decrypts it with a single
	 * SettingsStringEncoder.decrypt call, and returns the plaintext as an in-memory stream.
	 * Failures are rethrown as RuntimeException.
	 */
	private InputStream decryptInputStream(InputStream is)
	{
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[32768];
			int read;
			while ( (read = is.read(buff, 0, buff.length)) != -1 )
			{
			   baos.write(buff,0,read);
			}
			
			baos.flush();
			
			byte[] bytes = SettingsStringEncoder.decrypt( baos.toByteArray() );
			
			return new ByteArrayInputStream(bytes);
		}
		catch (Exception e)
		{
			SettingsLog.e(TAG, "Error while decrypting input stream: " + e.getMessage() );
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Never returns null for a real ESetting once construction has finished, since the constructor
	 * fills every key.
	 */
	public AbstractSettingValue get( ESetting setting )
	{
		return mDefaultValues.get( setting );
	}
	
	/**
	 * Returns the live backing map, so changes made by a caller alter the defaults seen by
	 * everyone using the shared instance.
	 */
	public Map<ESetting,AbstractSettingValue> getAll()
	{
		return mDefaultValues;
	}
	
	public AccountTemplate getGenericTemplate( EAccountType accType )
	{
		return mGenericTemplates.get( accType );
	}
	
	/**
	 * Strict lookup required by AbstractSettingsReader: a missing value is logged and turned into
	 * a RuntimeException instead of being returned as null.
	 */
	@Override
	public AbstractSettingValue getSettingValue(ESetting setting)
	{
		AbstractSettingValue value = mDefaultValues.get(setting);
		if ( value == null )
		{
			String msg = "Setting default value not defined for: " + setting.getName();
			SettingsLog.e(TAG, msg);
    		throw new RuntimeException( msg );
		}
		else
			return value;
	}

	/**
	 * Returns null when the element has no entry in the GuiVisibilities map.
	 */
	public EGuiVisibility getGuiVisibility( EGuiElement guiElement )
	{
		return this.<EGuiElement, EGuiVisibility>getMap( ESetting.GuiVisibilities, EGuiElement.class, EGuiVisibility.class ).get(guiElement);
	}
	
	public Map<EGuiElement,EGuiVisibility> getGuiVisibilities()
	{
		return getMap( ESetting.GuiVisibilities, EGuiElement.class, EGuiVisibility.class );
	}

	/**
	 * Parses all force layers on the first call and returns the cached object on later calls.
	 */
	public SettingsForceData getForceData(Context context)
	{
		if(mForceData == null){
			parseForceData(context);
		}
		return mForceData;
	}

	public List<ESetting> getAlwaysForcedSettings()
	{
		return SettingDefaultsMap.getAlwaysForcedSettings();
	}

	public List<EAccountSetting> getAlwaysForcedAccountSettings()
	{
		return SettingDefaultsMap.getAlwaysForcedAccountSettings();
	}
	
	/**
	 * A single SettingsForceData accumulates all three layers. Revisions named in several layers
	 * share the same RevisionForceData, so their forced lists add up.
	 */
	private void parseForceData(Context context)
	{
		int[] rawSecure = { R.raw.generic_force_secure, R.raw.branding_force_secure, R.raw.subbranding_force_secure };
		int[] rawPlain = { R.raw.generic_force, R.raw.branding_force, R.raw.subbranding_force };

		mForceData = new SettingsForceData();

		for ( int i=0; i<rawSecure.length; i++ )
		{
			InputStream is = AndroidUtils.isRawResourceEmpty( context, rawSecure[i] ) ?
					AndroidUtils.openRawResource( context, rawPlain[i] ) :
					decryptInputStream( AndroidUtils.openRawResource( context, rawSecure[i] ) );

			try (JsonReader reader = new JsonReader( new InputStreamReader( is ) ))
			{
				reader.setLenient(true);
				parseForceData(reader, context);
			}
			catch (Exception e)
			{
				SettingsLog.e(TAG, "Exception while parsing branding: " + e);
				throw new RuntimeException(e);
			}
		}
	}

	private void parseForceData(JsonReader reader, Context context) throws IOException{
		reader.beginObject();
		// The force revision is taken from the app version code, parsed as an int for each layer.
		// A non-numeric code throws NumberFormatException, which the caller rethrows as
		// RuntimeException.
		mForceData.setForceRevision(Integer.parseInt(Utils.Build.getVersionCode(context)));

		while ( reader.hasNext() )
		{
			String name = reader.nextName();
			if ( FORCE_REVISION_STR.equals(name) ) 
			{
				// ForceRevision is not used anymore, for now it's simply ignored, we use version code for ForceData instead
				Log.w(TAG, "parseForceData - ForceRevision is not used anymore, please use version code for ForceData instead" );
				reader.skipValue();
			}
			else if ( FORCE_DATA_STR.equals(name) ) 
			{
				reader.beginObject();
				while ( reader.hasNext() )
				{
					// ForceData keys must be integer strings. For example, "42" selects revision
					// 42, while a non-numeric key throws NumberFormatException and aborts parsing.
					int revision = Integer.valueOf(reader.nextName());
					parseRevisionForceData(reader, mForceData.getRevisionForceData(revision) );
				}
				reader.endObject();
			}
			else
			{
 				SettingsLog.e(TAG, "parseForceData - invalid element '" + name + "' at: " + reader.toString() );
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	/**
	 * Each revision object may hold "Settings", an array of setting names, and "AccountTemplates",
	 * an object mapping a template name to an array of account-setting names. Any other name is
	 * logged and skipped.
	 */
	private void parseRevisionForceData(JsonReader reader, SettingsForceData.RevisionForceData revData) throws IOException
	{
		reader.beginObject();
		while ( reader.hasNext() )
		{
			String name = reader.nextName();
			if ( FORCE_SETTINGS_STR.equals(name) )
			{
				reader.beginArray();
				while ( reader.hasNext() )
				{
					// nextString has already consumed an unknown name, so an invalid entry is only
					// logged and the loop moves on to the next element.
					ESetting setting = ESetting.getValue( reader.nextString() );
		    		if ( setting == null )
		    			SettingsLog.e(TAG, "parseRevisionForceData - Invalid setting at: " + reader.toString());
		    		else
		    			revData.getForcedSettings().add(setting);
				}
				reader.endArray();
			}
			else if ( FORCE_TEMPLATES_STR.equals(name) )
			{
				reader.beginObject();
				while ( reader.hasNext() )
				{
					String templateName = reader.nextName();
					reader.beginArray();
					while ( reader.hasNext() )
					{
						// Forced account settings are grouped by the template name key, for
						// example all names under "sip1" go into the list for "sip1".
						EAccountSetting accSetting = EAccountSetting.getValue( reader.nextString() );
			    		if ( accSetting == null )
			    			SettingsLog.e(TAG, "parseRevisionForceData - Invalid account setting at: " + reader.toString());
			    		else
			    			revData.getForcedAccountSettings(templateName).add(accSetting);
					}
					reader.endArray();
				}
				reader.endObject();
			}
			else
			{
 				SettingsLog.e(TAG, "parseRevisionForceData - invalid element '" + name + "' at: " + reader.toString() );
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
