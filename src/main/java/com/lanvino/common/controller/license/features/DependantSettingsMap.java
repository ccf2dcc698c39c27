/*
 * Holds a fixed mapping from licensed features to the settings that depend on them, and a reverse
 * index from each setting to the features it needs; both are filled once when the class loads.
 */
package com.lanvino.common.controller.license.features;

import com.lanvino.common.controller.settings.ESetting;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class DependantSettingsMap {
	private static Map<EFeature, Set<ESetting>> mFeaturesMap = new EnumMap<EFeature, Set<ESetting>>(EFeature.class);
	private static Map<ESetting, Set<EFeature>> mDependantSettingsMap = new EnumMap<ESetting, Set<EFeature>>(ESetting.class);

	static {
		mFeaturesMap.put(EFeature.G729, EnumSet.of(ESetting.G729Cell, ESetting.G729Wifi)); 
		mFeaturesMap.put(EFeature.AMRWB, EnumSet.of(ESetting.AMRWBCell, ESetting.AMRWBWifi));
		
		// Inverts the feature map, so a setting listed under several features would map to all of
		// them, such as {G729, AMRWB}.
		for(Map.Entry<EFeature, Set<ESetting>> entry : mFeaturesMap.entrySet() ){
			for (ESetting setting : entry.getValue()){
				Set<EFeature> featuresForSetting = mDependantSettingsMap.get(setting);
				if(featuresForSetting == null){
					mDependantSettingsMap.put(setting, EnumSet.of(entry.getKey()));
				}else{
					featuresForSetting.add(entry.getKey());
				}
			}
		}
	}
	
	/**
	 * Returns null for a feature with no dependant settings, such as IMPS or Video.
	 */
	public static Set<ESetting> getSettings(EFeature feature){
		return mFeaturesMap.get(feature);
	}
	
	public static Set<EFeature> getFeatures(ESetting setting){
		return mDependantSettingsMap.get(setting);
	}
	
	public static Set<ESetting> getAllSettings(){
		return mDependantSettingsMap.keySet();
	}

}
