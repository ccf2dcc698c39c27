/*
 * Read side of a settings store keyed by S, with one typed getter per value kind. Overloads taking
 * a java.lang.reflect.Type let callers name element, key or value types that generic erasure hides
 * at run time; AccountTemplatesProvider reads its template list this way by passing
 * AccountTemplate.class.
 */
package com.lanvino.common.controller.settings;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface ISettingsReader<S> {
    
    float                    getFloat( S key );
    int                      getInt( S key );
    long                     getLong( S key );
    Variant                  getVar( S key );
    /**
     * This overload and the other default-taking ones accept a default argument in place of a
     * Type.
     */
    Variant                  getVar( S key, Variant defaultValue );
    boolean                  getBool( S key );
    AbstractSettingValue     getSettingValue( S key );
    String                   getStr( S key );
    <T extends Enum<?>> T    getEnum( S key, Type type );
    <T> List<T>              getList( S key, Type type );
    <T> List<T>              getList( S key, List<T> defaultValue );
    <T> T[]                  getArray( S key, Type type );
    <T> T[]                  getArray( S key, T[] defaultValue );
    <K,V> Map<K,V>           getMap( S key, Type keyType, Type valueType );
    <K,V> Map<K,V>           getMap( S key, Map<K,V> defaultValue );
    <T> T                    getObject( S key, Class<T> klass );
}
