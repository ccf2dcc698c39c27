/*
 * Maps an account template between an AccountTemplate object, a JSON object and its own fields:
 * six strings, account and global setting values, and two GUI-visibility maps. assign copies state
 * in from a template, and convert pushes it back out through setValuesToAccTemplate. serialize and
 * deserialize write and read a JSON object whose names are the constants below. clone and equals
 * work on the same fields, with per-entry clones for setting values. The map fields are replaced
 * by initialize and assign but only cleared by deserialize, so map references handed out by the
 * getters stay live only until the next initialize or assign.
 */
package com.lanvino.common.controller.settings.core.types;

import android.text.TextUtils;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;

public class SettingAccountTemplate extends AbstractSettingValue {

	private final static String TAG = "SettingAccountTemplate";

	/**
	 * Top-level JSON names. Only deserialize reads TemplateType, AccountType and AutoEnable, which
	 * land in mAccSettings; serialize writes those values only inside the AccountSettings object.
	 */
	private static final String ID_STR = "Id";
	private static final String NAME_STR = "Name";
	private static final String ICON_URL_STR = "IconUrl";
	private static final String REGISTER_URL_STR = "RegisterUrl";
	private static final String MORE_INFO_STR = "MoreInfo";
	private static final String SHORT_NOTE_STR = "ShortNote";
	private static final String TEMPLATE_TYPE_STR = "TemplateType";
	private static final String ACCOUNT_TYPE_STR = "AccountType";
	private static final String AUTO_ENABLE_STR = "AutoEnable";
	private static final String ACC_SETTINGS_STR = "AccountSettings";
	private static final String GLOBAL_SETTINGS_STR = "GlobalSettings";
	private static final String VISIBILITIES_STR = "Visibilities";
	private static final String VISIBILITIES_ADD_STR = "VisibilitiesAdd";

	/**
	 * These start as empty strings, but they may become null through assign or through a JSON null
	 * read by a non-partial deserialize.
	 */
	private String mId;
	private String mName;
	private String mIconUrl;
	private String mRegisterUrl;
	private String mMoreInfo;
	private String mShortNote;
	/**
	 * EnumMaps iterate in enum declaration order, so serialize emits entries in that fixed order
	 * whatever order they were put in.
	 */
	private Map<EAccountSetting, AbstractSettingValue> mAccSettings;
	private Map<ESetting, AbstractSettingValue> mGlobalSettings;
	private Map<EGuiElement, EGuiVisibility> mVisibilities;
	private Map<EGuiElement, EGuiVisibility> mVisibilitiesAdd;
	
	public SettingAccountTemplate(SettingType type) {
		super(type);
		initialize();
	}

	/**
	 * Also used by assign(null) to reset the value. It allocates new maps, so maps obtained
	 * earlier from the getters no longer belong to this value.
	 */
	private void initialize() {
		mId = "";
		mName = "";
		mIconUrl = "";
		mRegisterUrl = "";
		mMoreInfo = "";
		mShortNote = "";
		mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
		mGlobalSettings = new EnumMap<ESetting, AbstractSettingValue>(ESetting.class);
		mVisibilities = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
		mVisibilitiesAdd = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconData) {
		mIconUrl = iconData;
	}

	public String getRegisterUrl() {
		return mRegisterUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		mRegisterUrl = registerUrl;
	}

	public String getMoreInfo() {
		return mMoreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		mMoreInfo = moreInfo;
	}

	public String getShortNote() {
		return mShortNote;
	}

	public void setShortNote(String shortNote) {
		mShortNote = shortNote;
	}

	/**
	 * Returns the live map, not a copy; edits by a caller change what convert, serialize and
	 * equals see.
	 */
	public Map<EAccountSetting, AbstractSettingValue> getAccountSettings() {
		return mAccSettings;
	}

	public Map<ESetting, AbstractSettingValue> getGlobalSettings() {
		return mGlobalSettings;
	}

	public Map<EGuiElement, EGuiVisibility> getVisibilities() {
		return mVisibilities;
	}
	
	public Map<EGuiElement, EGuiVisibility> getVisibilitiesAdd() {
		return mVisibilitiesAdd;
	}

	/**
	 * Requires an entry under EAccountSetting.Type; without one, get returns null and the convert
	 * call fails.
	 */
	public EAccountType getAccountType() {
		return (EAccountType) mAccSettings.get(EAccountSetting.Type).convert(null);
	}

	public EAccTemplateType getTemplateType() {
		return (EAccTemplateType) mAccSettings.get(EAccountSetting.TemplateType).convert(null);
	}

