/*
 * Funnels every typed `set` overload into the single abstract `set(S, Object)`. A subclass
 * therefore implements storage once, plus `set(S, AbstractSettingValue)`, which stays separate.
 */
package com.lanvino.common.controller.settings.core.utils;

import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;

import java.util.List;
import java.util.Map;

public abstract class AbstractSettings<S> extends AbstractSettingsReader<S> implements ISettings<S> {

    /**
     * Receives every typed value below as an Object; the subclass decides how to store or convert
     * it.
     */
    public abstract void set(S setting, Object value);

    @Override
    public void set(S setting, String value) {
        set(setting, (Object) value);
    }

    @Override
    public void set(S setting, Boolean value) {
        set(setting, (Object) value);
    }

    @Override
    public void set(S setting, int value) {
        set(setting, (Object) value);
    }

    @Override
    public void set(S setting, long value) {
        set(setting, (Object) value);
    }

    @Override
    public void set(S setting, float value) {
        set(setting, (Object) value);
    }

    @Override
    public void set(S setting, Variant value) {
        set(setting, (Object) value);
    }

    @Override
    public <T extends Enum<?>> void set(S setting, T value) {
        set(setting, (Object) value);
    }

    @Override
    public <T> void set(S setting, T[] value) {
        set(setting, (Object) value);
    }

    @Override
    public <T> void set(S setting, List<T> value) {
        set(setting, (Object) value);
    }

    @Override
    public <K, V> void set(S setting, Map<K, V> value) {
        set(setting, (Object) value);
    }

    /**
     * Already-typed setting values bypass the Object path and need their own implementation.
     */
    @Override
    public abstract void set(S setting, AbstractSettingValue value);
}
