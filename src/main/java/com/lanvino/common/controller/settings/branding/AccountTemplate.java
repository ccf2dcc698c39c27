package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.utils.AbstractSettings;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.util.Log;

import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Follows 'Composite' pattern - supports generic template (also of 'Composite'
 * type), which makes organization of generation tree easy to model.
 * <br />
 * Because one of its main purposes is settings holder, it implements
 * {@link ISettingsReader} interface. 
 */
public class AccountTemplate extends AbstractSettings<EAccountSetting> {
	private final static String TAG = "AccountTemplate";
	
	/**
	 * Displayed inside controls as user friendly name - it's a value of:
	 * {@link EAccountSetting#TemplateName}.
	 */
	private String mName = "";
	
	/**
	 * URL pointing to image object.
	 */
	private String mIconUrl = "";
	
	/**
	 * URL pointing to ITSP registration website.
	 */
	private String mRegisterUrl = "";
	
	/**
	 * Any note, kept in TemplateMoreInfo string from branding.
	 */
	private String mMoreInfo = "";
	
	/**
	 * Short note to indicate certain conditions or limitations to the
	 * provided service of the selected Account Template.
	 */
	private String mShortNote = "";
	
	
	
	/**
	 * Handles account specific settings.
	 */
	private Map<EAccountSetting, AbstractSettingValue> mAccSettings
	= new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);

	/**
	 * Handles global settings overrides.
	 */
	private Map<ESetting, AbstractSettingValue> mGlobalSettings
	= new EnumMap<ESetting, AbstractSettingValue>(ESetting.class);
	
	/**
	 * Handles GUI elements visibilties, applied for regular add/edit pages.
	 */
	private Map<EGuiElement, EGuiVisibility> mGuiVisibilities
	= new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
	
	/**
	 * Handles GUI elements visibilities, applied for add pages.
	 */
	private Map<EGuiElement, EGuiVisibility> mGuiVisibilitiesForAdd
	= new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
	
	/**
	 * Uniquely identifies template.
	 */
	private String mId;
	
	/**
	 * See header.
	 */
	private AccountTemplate mGenericTemplate;



	/**
	 * @param id
	 *            Global unique identifier.
	 */
	public AccountTemplate(String id) {
		mId = id;
	}
	
	/**
	 * @param id
	 *            Global unique identifier.
	 * @param genericTemplate
	 *            See {@link #setGenericTemplate(AccountTemplate)}.
	 */
	public AccountTemplate(String id, AccountTemplate genericTemplate) {
		mId = id;
		mGenericTemplate = genericTemplate;
		// The generic template's account type is copied at construction, so a derived template
		// never starts with an unset Type.
		if (genericTemplate != null) {
			setAccountType(genericTemplate.getAccountType());
		}
	}
	
	
	
	/**
	 * @param id
	 *            Global unique identifier.
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * @param type
	 *            Represents template type (see {@link EAccTemplateType}).
	 */
	public void setTemplateType(EAccTemplateType type) {
		set(EAccountSetting.TemplateType, type);
	}
	
	/**
	 * @param type
	 *            Account type (i.e. SIP).
	 */
	public void setAccountType(EAccountType type) {
		set(EAccountSetting.Type, type);
	}

	/**
	 * @param name
	 *            See: {@link #mName}
	 */
	public void setName(String name) {
		mName = name;
		set(EAccountSetting.TemplateName, name);
	}

	/**
	 * @param iconUrl>
	 *            See: {@link #mIconUrl}
	 */
	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	/**
	 * @param autoEnable
	 *            Value of {@link EAccountSetting#Enabled}.
	 */
	public void setAutoEnable(boolean autoEnable) {
		set(EAccountSetting.Enabled, autoEnable);
	}

	/**
	 * @param registerUrl
	 *            See: {@link #mRegisterUrl}
	 */
	public void setRegisterUrl(String registerUrl) {
		mRegisterUrl = registerUrl;
	}
	
	/**
	 * @param moreInfo
	 *            See: {@link #mMoreInfo}
	 */
	public void setMoreInfo(String moreInfo) {
		mMoreInfo = moreInfo;
	}

	/**
	 * @param shortNote>
	 *            See: {@link #mShortNote}
	 */
	public void setShortNote(String shortNote) {
		mShortNote = shortNote;
	}

	
	/**
	 * @param genericTemplate
	 *            See header.
	 */
	public void setGenericTemplate(AccountTemplate genericTemplate) {
		if (genericTemplate != null) {
			// Checked before the overwrite below, so the warning fires only when a type was
			// already set and differs.
			if (getAccountType() != null && getAccountType() != genericTemplate.getAccountType()) {
				Log.w(TAG, "setGenericTemplate - generic template account type "
						+ "does not match this template account type");
			}
			// The generic template's type always wins: a mismatch is only logged, then this
			// template's Type is overwritten.
			setAccountType(genericTemplate.getAccountType());
		}
		mGenericTemplate = genericTemplate;
	}
	
	/**
	 * @param field
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	@Override
	public void set(EAccountSetting field, Object value) {
		// The existing value object is reused and reassigned, so anyone holding it from
		// getSettingValue sees the new value.
		AbstractSettingValue fieldValue = mAccSettings.get(field);
		if (fieldValue == null) {
			// First write of a field creates a value of the field's declared type before
			// assigning, so the stored object always matches the enum's type.
			fieldValue = field.getType().getInstance();
			mAccSettings.put(field, fieldValue);
		}
		fieldValue.assign(value);
	}
	
	/**
	 * @param field
	 *            See
	 *            {@link AbstractSettings#set(Enum, AbstractSettingValue)}.
	 */
	@Override
	public void set(EAccountSetting field, AbstractSettingValue value) {
		// Replaces the stored object outright, unlike set(field, Object), which assigns into an
		// existing value.
		mAccSettings.put(field, value);
	}
	
	/**
	 * Sets a global setting override. Contains {@link ESetting} entries,
	 * which are applied when account from this template is used.
	 * 
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	private void setGlobal(ESetting global, Object value) {
		// Same create-then-assign rule as set(EAccountSetting, Object), applied to the global
		// override map.
		AbstractSettingValue globalValue = mGlobalSettings.get(global);
		if (globalValue == null) {
			globalValue = global.getType().getInstance();
			mGlobalSettings.put(global, globalValue);
		}
		globalValue.assign(value);
	}

	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public void setGlobal(ESetting global, String value) {
		// The cast to Object routes to the private setter instead of recursing into this overload.
		setGlobal(global, (Object)value);
	}
	
	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public void setGlobal(ESetting global, Boolean value) {
		setGlobal(global, (Object)value);
	}

	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public void setGlobal(ESetting global, int value) {
		setGlobal(global, (Object)value);
	}
	
	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public void setGlobal(ESetting global, Variant value) {
		setGlobal(global, (Object)value);
	}

	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public <T> void setGlobal(ESetting global, T[] value) {
		setGlobal(global, (Object)value);
	}
	
	/**
	 * @param global
	 *            See {@link ISettings#set(Enum, Object)}.
	 */
	public <T> void setGlobal(ESetting global, List<T> value) {
		setGlobal(global, (Object)value);
	}
	
	/**
	 * @param global
	 *            See {@link AbstractSettings#set(Enum, AbstractSettingValue)}.
	 */
	public void setGlobal(ESetting global, AbstractSettingValue value) {
		// Replaces any stored override object instead of assigning into it.
		mGlobalSettings.put(global, value);
	}

	/**
	 * Sets visibility for a GUI element.
	 * 
	 * @param guiElement
	 *            GUI element to modify visibility for.
	 * @param visibility
	 *            Visibility to set.
	 */
	public void setVisibility(EGuiElement guiElement, EGuiVisibility visibility) {
		mGuiVisibilities.put(guiElement, visibility);
	}
	
	/**
	 * @param guiElement
	 *            See {@link #setVisibility(EGuiElement, EGuiVisibility)}.
	 * @param visibility
	 *            Applied for add pages, which have their own visibility
	 *            preference.
	 */
	public void setVisibilityForAdd(EGuiElement guiElement, EGuiVisibility visibility) {
		mGuiVisibilitiesForAdd.put(guiElement, visibility);
	}
	
	/**
	 * Sets visibility for multiple GUI elements.
	 * @param guiElements
	 *            GUI elements to modify visibility for.
	 */
	public void setVisibilities(Map<EGuiElement, EGuiVisibility> guiElements) {
		// Replaces the whole map: elements absent from the argument fall back to the generic
		// template afterwards.
		mGuiVisibilities.clear();
		for (Map.Entry<EGuiElement, EGuiVisibility> v : guiElements.entrySet()) {
			mGuiVisibilities.put(v.getKey(), v.getValue());
		}
	}
	
	/**
	 * @param guiElements
	 *            See {@link #setVisibilities(Map)}.
	 */
	public void setVisibilitiesForAdd(Map<EGuiElement, EGuiVisibility> guiElements) {
		// Replaces the whole add-page map; missing elements fall back through getVisibilityForAdd.
		mGuiVisibilitiesForAdd.clear();
		for (Map.Entry<EGuiElement, EGuiVisibility> v : guiElements.entrySet()) {
			mGuiVisibilitiesForAdd.put(v.getKey(), v.getValue());
		}
	}
	
	/**
	 * See {@link #mId}.
	 */
	public String getId() {
		return mId;
	}
	
	/**
	 * @return Represents type of template (see {@link EAccTemplateType}).
	 */
	public EAccTemplateType getTemplateType() {
		return (EAccTemplateType)get(EAccountSetting.TemplateType, new Type[]{EAccTemplateType.class});
	}

	/**
	 * @return Account type (i.e. SIP).
	 */
	public EAccountType getAccountType() {
		return (EAccountType)get(EAccountSetting.Type, new Type[]{EAccountType.class});
	}
	
	/**
	 * See {@link #mName}.
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * See {@link #mIconUrl}.
	 */
	public String getIconUrl() {
		return mIconUrl;
	}

	/**
	 * Value of {@link EAccountSetting#Enabled}.
	 */
	public boolean getAutoEnable() {
		return getBool(EAccountSetting.Enabled);
	}

	/**
	 * See {@link #mRegisterUrl}.
	 */
	public String getRegisterUrl() {
		return mRegisterUrl;
	}

	/**
	 * See {@link #mMoreInfo}.
	 */
	public String getMoreInfo() {
		return mMoreInfo;
	}

	/**
	 * See {@link #mShortNote}.
	 */
	public String getShortNote() {
		return mShortNote;
	}
	
	public AccountTemplate getGenericTemplate() {
		return mGenericTemplate;
	}

	/**
	 * Queries template for account specific setting.
	 * <br />
	 * If template is composite, returns value as invoked on generic template.
	 * 
	 * @param field
	 *            Setting field to query.
	 * @return      Value representing setting.
	 */
	@Override
	public AbstractSettingValue getSettingValue(EAccountSetting field) {
		// A value set on this level shadows every generic level; the loop walks the whole generic
		// chain, nearest level first.
		AbstractSettingValue value = mAccSettings.get(field);
		AccountTemplate pGenericTemplate = mGenericTemplate;
		
		while (value == null && pGenericTemplate != null) {
			value = pGenericTemplate.mAccSettings.get(field);
			pGenericTemplate = pGenericTemplate.mGenericTemplate;
		}
		
		if (value == null) {
			String errStr = "Account setting default value not defined for: " + field.getName();
			Log.e(TAG, errStr);
			// A field missing on every level is treated as a configuration error and throws
			// instead of returning null.
			throw new RuntimeException(errStr);
		}
		
		return value;
	}
	
	/**
	 * Checks if a template, also its generic template contain a setting.
	 */
	public boolean containsSetting(EAccountSetting field) {
		// Recurses through the whole generic chain, matching the lookup in getSettingValue.
		if (!mAccSettings.containsKey(field)) {
			if (mGenericTemplate != null && mGenericTemplate.containsSetting(field)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * @return Supported account settings (fields).
	 */
	public EAccountSetting[] getAccSettings() {
		// Lists only fields stored on this level, not inherited ones.
		return mAccSettings.keySet().toArray(new EAccountSetting[mAccSettings.size()]);
	}

	/**
	 * @return Global settings to discover overrides on.
	 */
	public ESetting[] getGlobalOverrides() {
		// Lists only overrides defined on this level, not those inherited from the generic
		// template.
		ESetting[] overrides = new ESetting[mGlobalSettings.size()];
		return mGlobalSettings.keySet().toArray(overrides);
	}
	
	/**
	 * Queries template for global setting use its value for an overrider.
	 * <br />
	 * If template is composite, returns value as invoked on generic template.
	 * 
	 * @param field
	 *            Setting field to query.
	 * @return      Value representing setting.
	 */
	public AbstractSettingValue getGlobalSettingValue(ESetting field) {
		AbstractSettingValue value = mGlobalSettings.get(field);
		AccountTemplate pGenericTemplate = mGenericTemplate;

		// Like account settings, global overrides are looked up along the whole generic chain,
		// nearest level first.
		while (value == null && pGenericTemplate != null) {
			value = pGenericTemplate.mGlobalSettings.get(field);
			pGenericTemplate = pGenericTemplate.mGenericTemplate;
		}
		
		if (value == null) {
			String errStr = "Global setting override not defined for: " + field.getName();
			Log.e(TAG, errStr);
			// Callers should check getGlobalOverrides first, since an undefined override throws.
			throw new RuntimeException(errStr);
		}		
		
		return value;
	}
	
	/**
	 * @param field     Global setting to query.
	 * @param target    Types of returned value.
	 * @return Converted value. 
	 */
	private <T> T getGlobal(ESetting field, Type[] target) {
		return (T)getGlobalSettingValue(field).convert(null, target);
	}

	/**
	 * @param field
	 *            Global setting to query.
	 * @return Copy of internal string.
	 */
	public String getGlobalStr(ESetting field) {
		return (String)getGlobal(field, new Type[]{String.class});
	}
	
	/**
	 * @param field
	 *            Global setting to query.
	 * @return Value of internal variable.
	 */
	public int getGlobalInt(ESetting field) {
		return (Integer)getGlobal(field, new Type[]{Integer.class});
	}

	/**
	 * @param field
	 *            Global setting to query.
	 * @return Value of internal variable.
	 */
	public boolean getGlobalBool(ESetting field) {
		return (Boolean)getGlobal(field, new Type[]{Boolean.class});
	}

	/**
	 * @param field
	 *            Global setting to query.
	 * @return Value as variant.
	 */
	public Variant getGlobalVar(ESetting field) {
		return (Variant)getGlobal(field, new Type[]{Variant.class});
	}

	/**
	 * @param field
	 *            Global setting to query.
	 * @return Value as variant.
	 */
	public Variant getGlobalVar(ESetting field, Variant target) {
		return (Variant)getGlobalSettingValue(field).convert(target);
	}
	
	/**
	 * @param field
	 *            Global setting to query.
	 * @param arrType
	 *            Type of returned array's elements.
	 */
	public <T> T[] getGlobalArray(ESetting field, Type arrType) {
		return (T[])getGlobalSettingValue(field).convert(null, arrType);
	}
	
	/**
	 * @param field
	 *            Global setting to query.
	 * @param target
	 *            If internal length does not match length of target, then it
	 *            will be reallocated.
	 * @return Copy of internal array.
	 */
	public <T> T[] getGlobalArray(ESetting field, T[] target) {
		return (T[])getGlobalSettingValue(field).convert((Object[])target);
	}
	
	/**
	 * @param field
	 *            Global setting to query.
	 * @param listType
	 *            Type of returned list's elements.
	 */
	public <T> List<T> getGlobalList(ESetting field, Type listType) {
		return (List<T>)getGlobalSettingValue(field).convert(null, List.class, listType);
	}
	
	/**
	 * @param field
	 *            Global setting to query.
	 * @param target
	 *            Target list will be cleared and filled with requested
	 *            setting.
	 * @return Copy of internal list.
	 */
	public <T> List<T> getGlobalList(ESetting field, List<T> target) {
		return (List<T>)getGlobalSettingValue(field).convert(target);
	}
	
	/**
	 * Returns visibility of requested element in context of this template.
	 * If it was not set on this level, it will be queried on generic level.
	 * 
	 * @param guiElement GUI element to get visibility for.
	 * @return           Visibility of an element.
	 */
	public EGuiVisibility getVisibility(EGuiElement guiElement) {
		// containsKey is used so an explicit null stored for an element still counts as set on
		// this level.
		if (mGuiVisibilities.containsKey(guiElement)) {
			return mGuiVisibilities.get(guiElement);
		} else if (mGenericTemplate != null) {
			return mGenericTemplate.getVisibility(guiElement);
		} else {
			Log.e(TAG, "GUI visibility not defined for GUI key: " + guiElement);
			// Returns null when no level in the chain defines the element; callers must handle
			// that.
			return null;
		}
	}
	
	/**
	 * @param guiElement
	 *            See {@link #getVisibility(EGuiElement)}.
	 * @return Visibility of an element for add pages. If add preference
	 *         was not set, algorithm will try to return normal
	 *         visibility preference, starting from current template level
	 *         and finishing at generic level.
	 */
	public EGuiVisibility getVisibilityForAdd(EGuiElement guiElement) {
		if (mGuiVisibilitiesForAdd.containsKey(guiElement)) {
			return mGuiVisibilitiesForAdd.get(guiElement);
		} else if(mGenericTemplate != null
				&& mGenericTemplate.hasVisibilityForAdd(guiElement)) {
			return mGenericTemplate.getVisibilityForAdd(guiElement);
		} else {
			// Falls back to regular visibility from this level upward, which may log an error and
			// return null.
			return getVisibility(guiElement);
		}
	}
	
	/**
	 * @return Whether add visibility is set on this level or any generic level.
	 */
	private boolean hasVisibilityForAdd(EGuiElement guiElement) {
		return mGuiVisibilitiesForAdd.containsKey(guiElement)
				|| (mGenericTemplate != null && mGenericTemplate.hasVisibilityForAdd(guiElement));
	}
	
	/**
	 * @param withGeneric
	 *            Set to 'true' to include visibilities of the generic
	 *            template.
	 * @return Visibilities applied to template of an account, managed by this
	 *         template. Values set on this level override generic ones.
	 */
	public Map<EGuiElement, EGuiVisibility> getVisibilities(boolean withGeneric) {
		Map<EGuiElement, EGuiVisibility> result = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
		
		if (withGeneric && mGenericTemplate != null) {
			// Generic values go in first so entries on this level overwrite them.
			for (Map.Entry<EGuiElement, EGuiVisibility> v : mGenericTemplate.getVisibilities().entrySet()) {
				result.put(v.getKey(), v.getValue());
			}
		}
		
		for (Map.Entry<EGuiElement, EGuiVisibility> v : mGuiVisibilities.entrySet()) {
			result.put(v.getKey(), v.getValue());
		}
		
		return result;
	}
	
	/**
	 * @param withGeneric
	 *            See {@link #getVisibilities(boolean)}.
	 * @return Copy of GUI elements visibilities for add pages, which
	 *         constructs it from this levels, generic levels and normal
	 *         visibility levels.
	 */
	public Map<EGuiElement, EGuiVisibility> getVisibilitiesForAdd(boolean withGeneric) {
		// Layering order, later wins: generic regular, own regular, generic add, own add.
		Map<EGuiElement, EGuiVisibility> result = getVisibilities(withGeneric);
		
		if (withGeneric && mGenericTemplate != null) {
			for (EGuiElement ele : mGenericTemplate.getGuiElementsForAdd()) {
				// Resolved through getVisibilityForAdd so deeper generic levels are included.
				result.put(ele, mGenericTemplate.getVisibilityForAdd(ele));
			}
		}
		
		for (Map.Entry<EGuiElement, EGuiVisibility> v : mGuiVisibilitiesForAdd.entrySet()) {
			result.put(v.getKey(), v.getValue());
		}
		
		return result;
	}
	
	/**
	 * @return Account instances, owned by this template, use these
	 *         visibilities. If any of visbilities was not set on the requested
	 *         level, then visibility will be queried on generic level.
	 */
	public Map<EGuiElement, EGuiVisibility> getVisibilities() {
		return getVisibilities(true);
	}
	
	/**
	 * See {@link #getVisibilitiesForAdd(boolean)}.
	 */
	public Map<EGuiElement, EGuiVisibility> getVisibilitiesForAdd() {
		return getVisibilitiesForAdd(true);
	}
	
	/**
	 * @return GUI elements, which visibility is being defined by account
	 *         instances, owned by this template. It returns only those elements,
	 *         visibility of which is being explicitly defined by this template.
	 */
	public EGuiElement[] getGuiElements() {
		EGuiElement[] keys = mGuiVisibilities.keySet().toArray(new EGuiElement[mGuiVisibilities.size()]);
		return keys;
	}
	
	/**
	 * @return Elements, managed by add pages' visibility. See description
	 *         of {@link #getGuiElements()} for details.
	 */
	public EGuiElement[] getGuiElementsForAdd() {
		EGuiElement[] keys = mGuiVisibilitiesForAdd.keySet().toArray(new EGuiElement[mGuiVisibilitiesForAdd.size()]);
		return keys;
	}
	
	/**
	 * @param strategy            
	 *            SIP NAT travarsal strategy to be set
	 * @param globalSettings    
	 *            Global settings object
	 */
	public void setNatTraversalStrategy(ENatTravStrategy strategy, ISettings<ESetting> globalSettings) {
		// Only SIP accounts carry a NAT traversal strategy; other types ignore the call.
		if (getAccountType() == EAccountType.Sip) {
			set(EAccountSetting.NatTraversalStrategy, strategy);
			strategy.applyStrategy(this, globalSettings);
		}
	}
	
	/**
	 * Checks NAT traversal strategy consistency
	 */
	public void ensureNatTraversalStrategyIsConsistent(ISettings<ESetting> globalSettings) {
		if (getAccountType() == EAccountType.Sip) {
			// Rules run before matching so the strategy is derived from settings already made
			// consistent.
			applyNatTraversalRules();
			
			ENatTravStrategy strategy = getEnum(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.class);
			Set<ENatTravStrategy> matchedStrategies = ENatTravStrategy.determineStrategy(this, globalSettings);
			if (!matchedStrategies.contains(strategy)) {
				// A strategy no longer matching the settings is replaced by the first match; with
				// no match, or when Custom was chosen, Custom is kept.
				if (!matchedStrategies.isEmpty() && strategy != ENatTravStrategy.Custom) {
					set(EAccountSetting.NatTraversalStrategy, matchedStrategies.iterator().next());
				}
				else {
					set(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.Custom);
				}
			}
		}
	}
	
	/**
	 * Applies additional NAT-traversal related rules
	 */
	private void applyNatTraversalRules() {
		
		// STUN usage vs RPort/Conn Reuse:
		if(getBool(EAccountSetting.UseStunSipWifi)) {
			set(EAccountSetting.RPortWifi, false);
			set(EAccountSetting.ConnectionReuseWifi, false);
		}
		// STUN for SIP on mobile disables rport and connection reuse, as on Wi-Fi above.
		if(getBool(EAccountSetting.UseStunSipMobile)) {
			set(EAccountSetting.RPortMobile, false);
			set(EAccountSetting.ConnectionReuseMobile, false);
		}
		
		// STUN usage vs TURN usage - these are mutually exclusive
		if(getBool(EAccountSetting.UseStunWifi)) {
			set(EAccountSetting.UseTurnWifi, false);
		}
		// STUN and TURN on mobile are mutually exclusive; STUN wins.
		if(getBool(EAccountSetting.UseStunMobile)) {
			set(EAccountSetting.UseTurnMobile, false);
		}
	}
	
	/**
	 * Empty strings are stored instead of removing entries, so the fields still resolve on this
	 * level and hide generic values.
	 */
	public void clearDnsList() {
		set(EAccountSetting.CustomDns1, "");
		set(EAccountSetting.CustomDns2, "");
		set(EAccountSetting.CustomDns3, "");
		set(EAccountSetting.CustomDns4, "");
	}
}
