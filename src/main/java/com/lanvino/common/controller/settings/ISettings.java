/*
 * Write side of a settings store keyed by S, adding one set overload per value kind to the
 * reader's getters: numbers, booleans, strings, Variant, AbstractSettingValue, enums, lists, maps
 * and arrays. AccountTemplatesProvider uses it to store its templates as one list under
 * ESetting.AccountTemplates.
 */
package com.lanvino.common.controller.settings;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;

import java.util.List;
import java.util.Map;

public interface ISettings<S> extends ISettingsReader<S> {	
    
    void                 set( S key, float value );
    void                 set( S key, int value );
    void                 set( S key, long value );
    void                 set( S key, Variant value );
    void                 set( S key, AbstractSettingValue value );
    /**
     * Takes a boxed Boolean, while getBool on the reader returns a primitive.
     */
    void                 set( S key, Boolean value );
    <T extends Enum<?>> void set( S key, T value );
    void                 set( S key, String value );
    <T> void             set( S key, List<T> value );
    <K,V> void           set( S key, Map<K,V> value );
    <T> void             set( S key, T[] value );
}
