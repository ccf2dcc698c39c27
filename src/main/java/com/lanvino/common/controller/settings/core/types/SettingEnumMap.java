/*
 * Holds a map from the constants of one enum class to nested setting values, or a null map. assign
 * and deserialize rebuild the map from scratch, creating one nested setting per entry from the
 * value type and handing it that entry's value. convert, serialize, clone and equals walk the
 * entries and delegate to the nested settings. A name-to-constant lookup table is built once per
 * SettingType and kept in the type's data, so every instance of that type shares it. Keys go to
 * JSON by constant name.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements a map keyed by enum constants of the same enum type. Convertible to/from:<br>
 * - {@link EnumMap}<br>
 * - {@link HashMap}<br>
 * - {@link Map} - the actual type used is {@link EnumMap}<br>
 * Assigning or converting to any other types is considered illegal and causes exception/s to be
 * thrown.<br>
 * Serialization and deserialization of this setting is done via enum name strings! 
 */
public class SettingEnumMap extends AbstractSettingValue {
    
    private static final String TAG = "SettingEnumMap";
    
    private Map<Enum<?>, AbstractSettingValue> mMap;
    
    private Class<? extends Enum<?>> mKeyType;
    private SettingType mValueType;
    private Map<String, Enum<?>> mEnumConstants;
    
    public SettingEnumMap(SettingType type) {
        super(type);
        
        // The first Java type parameter is the key enum class; the first setting type parameter
        // describes every value in the map.
        mKeyType = (Class<? extends Enum<?>>) mType.getJavaTypeParameters()[0];
        mValueType = mType.getSettingTypeParameters()[0];
        
        // The lookup is keyed by exact constant name, so string keys must also match case, unlike
        // the case-insensitive match in SettingEnum.
        if(type.getData() == null) {
            Enum<?>[] eConsts = mKeyType.getEnumConstants();
            mEnumConstants = new HashMap<String, Enum<?>>();
            for(Enum<?> v : eConsts) {
                mEnumConstants.put(v.name(), v);
            }
            type.setData(mEnumConstants);
        }
        else
            mEnumConstants = (Map<String, Enum<?>>) type.getData();
    }
    
    public Class<? extends Enum<?>> getKeyType() {
        return mKeyType;
    }
    
    public SettingType getValueType() {
        return mValueType;
    }
    
    public Map<String, Enum<?>> getEnumConstants() {
        return mEnumConstants;
    }
    
    public Map<Enum<?>, AbstractSettingValue> getMap() {
        return mMap;
    }
    
    @Override
    public void assign(Object obj) {
        AbstractSettingValue setting;
        
        if(obj == null) {
            mMap = null;
            return;
        }
        
        if(obj instanceof Map) {
            // An EnumMap keeps entries in ordinal order, so serialize and convert visit keys in
            // declaration order whatever order the input map had. An empty input yields an empty
            // map, not null.
            mMap = new EnumMap(mKeyType);
            Map<?, ?> map = (Map<?, ?>) obj;
            
            if(map.isEmpty())
                return;
            
            
            // Only the first entry's key is inspected. If it is an instance of the key enum class,
            // every key is cast to a constant; otherwise every key is looked up by its toString.
            Entry<?, ?> entry = map.entrySet().iterator().next();
            
            if(mKeyType.isAssignableFrom(entry.getKey().getClass())) {
                for(Entry<?, ?> e: map.entrySet()) {
                    // Each value gets a fresh nested setting from the value type, whose own assign
                    // does the conversion and raises its own errors.
                    setting = mValueType.getInstance(); 
                    setting.assign(e.getValue());
                    mMap.put((Enum<?>) e.getKey(), setting);
                }
            }
            else {
                Enum<?> key;
                for(Entry<?, ?> e: map.entrySet()) {
                    // A String key "RED" maps to the constant RED, but "red" or an unknown name
                    // throws. Entries added before that key stay in mMap.
                    key = mEnumConstants.get(e.getKey().toString());
                    if(key == null) {
                        String errStr = "assign - Invalid "+ mKeyType.getName() +" value: " + e.getKey().toString();
                        SettingsLog.e(TAG, errStr);
                        errStr = "Can not assign string \"" + obj.toString() + 
                                "\" to the " + mType.getTypeId() + ".";
                        SettingsLog.e(TAG, errStr);
                        throw new IllegalArgumentException(errStr);
                    }
                    
                    setting = mValueType.getInstance(); 
                    setting.assign(e.getValue());
                    mMap.put(key, setting);
                }
            }
        }
        else {
            String errStr = "Can not assign " + obj.getClass().getName() + " to the " + 
                    this.getClass().getName() + ".";
            SettingsLog.e(TAG, errStr);
            throw new IllegalArgumentException(errStr);
        }
    }
    
    @Override
    public Object convert(Object result, Type... javaTypeParameters) {
        if(mMap == null) {
            return null;
        }
        
        // Without a target or type parameters, the result is a new EnumMap whose values are the
        // nested settings' default conversions.
        if(result == null && (javaTypeParameters == null || javaTypeParameters.length == 0)) {
            result = new EnumMap(mKeyType);
            for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet())
                ((Map<Enum<?>, Object>)result).put(entry.getKey(), entry.getValue().convert(null));
            return result;
        }
        
