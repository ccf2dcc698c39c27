package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.ISettingsReader;

import java.util.EnumSet;
import java.util.Map;

/**
 * Each strategy names an ESetting holding a map from ENatTravStrategyElem to Boolean that
 * describes the strategy.
 */
public enum ENatTravStrategy {
	Application(ESetting.NatTravStrategyApp),
	Server(ESetting.NatTravStrategyServer),
	Custom(ESetting.NatTravStrategyCustom),
	Tsm(ESetting.NatTravStrategyTsm);


	private ENatTravStrategy(ESetting valuesSetting) {
		mValuesSetting = valuesSetting;
	}

	private ESetting mValuesSetting;

	/**
	 * Check if current ISettings<EAccountSetting> contains settings matching
	 * those defined in the strategy with mValuesSetting. Strategy may contain
	 * only subset of all account settings defined by ENatTravStrategyElem, in
	 * this case, we will test only those defined.
	 */
	public boolean isMatchingStrategy(ISettings<EAccountSetting> settings, ISettingsReader<ESetting> caps) {
		// Only entries in the strategy's map are compared, so an empty map matches every account.
		Map<ENatTravStrategyElem, Boolean> values = caps.getMap(mValuesSetting,  ENatTravStrategyElem.class, Boolean.class);
		for (Map.Entry<ENatTravStrategyElem, Boolean> node : values.entrySet()) {
			// Unboxing a null map value here would throw NullPointerException.
			boolean setValue = node.getValue();
			boolean currentValue = settings.getBool(node.getKey().getSetting());

			if (setValue != currentValue) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Apply settings from ISettings<ESetting> to ISettings<EAccountSetting>.
	 * Strategy may contain only subset of all account settings defined by
	 * ENatTravStrategyElem. All such account setting that are not defined in
	 * strategy are not changed.
	 */
	public void applyStrategy(ISettings<EAccountSetting> settings, ISettings<ESetting> caps) {
		// Account settings without an entry in the strategy's map keep their current values.
		Map<ENatTravStrategyElem, Boolean> values = caps.getMap(mValuesSetting,  ENatTravStrategyElem.class, Boolean.class);
		for (Map.Entry<ENatTravStrategyElem, Boolean> node : values.entrySet()) {
			boolean setValue = node.getValue();
			EAccountSetting setting = node.getKey().getSetting();

			settings.set(setting, setValue);
		}
	}
	
	public static ENatTravStrategy valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}

		ENatTravStrategy[] vals = ENatTravStrategy.values();
		for (ENatTravStrategy v : vals) {
			if (v.name().equalsIgnoreCase(val)) {
				return v;
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Check if strategy is matching all current ISettings<EAccountSetting>.
	 * Strategy may contain only subset of all account settings defined by
	 * ENatTravStrategyElem. As long as settings defined in the strategy match
	 * the current account settings, we return true.
	 * 
	 * If account settings does not match any strategy, empty set will be
	 * returned.
	 * 
	 * Result is set of strategies, as more than one strategy may match.
	 */
	public static EnumSet<ENatTravStrategy> determineStrategy(ISettings<EAccountSetting> settings, ISettingsReader<ESetting> caps) {
		// Every strategy is tested, so several may match at once, and an empty strategy map always
		// matches.
		EnumSet<ENatTravStrategy> match = EnumSet.noneOf(ENatTravStrategy.class);

		for (ENatTravStrategy elem : values()) {
			if (elem.isMatchingStrategy(settings, caps)) {
				match.add(elem);
			}
		}
		return match;
	}
}
