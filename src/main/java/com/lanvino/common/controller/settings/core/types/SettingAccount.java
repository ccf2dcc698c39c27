/*
 * Holds a group of account settings as an EnumMap from EAccountSetting to AbstractSettingValue,
 * and moves it into and out of AccountData objects, maps and JSON. A null map is its own state
 * meaning the whole group is null. assign(null) and a JSON null set it, serialize writes it as
 * JSON null, convert returns null, clone keeps it, and equals matches it only with another null
 * group. Maps passed in or produced are filled with per-value clones, but getSettings and
 * setAccSettings hand over the live map.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;

public class SettingAccount extends AbstractSettingValue {
	private final static String TAG = "SettingAccount";

	/**
	 * May be null. Null marks a null group, not an empty one.
	 */
	private Map<EAccountSetting, AbstractSettingValue> mAccSettings;

	public SettingAccount(SettingType type) {
		super(type);
		mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
	}
	
	public boolean isNull() { 
		return mAccSettings == null;
	}
	
	public Map<EAccountSetting, AbstractSettingValue> getSettings() {
		return mAccSettings;
	}

	/**
	 * The given map is stored as is, without a copy, and may be null.
	 */
	public void setAccSettings(Map<EAccountSetting, AbstractSettingValue> accSettings) {
		mAccSettings = accSettings;
	}

	public EAccountType getAccountType() {
		// These getters require a non-null map holding the named entry; otherwise they throw
		// NullPointerException. They return whatever the entry's own convert gives with no target.
		return (EAccountType) mAccSettings.get(EAccountSetting.Type).convert(null);
	}

	public EAccTemplateType getTemplateType() {
		return (EAccTemplateType) mAccSettings.get(EAccountSetting.TemplateType).convert(null);
	}

	public String getTemplateName() {
		return (String) mAccSettings.get(EAccountSetting.TemplateName).convert(null);
	}
 	@Override
 	public void assign(Object obj) throws IllegalArgumentException {
		if (obj == null) {
			mAccSettings = null;
		} else if (obj instanceof AccountData) {
			// The map comes from a clone of the argument, not from the caller's AccountData
			// itself.
			mAccSettings = ((AccountData) obj).clone().getAccountSettings();
		} else if (obj instanceof Map<?, ?>) {
			Map<?, ?> map = (Map<?, ?>) obj;
			// Keys must be EAccountSetting and values non-null AbstractSettingValue. Otherwise the
			// cast or clone below throws.
			Object[] keys = map.keySet().toArray();

			// A map set to null by a prior null assign or null deserialize is created anew.
			if (mAccSettings == null) {
				mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
			}
			// Clearing first means keys absent from the input are dropped. For example, a group
			// holding Type and TemplateName, assigned a map with only Type, ends with just Type.
			mAccSettings.clear();

			for (Object key : keys) {
				mAccSettings.put((EAccountSetting) key, ((AbstractSettingValue) map.get(key)).clone());
			}
		} else {
			String errorMsg = "Can not assign " + obj.getClass().getName() + " to the " + this.getClass().getName() + ".";
			SettingsLog.e(TAG, errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
	}

	@Override
	public Object convert(Object obj, Type... types) {
		// Cases are tried in order. A null group returns null whatever the arguments. No target
		// and no types gives a fresh copy. An AccountData or Map target is filled and returned.
		// Otherwise types must have at least one element, and types[0] must be a Class.
		Object result = null;

		if (mAccSettings == null) {
			result = null;
		} else if (obj == null && (types == null || types.length == 0)) {
			EnumMap<EAccountSetting, AbstractSettingValue> map = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
			
			for (EAccountSetting key : mAccSettings.keySet()) {
				map.put(key, mAccSettings.get(key).clone());
			}

			result = map;
		} else if (obj != null && obj instanceof AccountData) {
			((AccountData) obj).setValuesFromMap(mAccSettings);
			result = obj;
		} else if (obj != null && obj instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) obj;
			Object[] keys = mAccSettings.keySet().toArray();

			// The target ends holding exactly this group's entries, each a clone, with any earlier
			// content removed.
			map.clear();

			for (Object key : keys) {
				AbstractSettingValue entry = mAccSettings.get(key);
				map.put(key, entry.clone());
			}

			result = map;
		} else if (AccountData.class.isAssignableFrom((Class<?>) types[0])) {
			result = new AccountData(mAccSettings);
		} else if (Map.class.isAssignableFrom((Class<?>) types[0])) {
			EnumMap<EAccountSetting, AbstractSettingValue> map = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
			
			for (EAccountSetting key : mAccSettings.keySet()) {
				map.put(key, mAccSettings.get(key).clone());
			}
			
			result = map;
		} else {
			String errorMsg = "Can not convert " + this.getClass().getName() + " to " + ((Class<?>) types[0]).getName() + ".";
			SettingsLog.e(TAG, errorMsg);
			throw new RuntimeException(errorMsg);
		}

		return result;
	}
	
	@Override
	public void serialize(JsonWriter writer) {
		try {
			// A non-null group becomes an object keyed by each constant's name(), in enum
			// declaration order, with each value writing itself. An empty group gives {}.
			if (mAccSettings == null) {
				writer.nullValue();
			} else {
				writer.beginObject();

				for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
					writer.name(entry.getKey().name());

					entry.getValue().serialize(writer);
				}

				writer.endObject();
			}
		} catch (IOException e) {
			SettingsLog.e(TAG, "serialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deserialize(JsonReader reader) {
		try {
			// A JSON null is consumed with nextNull so the reader moves past it, matching the null
			// that serialize writes.
			if (reader.peek() == JsonToken.NULL) {
				// To achieve the same set (null or not-null) on the application level.
				mAccSettings = null;

				reader.nextNull();
			} else {
				// Clearing needs a non-null map; after a null was read, a new map is created.
				if (mAccSettings == null) {
					mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
				}
				// Only keys present in the JSON remain after reading.
				mAccSettings.clear();
				reader.beginObject();

				while (reader.hasNext()){
					String key = reader.nextName();
					EAccountSetting accKey = EAccountSetting.getValue(key);
					
					// An unknown name has its value skipped so reading can go on with the next
					// member, and a warning with the reader's path is logged.
					if (accKey == null) {
						reader.skipValue();
						SettingsLog.w(TAG, "deserialize - Account setting not found: " + key + ". Location: " + reader.getPath());
					} else {
						// Each known key gets a fresh value from its setting type. That value
						// reads its own JSON from the same reader, leaving the reader at the next
						// name.
						AbstractSettingValue value = accKey.getType().getInstance();

						value.deserialize(reader);

						mAccSettings.put(accKey, value);
					}
				}

				reader.endObject();
			}
		} catch (IOException e) {
			SettingsLog.e(TAG, "deserialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public AbstractSettingValue clone() {
		// Deep copy: each value is cloned into a new EnumMap, so changes to the clone's values do
		// not reach this group.
		SettingAccount clone = new SettingAccount(mType);
		if (mAccSettings == null) {
			// When mAccSettings is null on the value level, keep it to distinguish null/non-null group.
			clone.mAccSettings = null;
		} else {
			clone.mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);

			for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
				clone.mAccSettings.put(entry.getKey(), entry.getValue().clone());
			}

		}

		return clone;
	}

	@Override
	public boolean equals(AbstractSettingValue other) {
		if (!(other instanceof SettingAccount)) {
			return false;
		}

		SettingAccount otherSA = (SettingAccount) other;

		// Two null groups are equal, but a null group never equals a non-null one.
		if (mAccSettings == null || otherSA.mAccSettings == null) {
			if (mAccSettings == otherSA.mAccSettings) {
				return true;
			} else {
				return false;
			}
		}

		// Equal sizes plus finding every key of this group in the other proves both hold the same
		// key set.
		if (mAccSettings.size() != otherSA.mAccSettings.size()) {
			return false;
		}

		for (Map.Entry<EAccountSetting, AbstractSettingValue> option : mAccSettings.entrySet()) {
			AbstractSettingValue otherOption = otherSA.mAccSettings.get(option.getKey());

			if (otherOption == null 
					|| option.getValue() == null || !(option.getValue().equals(otherOption))) {
				return false;
			}
		}
		return true;
	}
}
