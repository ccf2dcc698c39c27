/*
 * Holds a map from GUI elements to their visibility as a setting value, with null as a valid state
 * distinct from an empty map. assign fills it from a caller's Map, convert hands out EnumMap
 * copies or refills a caller's map, and the JsonWriter/JsonReader pair stores it as a JSON object
 * of enum names. clone and equals copy and compare the map by content.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SettingVisibilitiesMap extends AbstractSettingValue {

	private static final String TAG = "SettingVisibilitiesMap";
	
	/// saved elements
	private EnumMap<EGuiElement, EGuiVisibility> mVisibilitiesMap = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);

	/**
	 * <p>
	 * Constructor for the setting.
	 * </p>
	 * @param type - type of the setting. 
	 */
	public SettingVisibilitiesMap(SettingType type) {
		super(type);
	}

	/**
	 * Returns the setting collection map.
	 * @return the value.
	 */
	public Map<EGuiElement, EGuiVisibility> getVisibilitiesMap() {
		// Returns the live field rather than a copy, so caller edits change the setting; it is
		// null after assign(null) or after reading a JSON null.
		return mVisibilitiesMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void assign(Object map) {
		// A null argument makes the setting null, not an empty map.
		if(map == null) {
			mVisibilitiesMap = null;
			return;
		}
		if(map instanceof Map) {
			// The old map is replaced before any checks, so an empty input ends as an empty,
			// non-null map.
			mVisibilitiesMap = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
			Map<Object, Object> tmp = (Map<Object, Object>)map;
			if(tmp.isEmpty())
				return;
			// Only the first entry's key and value types are checked before every entry is cast
			// and copied.
			Entry<Object, Object> entry = tmp.entrySet().iterator().next();
			if(entry.getKey() instanceof EGuiElement && entry.getValue() instanceof EGuiVisibility) {
				for (Entry<Object, Object> e : tmp.entrySet()) {
					mVisibilitiesMap.put((EGuiElement)e.getKey(), (EGuiVisibility)e.getValue());
				}
				return;
			}
		}
		
		// Reached for non-Map input, or for a map whose first entry has other types; in that case
		// the field already holds the new empty map from above.
		String errMsg = "Can not assign " + 
						map.getClass().getName() + 
						" to the " + 
						getClass().getName() + 
						".";
		SettingsLog.e(TAG, errMsg);
		throw new IllegalArgumentException(errMsg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object a, Type... c) {
		
		if(mVisibilitiesMap == null)
			return null;
		
		// 1) for settings array NULL-array of compatible object type has to be passed.
		// 2) for settings instances NOT-NULL instance of compatible object type has to be passed, type has to be NULL.
		// 3) for values NULL of compatible object type has to be passed.
		// therefore signature convert(NULL) or signature convert(Type) indicate that user wants to get converted value container.
		// otherwise user wants just to convert value to specified type and to have converted value as return value.
		
		// case 1 - in array
		if(a == null && (c == null || c.length == 0)) 
			return new EnumMap<EGuiElement, EGuiVisibility>(mVisibilitiesMap);
		
		// case 2 - for instance
		if(a != null && (a instanceof Map<?, ?>)) {
			Map<EGuiElement, EGuiVisibility> map = ((Map<EGuiElement, EGuiVisibility>)a);
			// Clearing first leaves the caller's map holding exactly this setting's entries.
			map.clear();
			for (Iterator<?> iterator = mVisibilitiesMap.entrySet().iterator(); iterator.hasNext();) {
				Entry<?, ?> e = (Entry<?, ?>) iterator.next();
				map.put((EGuiElement)e.getKey(), (EGuiVisibility)e.getValue());
			}
			return a;
		}
		
		// case 3 - for value
		Class<?> type = (Class<?>)c[0];
		// Any Map type, such as Map.class or HashMap.class, gets a new EnumMap copy rather than an
		// instance of the requested class.
		if(Map.class.isAssignableFrom(type)) {
			return new EnumMap<EGuiElement, EGuiVisibility>(mVisibilitiesMap);
		}
		
		String errMsg = "Can not convert " + 
						getClass().getName() +
						" to " +
						type.getName() +
						".";
		SettingsLog.e(TAG, errMsg);
		throw new RuntimeException(errMsg);
		
	}
	
	@Override
	public void serialize(JsonWriter writer) 
	{
		try	{
	        if(mVisibilitiesMap == null)
	        	writer.nullValue();
	        else {
	        	// Each entry becomes a name/value pair of enum names, e.g. {"<element
	        	// name>":"<visibility name>"}, which deserialize maps back through the getValue
	        	// lookups.
	        	writer.beginObject();
	        	for (Entry<EGuiElement, EGuiVisibility> e : mVisibilitiesMap.entrySet()) {
	        		writer.name(e.getKey().name());
	        		writer.value(e.getValue().name());
	        	}
	        	writer.endObject();
	        }
		}
		catch (IOException e) {
			SettingsLog.e(TAG, "serialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}
		
	@Override
	public void deserialize(JsonReader reader) 
	{
		deserialize(reader, false);
	}
	
	/**
	 * With mergeWithCurrent true, parsed entries are put into the existing map, overriding keys
	 * found in the JSON and keeping all others, and a JSON null leaves the map as it was.
	 */
	public void deserialize(JsonReader reader, boolean mergeWithCurrent) 
	{
	    try 
	    {
			if(reader.peek()==JsonToken.NULL) {
				if(!mergeWithCurrent)
					mVisibilitiesMap = null;
		        reader.nextNull();
			} else {
				if(!mergeWithCurrent)
					mVisibilitiesMap = new EnumMap<EGuiElement, EGuiVisibility>(EGuiElement.class);
	    	    reader.beginObject();
	    	    while (reader.hasNext()) {
	    	        // Unknown element names are logged and their value skipped, so the reader
	    	        // stays positioned at the next name.
	    	        EGuiElement element = EGuiElement.getValue(reader.nextName());
	    	        if (element == null) {
	    	        	SettingsLog.w(TAG, "deserialize - invalid gui element at: " + reader.toString());
	    	        	reader.skipValue();
	    	        	continue;
	    	        }
	    	        EGuiVisibility value;
    	        	// nextString has already consumed the value when getValue throws, so
    	        	// continuing keeps the reader in step with the object.
    	        	try {
		    	        String voStr = reader.nextString();
	    	        	value = EGuiVisibility.getValue(voStr);
    	        	} catch (IllegalArgumentException ex) {
    	        		SettingsLog.e(TAG, "deserialize - invalid visibility at: " + reader.toString());
	    	        	continue;
    	        	}
	    	        mVisibilitiesMap.put(element, value);
	    	    }
	    	    reader.endObject();
			}
		} 
	    catch (IOException e) {
			SettingsLog.e(TAG, "deserialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public AbstractSettingValue clone()
	{
		SettingVisibilitiesMap copy = new SettingVisibilitiesMap(mType);
		// The copy gets its own EnumMap, so later edits to either map do not reach the other; the
		// enum values themselves are shared.
		if(mVisibilitiesMap == null)
			copy.mVisibilitiesMap = null;
		else
			copy.mVisibilitiesMap = new EnumMap<EGuiElement, EGuiVisibility>(mVisibilitiesMap);
		return copy;
	}

	@Override
	public boolean equals(AbstractSettingValue other)
	{
		if(!(other instanceof SettingVisibilitiesMap))
			return false;
		
		SettingVisibilitiesMap otherSetting = (SettingVisibilitiesMap)other;
		// Settings of different SettingType are unequal even when their maps match.
		if(!mType.equals(otherSetting.getType()))
			return false;
		
		// Two null maps are equal; exactly one null map is not.
		if(mVisibilitiesMap == null || otherSetting.mVisibilitiesMap == null)
			return mVisibilitiesMap == otherSetting.mVisibilitiesMap;
		
		if(mVisibilitiesMap.size() != otherSetting.mVisibilitiesMap.size())
			return false;
		
		// With equal sizes, checking each key of this map against the other covers both
		// directions; values are enums, so identity comparison suffices.
		for (Map.Entry<EGuiElement, EGuiVisibility> e : mVisibilitiesMap.entrySet()) {
			EGuiVisibility otherVal = otherSetting.mVisibilitiesMap.get(e.getKey());
			if(otherVal == null && e.getValue() != null)
				return false;
			if(otherVal != null && otherVal != e.getValue())
				return false;
		}
		return true;
	}
}
