/*
 * Base reader in which every typed getter fetches the raw `AbstractSettingValue` through the
 * abstract `getSettingValue` and asks its `convert` for the wanted type. There are two forms:
 * type-based getters pass null as the default plus the target type or types. Default-based getters
 * pass only the default value to `convert`.
 */
package com.lanvino.common.controller.settings.core.utils;

import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public abstract class AbstractSettingsReader<S> implements ISettingsReader<S> {
    /**
     * Passes null as the default and the target types in order; the result is cast to T without a
     * check.
     */
    protected <T> T get(S setting, Type[] type) {
        return (T) getSettingValue(setting).convert(null, type);
    }
    
    @Override
    public String getStr(S setting) {
        return get(setting, new Type[] {String.class});
    }

    @Override
    public int getInt(S setting) {
        // The converted Integer is unboxed on return, so a null result throws
        // NullPointerException; getLong, getFloat and getBool behave the same way.
        return get(setting, new Type[] {Integer.class});
    }

    @Override
    public long getLong(S setting) {
        return get(setting, new Type[] {Long.class});
    }

    @Override
    public float getFloat(S setting) {
        return get(setting, new Type[] {Float.class});        
    }

    @Override
    public boolean getBool(S setting) {
        return get(setting, new Type[] {Boolean.class});
    }

    @Override
    public Variant getVar(S setting) {
        return get(setting, new Type[] {Variant.class});
    }

    @Override
    public Variant getVar(S setting, Variant defaultValue) {
        // Only the default value is passed here, with no target type array.
        return (Variant) getSettingValue(setting).convert(defaultValue);
    }

    @Override
    public <T extends Enum<?>> T getEnum(S setting, Type type) {
        return get(setting, new Type[] {type});
    }

    @Override
    public <T> T[] getArray(S setting, Type type) {
        // The element type is passed to convert directly rather than wrapped in a Type array.
        return (T[]) getSettingValue(setting).convert(null, type);
    }
    
    @Override
    public <T> T[] getArray(S setting, T[] defaultValue) {
        return (T[]) getSettingValue(setting).convert(defaultValue);
    }

    @Override
    public <T> List<T> getList(S setting, Type type) {
        // List.class goes first, followed by the element type.
        return (List<T>) getSettingValue(setting).convert(null, List.class, type); 
    }

    @Override
    public <T> List<T> getList(S setting, List<T> defaultValue) {
        return (List<T>) getSettingValue(setting).convert(defaultValue);
    }
    
    @Override
    public <K, V> Map<K, V> getMap(S setting, Type type, Type type1) {
        // Map.class goes first, followed by the key type and then the value type.
        return (Map<K, V>) getSettingValue(setting).convert(null, Map.class, type, type1);
    }

    @Override
    public <K, V> Map<K, V> getMap(S setting, Map<K, V> defaultValue) {
        return (Map<K, V>) getSettingValue(setting).convert(defaultValue);
    }

    @Override
    public <T> T getObject(S setting, Class<T> type) {
        return get(setting, new Type[] {type});
    }

    /**
     * The only abstract hook; each getter above depends on it to return the stored value for the
     * setting.
     */
    @Override
    public abstract AbstractSettingValue getSettingValue(S setting);
}