	@Override
	public void assign(Object object) throws IllegalArgumentException {
		if (object == null) {
			initialize();
		} else if (object instanceof AccountTemplate) {
			AccountTemplate template = (AccountTemplate) object;
			mId = template.getId();
			mName = template.getName();
			mIconUrl = template.getIconUrl();
			mRegisterUrl = template.getRegisterUrl();
			mMoreInfo = template.getMoreInfo();
			mShortNote = template.getShortNote();

			// Each account setting value is cloned, so later changes to the template's values do
			// not reach this object.
			mAccSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
			for (EAccountSetting setting : template.getAccSettings()) {
				mAccSettings.put(setting, template.getSettingValue(setting).clone());
			}

			mGlobalSettings = new EnumMap<ESetting, AbstractSettingValue>(ESetting.class);
			for (ESetting setting : template.getGlobalOverrides()) {
				mGlobalSettings.put(setting, template.getGlobalSettingValue(setting));
			}

			mVisibilities = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
			for (EGuiElement element : template.getGuiElements()) {
				mVisibilities.put(element, template.getVisibility(element));
			}

			mVisibilitiesAdd = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
			for (EGuiElement element : template.getGuiElementsForAdd()) {
				mVisibilitiesAdd.put(element, template.getVisibilityForAdd(element));
			}
		} else {
			String msg = "Can not assign " + object.getClass().getName() + " to the " + this.getClass().getName() + ".";
			SettingsLog.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
	}

	@Override
	public Object convert(Object inst, Type... typeParams) {
		AccountTemplate template = null;
		
		if (inst == null && (typeParams == null || typeParams.length == 0)) {
			template = new AccountTemplate(mId);
			setValuesToAccTemplate(template);
		} else if (inst != null && inst instanceof AccountTemplate) {
			template = (AccountTemplate) inst;
			setValuesToAccTemplate(template);
		} else if (AccountTemplate.class.isAssignableFrom((Class) typeParams[0])) {
			template = new AccountTemplate(mId);
			setValuesToAccTemplate(template);
		} else {
			String msg = "Can not convert " + this.getClass().getName() + " to " + ((Class) typeParams[0]).getName() + ".";
			SettingsLog.e(TAG, msg);
			throw new RuntimeException(msg);
		}

		return template;
	}
	
	/**
	 * Setting values are handed over entry by entry through set and setGlobal. The two visibility
	 * maps are passed as whole maps.
	 */
	private void setValuesToAccTemplate(AccountTemplate template) {
		template.setId(mId);
		template.setName(mName);
		template.setIconUrl(mIconUrl);
		template.setRegisterUrl(mRegisterUrl);
		template.setMoreInfo(mMoreInfo);
		template.setShortNote(mShortNote);
		for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
			template.set(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<ESetting, AbstractSettingValue> entry : mGlobalSettings.entrySet()) {
			template.setGlobal(entry.getKey(), entry.getValue());
		}
		template.setVisibilities(mVisibilities);
		template.setVisibilitiesForAdd(mVisibilitiesAdd);
	}

	@Override
	public void serialize(JsonWriter writer) {
		try {
			writer.beginObject();
	
			writer.name(ID_STR);
			writer.value(mId);
	
			writer.name(NAME_STR);
			writer.value(mName);
	
			writer.name(ICON_URL_STR);
			writer.value(mIconUrl);
	
			writer.name(REGISTER_URL_STR);
			writer.value(mRegisterUrl);
	
			writer.name(MORE_INFO_STR);
			writer.value(mMoreInfo);
	
			writer.name(SHORT_NOTE_STR);
			writer.value(mShortNote);
	
			writer.name(ACC_SETTINGS_STR);
			writer.beginObject();
			// Key names come from the enum's name(); deserialize maps them back with
			// EAccountSetting.getValue.
			for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
				writer.name(entry.getKey().name());
				entry.getValue().serialize(writer);
			}
			writer.endObject();
	
			writer.name(GLOBAL_SETTINGS_STR);
			writer.beginObject();
			for (Map.Entry<ESetting, AbstractSettingValue> entry : mGlobalSettings.entrySet()) {
				writer.name(entry.getKey().name());
				entry.getValue().serialize(writer);
			}
			writer.endObject();
			
			writer.name(VISIBILITIES_STR);
			writer.beginObject();
			for (Map.Entry<EGuiElement, EGuiVisibility> entry : mVisibilities.entrySet()) {
				writer.name(entry.getKey().name());
				writer.value(entry.getValue().name());
			}
			writer.endObject();
			
			writer.name(VISIBILITIES_ADD_STR);
			writer.beginObject();
			for (Map.Entry<EGuiElement, EGuiVisibility> entry : mVisibilitiesAdd.entrySet()) {
				writer.name(entry.getKey().name());
				writer.value(entry.getValue().name());
			}
			writer.endObject();
			
			writer.endObject();

		} catch (IOException e) {
			SettingsLog.e(TAG, "serialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deserialize(JsonReader reader) {
		deserialize(reader, false);
	}
	
	/**
	 * With partial false, the four maps are emptied and a JSON null sets the matching string field
	 * to null. With partial true, maps keep their entries and a JSON null leaves the field as it
	 * was. The string fields are never reset up front, so a name absent from the input keeps its
	 * old value in both modes.
	 */
	public void deserialize(JsonReader reader, boolean partial) {
		try {
			if (!partial) {
				mAccSettings.clear();
				mGlobalSettings.clear();
				mVisibilities.clear();
				mVisibilitiesAdd.clear();
			}
			reader.beginObject();
			while (reader.hasNext()) {
	
				String name = reader.nextName();
	
				switch (name) {
				case ID_STR:
					// The null token must still be consumed with nextNull, or the reader would
					// stay on the value instead of moving to the next name.
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mId = null;
						}
						reader.nextNull();
					} else {
						mId = reader.nextString();
					}
					{
						AbstractSettingValue val = SettingType.String().getInstance();
						val.assign(mId);
						mAccSettings.put(EAccountSetting.TemplateId, val);
					}
					break;

				case NAME_STR:
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mName = null;
						}
						reader.nextNull();
					} else {
						mName = reader.nextString();
					}
					{
						AbstractSettingValue val = SettingType.String().getInstance();
						val.assign(mName);
						mAccSettings.put(EAccountSetting.TemplateName, val);
					}
					break;

				case ICON_URL_STR:
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mIconUrl = null;
						}
						reader.nextNull();
					} else {
						mIconUrl = reader.nextString();
					}
					break;

