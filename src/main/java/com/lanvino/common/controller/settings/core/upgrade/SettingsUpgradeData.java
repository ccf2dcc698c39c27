/*
 * Loads every stored setting record into an in-memory map keyed first by owner and then by setting
 * name, so upgrade code can read and change settings per owner before storing the result. The
 * constructor reads all records from the given storage and deserializes each one.
 * OwnerSettingsData, obtained through getOwnerSettings, wraps one owner's inner map and shares
 * that map with the outer one, so its changes show up in getAll and executePendingStorageActions.
 * Its set methods call resolveAllConflicts with the Write action. executePendingStorageActions
 * later gathers the records marked Delete or Write across all owners and hands them to storage,
 * deletes before writes.
 */
package com.lanvino.common.controller.settings.core.upgrade;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingData.ESettingDataPendingStorageAction;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.storage.ISettingsStorage;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.utils.AbstractSettings;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsUpgradeData
{

	private static final String TAG = "SettingsUpgradeData";
	
	/**
	 * Outer key is the owner string, inner key is the setting's name string; each inner map is
	 * also the one an OwnerSettingsData for that owner works on.
	 */
	private Map<String, Map<String, SettingData>> mSettingsMap;
	/**
	 * Caches wrappers so repeated getOwnerSettings calls for one owner return the same object,
	 * keeping any origin set through useOrigin.
	 */
	private Map<String, OwnerSettingsData> 		  mOwnerSettingsMap;
	
	/**
	 * Origin given to records changed by set unless useOrigin overrides it for one call.
	 */
	private static final ESettingDataOrigin DEFAULT_ORIGIN = ESettingDataOrigin.Upgrade;
	
	public SettingsUpgradeData(ISettingsStorage storage)
	{
		SettingsLog.d(TAG, "constructor");
		mSettingsMap = new HashMap<String, Map<String, SettingData>>();
		mOwnerSettingsMap = new HashMap<String, SettingsUpgradeData.OwnerSettingsData>();
		
		List<SettingData> settings = storage.readAll();
	
		for(SettingData item : settings)
		{
			// Records are deserialized as they are loaded; getSettingData deserializes again only
			// when a record still has no value.
			item.deserialize(false);

			Map<String, SettingData> ownerSettings = mSettingsMap.get(item.getOwner());
			
			if(ownerSettings==null)
			{
				ownerSettings = new HashMap<String, SettingData>();
				mSettingsMap.put(item.getOwner(), ownerSettings);
			}
			
			// A later record with the same owner and setting name replaces the earlier one in the
			// inner map.
			ownerSettings.put(item.getSettingStr(), item);
		}
		SettingsLog.dv(TAG, "constructor - " + settings.size() + " records read from storage for " + getOwners().length + " owners");
	}
	
	public void executePendingStorageActions(ISettingsStorage storage)
	{
		SettingsLog.d(TAG, "executePendingStorageActions");
		List<SettingData> toWrite = new ArrayList<SettingData>();
		List<SettingData> toDelete = new ArrayList<SettingData>();
		
		for(String owner : getOwners())
		{
			for (SettingData item : mSettingsMap.get(owner).values())
			{
				// Records with any other pending action are neither written nor deleted.
				if(item.getPendingStorageAction()==ESettingDataPendingStorageAction.Delete)
					toDelete.add(item);
				else if(item.getPendingStorageAction()==ESettingDataPendingStorageAction.Write)
					toWrite.add(item);
			}
		}
		
		// Deletes run before writes, and both storage calls are made even when a list is empty.
		storage.delete(toDelete);
		storage.write(toWrite);
		SettingsLog.dv(TAG, "executePendingStorageActions - " + toWrite.size() + " records added/updated, " + toDelete.size() + " records deleted");
	}
	
	public Map<String, Map<String, SettingData>> getAll()
	{
		return mSettingsMap;
	}
	
	public String[] getOwners()
	{
		// Snapshot of the owner keys in hash order, so changing the map afterwards does not affect
		// a loop over the result; owners added by OwnerSettingsData appear even if they hold no
		// records.
		return mSettingsMap.keySet().toArray(new String[mSettingsMap.keySet().size()]);
	}
	
	public OwnerSettingsData getOwnerSettings(String owner)
	{
		OwnerSettingsData settings = mOwnerSettingsMap.get(owner);
				
		if(settings==null)
		{
			settings = new OwnerSettingsData(owner);
			mOwnerSettingsMap.put(owner, settings);
		}
		
		return settings;
	}

	/**
	 * Inner (non-static) class because it reads and extends the enclosing instance's mSettingsMap;
	 * each set call changes the shared inner map in place.
	 */
	public class OwnerSettingsData extends AbstractSettings<ESetting>
	{

		private Map<String, SettingData> mSettings;
		private ESettingDataOrigin mOrigin;
		private String mOwner;
		
		public OwnerSettingsData(String owner)
		{
			mOrigin = DEFAULT_ORIGIN;
			mOwner = owner;
			// Reuses the owner's existing inner map, or creates one and registers it in the outer
			// map, so both views always hold the same entries.
			mSettings = mSettingsMap.get(owner);
			
			if(mSettings==null)
			{
				mSettings = new HashMap<String, SettingData>();
				mSettingsMap.put(owner, mSettings);
			}
		}
		
		public String getOwner()
		{
			return mOwner;
		}
		
		public SettingsUpgradeData getSettingsUpgradeData()
		{
			return SettingsUpgradeData.this;
		}
		
		public Map<String, SettingData> getAll()
		{
			return mSettings;
		}
		
		/**
		 * Returns this for chaining; the origin applies only to the next successful set, because
		 * set resets it to DEFAULT_ORIGIN.
		 */
		public OwnerSettingsData useOrigin(ESettingDataOrigin origin)
		{
			mOrigin = origin;
			return this;
		}

		public boolean contains(String settingName)
		{
			return mSettings.containsKey(settingName);
		}
		
		public boolean contains(ESetting setting)
		{
			return contains(setting.getName());
		}

		@Override
		public void set(ESetting setting, Object value)
		{
			// A missing record is first created with the Code origin and an empty value of the
			// setting's type, then given mOrigin a few steps below.
			SettingData settingData = mSettings.get(setting.getName());
			
			if(settingData == null)
			{
				settingData = new SettingData(setting, mOwner, setting.getType().getInstance(), ESettingDataOrigin.Code);
				mSettings.put(setting.getName(), settingData);
			}
			
			AbstractSettingValue settingValue = settingData.getValue();
		
			// Covers a record that exists but holds no value yet, so assign always has an instance
			// of the setting's type to fill.
			if(settingValue==null)
				settingValue = setting.getType().getInstance();
			
			settingValue.assign(value);
			
			settingData.setValue(settingValue);
			settingData.setOrigin(mOrigin);
			// an origin set through useOrigin applies to a single set call only
			mOrigin = DEFAULT_ORIGIN;
			settingData.serialize(false);
			settingData.resolveAllConflicts(ESettingDataPendingStorageAction.Write);
		}

		@Override
		public void set(ESetting setting, AbstractSettingValue value)
		{
			// Both rejections log and return before mOrigin is reset, so an origin chosen with
			// useOrigin carries over to the next set call.
			if(value==null)
			{
				SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - value is null");
				return;
			}
			
			if(!setting.getType().equals(value.getType()))
			{
				SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - incompatible setting type - setting: " + setting.name() + " type: " + setting.getType().getTypeId() + " value type: " + value.getType().getTypeId());
				return;
			}
			
			SettingData settingData = mSettings.get(setting.getName());
			
			if(settingData == null)
			{
				// Unlike the other set, a new record here is created with the current mOrigin and
				// the given value object.
				settingData = new SettingData(setting, mOwner, value, mOrigin);
				mSettings.put(setting.getName(), settingData);
			}
			
			settingData.setValue(value);
			settingData.setOrigin(mOrigin);
			mOrigin = DEFAULT_ORIGIN;
			settingData.serialize(false);
			settingData.resolveAllConflicts(ESettingDataPendingStorageAction.Write);
		}

		
		public SettingData getSettingData(ESetting setting)
		{
			return getSettingData(setting.getName());
		}
		
		/**
		 * Finds the record by name. If it is missing and ESetting.getValue finds no setting, it
		 * throws a RuntimeException. Otherwise it creates a record with an empty value and marks
		 * it for writing, so just reading a missing setting schedules a storage write. This path
		 * does not reset mOrigin.
		 */
		public SettingData getSettingData(String settingName)
		{
			SettingData settingData = mSettings.get(settingName);

			if (settingData == null)
			{
				SettingsLog.e(TAG, "getSettingData - setting data does not exist for setting: " + settingName);
				ESetting setting = ESetting.getValue(settingName);
				
				if(setting == null)
					throw new RuntimeException("Setting data and setting does not exist for setting name: " + settingName);
				else
					SettingsLog.w(TAG, "getSettingData - creating dummy setting for setting: " + settingName);
				
				settingData = new SettingData(setting, mOwner, setting.getType().getInstance(), mOrigin);
				settingData.serialize(false);
				settingData.resolveAllConflicts(ESettingDataPendingStorageAction.Write);
				mSettings.put(setting.getName(), settingData);
			}
			
			// Deserializes on demand for records whose value was never built.
			if(settingData.getValue() == null)
				settingData.deserialize(false);
			
			return settingData;
		}
		
		@Override
		public AbstractSettingValue getSettingValue(ESetting setting)
		{
			SettingData settingData = getSettingData(setting.getName());
			return settingData.getValue();
		}
		
		/**
		 * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller. For
		 * the primitive getters, a null result from convert fails when it is unboxed.
		 */
		private <T> T get(String settingName, Type[] genericTypes)
		{
			SettingData settingData = getSettingData(settingName);
			return (T)settingData.getValue().convert(null, genericTypes);
		}
		
		public String getStr(String settingName)
		{
			return get(settingName, new Type[] { String.class });
		}

		public int getInt(String settingName)
		{
			return get(settingName, new Type[] { Integer.class });
		}

		public long getLong(String settingName)
		{
			return get(settingName, new Type[] { Long.class });
		}
		
		public float getFloat(String settingName)
		{
			return get(settingName, new Type[] { Float.class });
		}

		public boolean getBool(String settingName)
		{
			return get(settingName, new Type[] { Boolean.class });
		}
		
		public Variant getVar(String settingName)
		{
			return get(settingName, new Type[] { Variant.class });
		}
		
		/**
		 * Here the Variant argument is handed to convert as the target, instead of a Type array.
		 */
		public Variant getVar(String settingName, Variant type)
		{
			SettingData settingData = getSettingData(settingName);
			return (Variant)settingData.getValue().convert(type);
		}
		
		public <T extends Enum<?>> T getEnum(String settingName, Type enumClass)
		{
			return get(settingName, new Type[] { enumClass });
		}

		public <T> T[] getArray(String settingName, Type type)
		{
			SettingData settingData = getSettingData(settingName);
			return (T[])settingData.getValue().convert(null, type);
		}
		
		public <T> T[] getArray(String settingName, T[] typeRef)
		{
			SettingData settingData = getSettingData(settingName);
			return (T[])settingData.getValue().convert(typeRef);
		}

		/**
		 * Passes List.class followed by the element type; for example, getList(name, String.class)
		 * asks convert for a List of String.
		 */
		public <T> List<T> getList(String settingName, Type type)
		{	
			SettingData settingData = getSettingData(settingName);
			return (List<T>)settingData.getValue().convert(null, List.class, type);
		}
		
		public <T> List<T> getList(String settingName, List<T> typeRef)
		{
			SettingData settingData = getSettingData(settingName);
			return (List<T>)settingData.getValue().convert(typeRef);
		}

		/**
		 * Passes Map.class followed by the key and value types, in that order.
		 */
		public <K, V> Map<K, V> getMap(String settingName, Type keyType, Type valueType)
		{
			SettingData settingData = getSettingData(settingName);
			return (Map<K,V>)settingData.getValue().convert(null, Map.class, keyType, valueType);
		}
		
		public <K, V> Map<K, V> getMap(String settingName, Map<K, V> typeRef)
		{
			SettingData settingData = getSettingData(settingName);
			return (Map<K,V>)settingData.getValue().convert(typeRef);
		}
		
		public AbstractSettingValue getSettingValue(String settingName)
		{
			SettingData settingData = getSettingData(settingName);
			return settingData.getValue();
		}
	}
}
