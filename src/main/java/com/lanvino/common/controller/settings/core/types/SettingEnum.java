/*
 * Holds one enum-constant setting value, or null, and moves it between Java values and JSON text.
 * assign accepts a constant of the setting's enum class, a constant name matched
 * case-insensitively, or an ordinal. convert hands the value back as the constant, its name or its
 * ordinal. The array of constants is looked up once per SettingType and kept in that type's data
 * slot, so later instances of the same type reuse it. Both serialize forms write the constant
 * name, and both deserialize forms read it back with the same case-insensitive match.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Implements enum settings. Assignable to: <br>
 * - enum constants for the generic type of this setting<br>
 * - integer<br>
 * - string - the name of enum constant <br>
 * Assigning values out of range or invalid strings will throw exception.<br>
 * Convertible to: <br>
 * - enum constants, integer (the ordinal) and string (the enum constant name)<br>
 * Serialization and deserialization of this setting is done via enum constant name string! 
 */
public class SettingEnum extends AbstractSettingValue {
    
    private static final String TAG = "SettingEnum";
    
    private Enum<?> mValue = null;
    
    /**
     * Field initializers run after super(type) returns, so this reads mType as the superclass
     * constructor left it; the first Java type parameter of the setting type is taken as the enum
     * class.
     */
    private Class mEnumClass = mType.getJavaTypeParameters()[0];
    private Enum<?>[] mEnumConsts;
    
    public SettingEnum(SettingType type) {
        super(type);
        
        // The first instance built for a SettingType fetches the constants and stores them in the
        // type's data. Later instances cast that data back, so it must hold an array of this enum
        // class's constants.
        if(type.getData() == null) {
            mEnumConsts = (Enum<?>[]) mEnumClass.getEnumConstants();
            type.setData(mEnumConsts);
        }
        else
            mEnumConsts = (Enum<?>[]) type.getData();
    }
    
    public Enum<?> getValue() {
        return mValue;
    }
    
    /**
     * Returns the current value of this setting. If the current value is null, returns the
     * <code>defaultValue</code>.
     */
    public Enum<?> getValue(Enum<?> defaultValue) {
        return mValue != null ? mValue : defaultValue;
    }
    
    public void setValue(Enum<?> value) {
        mValue = value;
    }
    
    @Override
    public void assign(Object value) throws IllegalArgumentException {
        if(value == null) {
            mValue = null;
        }
        else {
            // Only a constant declared by this setting's enum class is taken as-is; a value of
            // another enum class falls through to the error branch.
            if(value instanceof Enum && ((Enum<?>) value).getDeclaringClass().equals(mEnumClass))
                mValue = (Enum<?>) value;
            else if(value instanceof String) {
                // The name match ignores case, so "red", "Red" and "RED" all select a constant
                // named RED; the first match in declaration order wins.
                for(Enum<?> ev: mEnumConsts) {
                    if(ev.name().equalsIgnoreCase((String) value)) {
                        mValue = ev;
                        return;
                    }
                }
                
                String errStr = "Can not assign string \"" + value.toString() + 
                                "\" to the " + mType.getTypeId() + ".";
                SettingsLog.e(TAG, errStr);
                throw new IllegalArgumentException(errStr);
            }
            else if (value instanceof Integer) {
                int iValue = (Integer) value;
                // Integers are taken as ordinals and bounds-checked. For an enum of three
                // constants, 0 to 2 are accepted and 2 selects the third constant, while -1 or 3
                // throw IllegalArgumentException.
                Enum<?>[] enumConsts = (Enum<?>[]) mEnumClass.getEnumConstants();
                if(iValue < 0 || iValue >= enumConsts.length) {
                    String errStr = "Can not assign integer \"" + value.toString() + 
                            "\" to the " + mType.getTypeId() + ".";
                    SettingsLog.e(TAG, errStr);
                    throw new IllegalArgumentException(errStr);
                }
                mValue = enumConsts[iValue];
            }
            else {
                String errStr = "Can not assign " + value.getClass().getName() + " to the " + 
                        this.getClass().getName() + ".";
                SettingsLog.e(TAG, errStr);
                throw new IllegalArgumentException(errStr);
            }
        }
    }
    
    
    @Override
    public Object convert(Object obj, Type... javaTypeParameters) {
        if(mValue == null)
            return null;
        
        // With no target object and no type parameters the constant itself is returned; otherwise
        // the first type parameter picks the form.
        if(obj == null && (javaTypeParameters == null || javaTypeParameters.length == 0))
            return mValue;
        
        Class targetClass = (Class) javaTypeParameters[0];
        if(targetClass.equals(mEnumClass)) {
            return mValue;
        }
        else if(targetClass.equals(String.class)) {
            return mValue.name();
        }
        else if(targetClass.equals(Integer.class)) {
            // The ordinal is the same index that assign accepts as an integer, so a round trip
            // through Integer gives back the same constant.
            return mValue.ordinal();
        }
        else {
            String errStr = "Can not convert " + this.getClass().getName() + " to " + targetClass.getName() + ".";
            SettingsLog.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }
    }
    
