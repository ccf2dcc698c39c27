/*
 * Lists the boolean account settings that a NAT traversal strategy can set, one constant per
 * setting, mostly in WiFi and mobile pairs. The helpers turn the constants into an array, an
 * EnumSet, or a map of current values read from an account's settings. All of them walk the
 * constants in declaration order.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ISettings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public enum ENatTravStrategyElem {
	RPortW(EAccountSetting.RPortWifi),
	RPortM(EAccountSetting.RPortMobile),
	ConnReuseW(EAccountSetting.ConnectionReuseWifi),
	ConnReuseM(EAccountSetting.ConnectionReuseMobile),
	StunSipW(EAccountSetting.UseStunSipWifi),
	StunSipM(EAccountSetting.UseStunSipMobile),
	DnsSrv(EAccountSetting.UseDnsSrv),
	StunW(EAccountSetting.UseStunWifi),
	StunM(EAccountSetting.UseStunMobile),
	IceW(EAccountSetting.UseIceWifi),
	IceM(EAccountSetting.UseIceMobile),
	TurnW(EAccountSetting.UseTurnWifi),
	TurnM(EAccountSetting.UseTurnMobile),
	Tsm(EAccountSetting.UseTsmAcc);

	private ENatTravStrategyElem(EAccountSetting setting) {
		mSetting = setting;
	}

	private EAccountSetting mSetting;

	public EAccountSetting getSetting() {
		return mSetting;
	}

	public static ENatTravStrategyElem valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}

		ENatTravStrategyElem[] vals = ENatTravStrategyElem.values();
		for (ENatTravStrategyElem v : vals) {
			if (v.name().equalsIgnoreCase(val)) {
				return v;
			}
		}

		throw new IllegalArgumentException();
	}

	public static EAccountSetting[] getAllSettings() {
		// The array has one slot per constant, filled in declaration order, so index i holds the
		// setting of values()[i].
		EAccountSetting[] useAccSettings = new EAccountSetting[ENatTravStrategyElem
				.values().length];
		int index = 0;
		for (ENatTravStrategyElem elem : ENatTravStrategyElem.values()) {
			useAccSettings[index] = elem.getSetting();
			index++;
		}
		return useAccSettings;
	}

	public static Set<EAccountSetting> getAllSettingsSet() {
		EAccountSetting[] useAccSettings = getAllSettings();
		Set<EAccountSetting> settings = EnumSet
				.noneOf(EAccountSetting.class);

		// Copying into an EnumSet would drop any duplicates, but each constant here names a
		// different setting.
		Collections.addAll(settings, useAccSettings);

		return settings;
	}
	
	/**
	 * The map always holds one entry per constant, keyed in declaration order, with the value
	 * getBool returns for that constant's account setting.
	 */
	public static Map<ENatTravStrategyElem, Boolean> getValuesMap(ISettings<EAccountSetting> settings) {
		Map<ENatTravStrategyElem, Boolean> map = new EnumMap<ENatTravStrategyElem, Boolean>(ENatTravStrategyElem.class);
		for (ENatTravStrategyElem elem : ENatTravStrategyElem.values()) {
			map.put(elem, settings.getBool(elem.getSetting()));
		}
		return map;
	}
}
