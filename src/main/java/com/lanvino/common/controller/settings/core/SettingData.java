/*
 * Holds one stored setting in two forms and converts between them: typed objects (setting, owner
 * type, origin, value) and the serialized strings and data inherited from the record base class.
 * serialize() fills the serialized fields from the typed ones. deserialize() rebuilds the typed
 * ones and collects mismatches into a conflict set instead of failing. Callers inspect those
 * conflicts, then resolve them or mark an upgrade, which sets the action that
 * getPendingStorageAction() reports. serialize, deserialize and setValue lock the same instance,
 * so conversions on one object do not interleave.
 */
package com.lanvino.common.controller.settings.core;

import android.text.TextUtils;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ESettingOwner;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.storage.SettingDataRecord;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;

import java.util.EnumSet;

public class SettingData extends SettingDataRecord {
	private static final String TAG = "SettingData";

	public enum ESettingDataPendingStorageAction {
		None,
		Write,
		Delete
	}

	public enum ESettingDataConflict {
		InvalidSetting,	/**< Setting is no longer recognized */
		InvalidType,	/**< Type is no longer recognized */
		TypeConflict,	/**< Type conflict */
		OwnerTypeConflict,	/**< OwnerType conflict */
		InvalidData	/**< Other data deserialization issue */
	}
	
	/**
	 * Created on the first getConflicts() call; hasConflicts, hasConflict and the resolve methods
	 * treat null as empty and never allocate it.
	 */
	private EnumSet<ESettingDataConflict> mConflicts;
	
	public EnumSet<ESettingDataConflict> getConflicts() {
		if( null == mConflicts ) // lazy load
			mConflicts = EnumSet.noneOf( ESettingDataConflict.class );
		return mConflicts;
	}
	

	/**
	 * Starts as None and changes only through resolveConflict, resolveAllConflicts and
	 * resolveUpgrade.
	 */
	private ESettingDataPendingStorageAction mPendingStorageAction = ESettingDataPendingStorageAction.None;
	
	/**
	 * Setting-related data.
	 */
	private ESetting mSetting;
	private ESettingOwner mOwnerType;
	private ESettingDataOrigin mOrigin;
	
	/**
	 * The value assigned to the setting.
	 */
	private AbstractSettingValue mValue;
	
	
	public SettingData() {
		super();
	}
	
	public SettingData(ESetting setting, String owner, AbstractSettingValue value, ESettingDataOrigin origin ) {
		super();
		
		mId = 0L;
		
		mSetting = setting;
		mOwner = owner;
		mValue = value;
		mOrigin = origin;
	}
	
	/**
	 * Each of the four required typed fields must be non-null, otherwise the method logs and
	 * returns with the serialized fields unchanged. With destroy true the typed fields are dropped
	 * afterwards, so getSetting() and getValue() return null until deserialize runs; mOwner is not
	 * cleared.
	 */
	public synchronized void serialize(boolean destroy) {
		
		if( null == mSetting ) {
			SettingsLog.e( TAG, "serialize() - setting is null" );
			return;
		}
		
		if( null == mValue ) {
			SettingsLog.e( TAG, "serialize() - setting value is null" );
			return;
		}
		
		if( null == mOrigin ) {
			SettingsLog.e( TAG, "serialize() - origin is null" );
			return;
		}
		
		if( null == mOwner ) {
			SettingsLog.e( TAG, "serialize() - owner is null" );
			return;
		}
		
		mSettingStr = mSetting.getName();
		// The owner type string comes from the setting definition, not from mOwnerType, so it is
		// filled even for objects built with the four-argument constructor, which never sets
		// mOwnerType.
		mOwnerTypeStr = mSetting.getOwner().name();
		mData = mValue.serialize();
		mDataTypeId = mSetting.getType().getTypeId();
		mOriginStr = mOrigin.name();
		
		if( destroy ) {
			mSetting = null;
			mValue = null;
		    mOwnerType = null;
		    mOrigin = null;
		}
		
	}
	