				case REGISTER_URL_STR:
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mRegisterUrl = null;
						}
						reader.nextNull();
					} else {
						mRegisterUrl = reader.nextString();
					}
					break;

				case MORE_INFO_STR:
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mMoreInfo = null;
						}
						reader.nextNull();
					} else {
						mMoreInfo = reader.nextString();
					}
					break;

				case SHORT_NOTE_STR:
					if (reader.peek() == JsonToken.NULL) {
						if (!partial) {
							mShortNote = null;
						}
						reader.nextNull();
					} else {
						mShortNote = reader.nextString();
					}
					break;

				// Each of these three top-level names becomes an account setting entry, using the
				// setting's own type to read its value: TemplateType, Type, and Enabled as a
				// Boolean.
				case TEMPLATE_TYPE_STR:
					{
						AbstractSettingValue val = EAccountSetting.TemplateType.getType().getInstance();
						val.deserialize(reader);
						mAccSettings.put(EAccountSetting.TemplateType, val);
					}
					break;

				case ACCOUNT_TYPE_STR:
					{
						AbstractSettingValue val = EAccountSetting.Type.getType().getInstance();
						val.deserialize(reader);
						mAccSettings.put(EAccountSetting.Type, val);
					}
					break;
					
				case AUTO_ENABLE_STR:
					{
						AbstractSettingValue val = SettingType.Boolean().getInstance();
						val.deserialize(reader);
						mAccSettings.put(EAccountSetting.Enabled, val);
					}
					break;
				
				case ACC_SETTINGS_STR:
					reader.beginObject();
					while (reader.hasNext()) {
						// Names the enum lookup cannot resolve are logged, and their values are
						// skipped so the reader stays on the next name.
						EAccountSetting setting = EAccountSetting.getValue(reader.nextName());
						if (setting != null) {
							AbstractSettingValue val = setting.getType().getInstance();
							val.deserialize(reader);
							mAccSettings.put(setting, val);
						} else {
							SettingsLog.w(TAG, "deserialize - Account setting not found at: " + reader.toString());
							reader.skipValue();
						}
					}
					reader.endObject();
					break;
	
				case GLOBAL_SETTINGS_STR:
					reader.beginObject();
					while (reader.hasNext()) {
						ESetting setting = ESetting.getValue(reader.nextName());
						if (setting != null) {
							AbstractSettingValue val = setting.getType().getInstance();
							val.deserialize(reader);
							mGlobalSettings.put(setting, val);
						} else {
							SettingsLog.w(TAG, "deserialize - Global setting not found at: " + reader.toString());
							reader.skipValue();
						}
					}
					reader.endObject();
					break;
					
				case VISIBILITIES_STR:
					reader.beginObject();
					while (reader.hasNext()) {
						EGuiElement element = EGuiElement.getValue(reader.nextName());
						if (element != null) {
							EGuiVisibility visibility;
							// nextString has already consumed the value before the lookup runs, so
							// after a failed lookup, continue goes straight to the next name
							// without skipping anything.
							try {
								visibility = EGuiVisibility.getValue(reader.nextString());
							} catch (IllegalArgumentException e) {
								// value not found
								SettingsLog.e(TAG, "deserialize - invalid visibility at: " + reader.toString());
								continue;
							}
							mVisibilities.put(element, visibility);
						} else {
							SettingsLog.w(TAG, "deserialize - invalid gui element at: " + reader.toString());
							reader.skipValue();
						}
					}
					reader.endObject();
					break;
					
				case VISIBILITIES_ADD_STR:
					reader.beginObject();
					while (reader.hasNext()) {
						EGuiElement element = EGuiElement.getValue(reader.nextName());
						if (element != null) {
							EGuiVisibility visibility;
							try {
								visibility = EGuiVisibility.getValue(reader.nextString());
							} catch (IllegalArgumentException e) {
								// value not found
								SettingsLog.e(TAG, "deserialize - invalid visibility at: " + reader.toString());
								continue;
							}
							mVisibilitiesAdd.put(element, visibility);
						} else {
							SettingsLog.w(TAG, "deserialize - invalid gui element at: " + reader.toString());
							reader.skipValue();
						}
					}
					reader.endObject();
					break;
	
				// An unknown top-level name is logged and its value is skipped, so the reader
				// stays aligned on the next name.
				default:
					SettingsLog.e(TAG, "deserialize - invalid name: " + name);
					reader.skipValue();
					break;
				}
	
			}
			reader.endObject();
	
		} catch (IOException e) {
			SettingsLog.e(TAG, "deserialize - IOException: " + e);
			throw new RuntimeException(e);
	
		} catch (Exception e) {
			SettingsLog.e(TAG, "deserialize - Exception: " + e);
			throw e;
		}
	}

	@Override
	public AbstractSettingValue clone() {
		// The new instance already has empty maps from the constructor, so the loops below only
		// add entries.
		SettingAccountTemplate dst = new SettingAccountTemplate(mType);

		// Strings are immutable, so sharing the references is enough.
		dst.mId = mId;
		dst.mName = mName;
		dst.mIconUrl = mIconUrl;
		dst.mRegisterUrl = mRegisterUrl;
		dst.mMoreInfo = mMoreInfo;
		dst.mShortNote = mShortNote;

		// Setting values are cloned per entry, so the copy and the original do not share mutable
		// setting objects.
		for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
			dst.mAccSettings.put(entry.getKey(), entry.getValue().clone());
		}

		for (Map.Entry<ESetting, AbstractSettingValue> entry : mGlobalSettings.entrySet()) {
			dst.mGlobalSettings.put(entry.getKey(), entry.getValue().clone());
		}

		// Visibility values are enum constants and are copied as they are.
		for (Map.Entry<EGuiElement, EGuiVisibility> entry : mVisibilities.entrySet()) {
			dst.mVisibilities.put(entry.getKey(), entry.getValue());
		}

		for (Map.Entry<EGuiElement, EGuiVisibility> entry : mVisibilitiesAdd.entrySet()) {
			dst.mVisibilitiesAdd.put(entry.getKey(), entry.getValue());
		}

		return dst;
	}

	@Override
	public boolean equals(AbstractSettingValue value) {
		if (!(value instanceof SettingAccountTemplate)) { return false; }
		SettingAccountTemplate compTo = (SettingAccountTemplate) value;

		if (!mType.equals(compTo.getType())) { return false; }
		if (!TextUtils.equals(mName, compTo.mName)) { return false; }
		
		if (!TextUtils.equals(mIconUrl, compTo.mIconUrl)) { return false; }
		
		if (!TextUtils.equals(mRegisterUrl, compTo.mRegisterUrl)) { return false; }
		if (!TextUtils.equals(mMoreInfo, compTo.mMoreInfo)) { return false; }
		if (!TextUtils.equals(mShortNote, compTo.mShortNote)) { return false; }
		// Equal sizes plus every key of this map found in the other with an equal value means both
		// maps hold the same key set.
		if (mAccSettings.size() != compTo.mAccSettings.size()) { return false; }

		for (Map.Entry<EAccountSetting, AbstractSettingValue> entry : mAccSettings.entrySet()) {
			AbstractSettingValue tmp = compTo.mAccSettings.get(entry.getKey());
			if (tmp != null && tmp.equals(entry.getValue())) {
				continue;
			} else {
				return false;
			}
		}

		if (mGlobalSettings.size() != compTo.mGlobalSettings.size()) { return false; }

		for (Map.Entry<ESetting, AbstractSettingValue> entry : mGlobalSettings.entrySet()) {
			AbstractSettingValue tmp = compTo.mGlobalSettings.get(entry.getKey());
			if (tmp != null && tmp.equals(entry.getValue())) {
				continue;
			} else {
				return false;
			}
		}

		// EnumMap.equals compares key/value pairs; the values are enum constants.
		if (!mVisibilities.equals(compTo.mVisibilities)) { return false; }
		
		if (!mVisibilitiesAdd.equals(compTo.mVisibilitiesAdd)) { return false; }

		return true;
	}
}