        if(result != null) {
            // An existing target map is cleared and refilled, with each value converted using the
            // parameters that follow the map and key classes.
            Type[] valueTypes = valueTypeParameters(javaTypeParameters);
            if(result instanceof EnumMap<?, ?>) {
                ((EnumMap<?, ?>)result).clear();
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet()) 
                    ((Map<Enum<?>, Object>)result).put(entry.getKey(), entry.getValue().convert(null, valueTypes));
                return result;
            }
            else if(result instanceof HashMap<?, ?>) {
                ((HashMap<?, ?>)result).clear();
                // A HashMap target receives each constant's toString, such as "RED", as its key
                // instead of the constant. This branch must stay ahead of the general Map case,
                // which would also match it.
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet()) 
                    ((HashMap<String, Object>)result).put(entry.getKey().toString(), entry.getValue().convert(null, valueTypes));
                return result;
            }
            else if(result instanceof Map<?, ?>) {
                ((Map<?, ?>)result).clear();
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet()) 
                    ((Map<Enum<?>, Object>)result).put(entry.getKey(), entry.getValue().convert(null, valueTypes));
                return result;
            }
        }
        
        // Reached when no target map was given or the target is not a Map. The first type
        // parameter must be Map or a subtype, and a new EnumMap is returned whatever that subtype
        // is.
        Class<?> rClass = (Class<?>) javaTypeParameters[0];
        if(Map.class.isAssignableFrom(rClass)) {
            result = new EnumMap(mKeyType);
            // Parameters are laid out as map class, key class, then the value's own parameters.
            // For (Map.class, Color.class, Integer.class), each value is converted with just
            // Integer.class.
            if(javaTypeParameters.length > 2) {
                Type[] types = new Type[javaTypeParameters.length - 2];
                System.arraycopy(javaTypeParameters, 2, types, 0, javaTypeParameters.length - 2);
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet())
                    ((Map<Enum<?>, Object>)result).put(entry.getKey(), entry.getValue().convert(null, types));
            }
            else
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet())
                    ((Map<Enum<?>, Object>)result).put(entry.getKey(), entry.getValue().convert(null));
        }
        else {
            String errStr = "Can not convert " + this.getClass().getName() + " to " + rClass.getName() + ".";
            SettingsLog.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }
        
        return result;
    }
    
    /**
     * Drops the map and key classes from the front of the parameters. With fewer than three
     * parameters, or none, it returns an empty array, so the values convert to their default form.
     */
    private static Type[] valueTypeParameters(Type[] javaTypeParameters) {
        if(javaTypeParameters == null || javaTypeParameters.length <= 2)
            return new Type[0];
        Type[] types = new Type[javaTypeParameters.length - 2];
        System.arraycopy(javaTypeParameters, 2, types, 0, javaTypeParameters.length - 2);
        return types;
    }
    
    @Override
    public void serialize(JsonWriter writer) {
        try {
            if(mMap == null) {
                writer.nullValue();
            }
            else {
                writer.beginObject();
                for(Entry<Enum<?>, AbstractSettingValue> entry: mMap.entrySet()) {
                    // Each key is written by name, and its nested setting writes its own JSON
                    // value right after, giving an object such as {"RED": 1}.
                    writer.name(entry.getKey().name());
                    entry.getValue().serialize(writer);
                }
                writer.endObject();
            }
        } 
        catch (IOException e) {
            SettingsLog.e(TAG, "serialize - IOException: "+e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void deserialize(JsonReader reader) {
        Enum<?> key;
        AbstractSettingValue setting;
        try {
            if (reader.peek() == JsonToken.NULL) {
                mMap = null;
                reader.nextNull();
            }
            else {
                // Every read starts from a new empty map, so any earlier entries are dropped.
                mMap = new EnumMap(mKeyType);
                
                reader.beginObject();
                while (reader.hasNext()) {
                    // Unknown names are skipped along with their whole value, unlike assign, which
                    // throws on an unknown key. This lets the JSON carry names the enum does not
                    // declare.
                    key = mEnumConstants.get(reader.nextName());
                    if(key != null) {
                        setting = mValueType.getInstance();
                        setting.deserialize(reader);
                        mMap.put(key, setting);
                    }
                    else
                        reader.skipValue();
                }
                reader.endObject();
            }
        }
        catch (IOException e) {
            SettingsLog.e(TAG, "deserialize - IOException: "+e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public AbstractSettingValue clone() {
        SettingEnumMap cloned = new SettingEnumMap(mType);
        if(mMap == null)
            cloned.mMap = null;
        else {
            // Values are cloned one by one, so the copy's nested settings are independent. Keys
            // are shared because enum constants are singletons.
            cloned.mMap = new EnumMap(mKeyType);
            for(Entry<Enum<?>, AbstractSettingValue> c: mMap.entrySet()) 
                cloned.mMap.put(c.getKey(), c.getValue().clone());
        }
        return cloned;
    }
    
    @Override
    public boolean equals(AbstractSettingValue setting) {
        if(!(setting instanceof SettingEnumMap))
            return false;
        
        SettingEnumMap s = (SettingEnumMap)setting;
        if(!mType.equals(s.getType()))
            return false;
        
        // Two null maps are equal, and a null map never equals a non-null one. Otherwise the sizes
        // must match, and each key's nested setting must compare equal through its own equals.
        if(mMap == null || s.mMap == null)
            return mMap == s.mMap;
        else if(mMap.size() != s.mMap.size())
            return false;
        
        AbstractSettingValue oValue;
        for(Entry<?, ?> entry: mMap.entrySet()) {
            oValue = s.mMap.get(entry.getKey());
            if(((oValue == null) && (entry.getValue() != null)) || 
               ((oValue != null) && !(oValue).equals((AbstractSettingValue)entry.getValue())))
                return false;
        }
        
        return true;
    }
    
}