	/**
	 * Problems are added to the conflict set, never thrown; an unknown owner or origin string only
	 * logs and leaves that field null, and origin problems raise no conflict.
	 */
	public synchronized void deserialize(boolean destroy) {
		// Missing data or type id means there is nothing to decode; if setting and value already
		// exist, an earlier deserialize with destroy already cleared the raw fields.
		if( null == mData || null == mDataTypeId ) {
			
			if( null != mSetting && null != mValue )
				SettingsLog.i( TAG, "deserialize() - setting has already been deserialized on another thread: " + mSetting );
			else
				SettingsLog.e( TAG, "deserialize() - setting serialized data and/or type are null: " + mSetting );
			
			return;
		}
		
		// Check whether setting is known
		mSetting = ESetting.getValue(mSettingStr);
		if( null == mSetting ) {
			getConflicts().add( ESettingDataConflict.InvalidSetting );
		}
		
		// Check whether owner type is parsed correctly
		try {
			mOwnerType = ESettingOwner.valueOf(mOwnerTypeStr);
		} catch( Exception e ) {
			mOwnerType = null;
			SettingsLog.w( TAG, "deserialize() - unknown owner type: " + mOwnerTypeStr );
		}
		// Skipped when the setting is unknown; with a known setting, an owner string that failed
		// to parse (null) counts as a conflict whenever the definition's owner is non-null.
		if( null != mSetting && mSetting.getOwner() != mOwnerType ) {
			getConflicts().add( ESettingDataConflict.OwnerTypeConflict );
		}
		
		if( TextUtils.isEmpty(mOriginStr) ) {
			mOrigin = null;
			SettingsLog.w( TAG, "deserialize() - origin string is null or empty" );
		} else {
		    try {
		        mOrigin = ESettingDataOrigin.valueOf(mOriginStr);
		    } catch( IllegalArgumentException e ) {
		        mOrigin = null;
		        SettingsLog.w( TAG, "deserialize() - unknown origin string: " + mOriginStr );
		    }
		}
		
		// Get the data type (will be used for deserialization to check type, even when setting is invalid)
		AbstractSettingValue value = null;
		// Decoding uses the stored type id, not the setting definition's type, so a stored type
		// that no longer matches still yields a value of the stored type alongside a TypeConflict.
		SettingType settingType = SettingType.getType(mDataTypeId);
		
		// With an unknown type nothing is decoded and mValue keeps whatever it held before.
		if( null == settingType ) {
			
			getConflicts().add( ESettingDataConflict.InvalidType );
			
		} else {

			// Check whether setting type is correct
			if( null != mSetting && !mSetting.getType().equals(settingType) ) {
				getConflicts().add( ESettingDataConflict.TypeConflict );
			}
		
			// Deserialize the setting data (will deserialize into another setting type, but we have already set a conflict)
			value = settingType.getInstance();
			
			try {
				value.deserialize(mData);
			} catch( Exception e ) {
				SettingsLog.e( TAG, "Could not deserialize setting: " + mSettingStr + "\n" + e );
				// Keep the serialized data when deserialization failed
				destroy = false;
			}
			
			// Assigned even when value.deserialize threw; in that case destroy was forced false
			// above, so the raw data stays.
			mValue = value;
			
			// Raw fields are cleared only when no conflicts were found, so a conflicting record
			// keeps its original strings. For example, an unrecognized setting name adds
			// InvalidSetting, skips the owner and type checks, still decodes the value by type id,
			// and leaves all five raw fields in place.
			if( destroy && ( null == mConflicts || mConflicts.isEmpty() ) ) {
				mSettingStr = null;
				mOwnerTypeStr = null;
				mData = null;
				mDataTypeId = null;
				mOriginStr = null;
			}
			
		}
		
	}

	public boolean hasConflicts() {
		return( null != mConflicts && !mConflicts.isEmpty() );
	}
	
	public boolean hasConflict( ESettingDataConflict conflict ) {
		return( null != mConflicts && mConflicts.contains(conflict) );
	}

	/**
	 * Removes only this conflict but sets the pending action unconditionally, even if other
	 * conflicts remain.
	 */
	public void resolveConflict( ESettingDataConflict conflict, ESettingDataPendingStorageAction postResolveAction ) {
		if( null != mConflicts )
			mConflicts.remove( conflict );
		mPendingStorageAction = postResolveAction;
	}
	
	public void resolveAllConflicts( ESettingDataPendingStorageAction postResolveAction ) {
		if( null != mConflicts )
			mConflicts.clear();
		mPendingStorageAction = postResolveAction;
	}

	/**
	 * Marks the data to be written again without touching the conflict set.
	 */
	public void resolveUpgrade() {
		mPendingStorageAction = ESettingDataPendingStorageAction.Write;
	}
	
	public ESettingDataPendingStorageAction getPendingStorageAction() {
		return mPendingStorageAction;
	}
	
	
	public ESetting getSetting() {
		return mSetting;
	}
	
	public ESettingOwner getOwnerType() {
		return mOwnerType;
	}
	
	public ESettingDataOrigin getOrigin() {
		return mOrigin;
	}
	
	public void setOrigin(ESettingDataOrigin origin) {
		mOrigin = origin;
	}
	
	public AbstractSettingValue getValue() {
		return mValue;
	}
	
	/**
	 * Requires mSetting to be set and value to be non-null, or a NullPointerException follows; a
	 * value whose type differs from the setting's type throws a RuntimeException and leaves mValue
	 * unchanged.
	 */
	public synchronized void setValue( AbstractSettingValue value ) {
		if( !value.getType().equals(mSetting.getType()) ) {
			SettingsLog.e( TAG, "setValue() - invalid setting value type" );
			throw new RuntimeException( "setValue() - invalid setting value type" );
		}
		
		mValue = value;
	}
	
}