    @Override
    public String serialize() {
        if(mValue == null)
            return "null";
        
        // The name is wrapped in double quotes, which is the form deserialize(String) requires.
        return "\"" + mValue.name() + "\"";
    }
    
    @Override
    public void serialize(JsonWriter writer) {
        try {
            if(mValue == null) {
                writer.nullValue();
            }
            else {
                writer.value(mValue.name());
            }
        } 
        catch (IOException e) {
            SettingsLog.e(TAG, "serialize - IOException: " + e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void deserialize(String serialized) {
        if(serialized == null) {
            String errStr = "deserialize(String value) - Value can not be null.";
            SettingsLog.e(TAG, errStr);
            throw new IllegalArgumentException("Value can not be null");
        }
        
        // Only the bare word null clears the value. Any other text must begin and end with a
        // double quote, and the quotes are stripped before the name lookup, so RED without quotes
        // is rejected.
        if(serialized.equals("null")) 
            mValue = null;
        else if(serialized.startsWith("\"") && serialized.endsWith("\"")) {
            mValue = deserializeInternal(serialized.substring(1, serialized.length()-1));
        }
        else {
            String errStr = "deserialize(String value) - Invalid string format: " + serialized;
            SettingsLog.e(TAG, errStr);
            throw new IllegalArgumentException("Invalid string format: " + serialized);
        }
    }
    
    /**
     * Searches the cached constants with the same case-insensitive match as assign, and throws
     * IllegalArgumentException when no name matches.
     */
    private Enum<?> deserializeInternal(String str) {
        String errStr;
        for(Enum<?> ev: mEnumConsts) {
            if(ev.name().equalsIgnoreCase(str)) {
                return ev;
            }
        }
        
        errStr = "Can not deserialize string \"" + str + 
                "\" to the " + mType.getTypeId() + ".";
        SettingsLog.e(TAG, errStr);
        throw new IllegalArgumentException(errStr);
    }
    
    @Override
    public void deserialize(JsonReader reader) {
        String enumConst;
        try 
        {
            // A JSON null is consumed with nextNull so the reader moves past it; any other token
            // is read as a string and matched against the constant names, ignoring case.
            if (reader.peek() == JsonToken.NULL) 
            {
                mValue = null;
                reader.nextNull();
            }
            else 
            {
                enumConst = reader.nextString();
                
                String errStr;
                for(Enum<?> ev: mEnumConsts) {
                    if(ev.name().equalsIgnoreCase(enumConst)) {
                        mValue = ev;
                        return;
                    }
                }
                
                errStr = "Can not deserialize string \"" + enumConst + 
                        "\" to the " + mType.getTypeId() + ".";
                SettingsLog.e(TAG, errStr);
                throw new IllegalArgumentException(errStr);
            }
        }
        catch (IOException e) 
        {
            SettingsLog.e(TAG, "deserialize - IOException: "+e);
            throw new RuntimeException(e);
        }
    }
    
    
    @Override
    public AbstractSettingValue clone() {
        AbstractSettingValue cloned;
        // The copy is built on the same SettingType, so it reuses the cached constants. It shares
        // the constant itself, which needs no copying because enum constants are singletons.
        cloned = new SettingEnum(mType);
        ((SettingEnum)cloned).mValue = mValue;
        return cloned;
    }
    
    @Override
    public boolean equals(AbstractSettingValue setting) {
        if(!(setting instanceof SettingEnum))
            return false;
        
        SettingEnum s = (SettingEnum)setting;
        // Values of different setting types are never equal; within one type, comparing constants
        // by identity is enough because each enum constant exists only once.
        if(mType.equals(s.getType())) {
            return (mValue == null) ? (s.mValue == null) : mValue == s.mValue;
        }
        return false;
    }
    
    @Override
    public String toString() {
        return (mValue != null) ? mValue.toString(): "";
    }
    
    public boolean isNull()
    {
       return  mValue == null;
    }
    
}
