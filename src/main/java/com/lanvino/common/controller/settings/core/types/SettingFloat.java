/*
 * Holds one double setting value, stored boxed so that null can mean unset. assign widens integer
 * and float inputs to double and parses strings. convert narrows the value to the requested
 * numeric type or a string. The serialize and deserialize pairs move the value through plain text
 * or Gson's JSON stream.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Implements float settings. Assignable to:<br>
 * - double, float, long, integer and string <br>
 * Assigning not parsable strings will throw exception.<br>
 * Can be converted to the following types:<br>
 * - double, float, long and integer <br>
 * - string - conversion is done via toString() method!<br> 
 */
public class SettingFloat extends AbstractSettingValue {
    
    private static final String TAG = "SettingFloat";
    
    private Double mValue;
    
    public SettingFloat(SettingType type) {
        super(type);
    }
    
    public Double getValue() {
        return mValue;
    }
    
    /**
     * Returns the current value of this setting. If the current value is null, returns the
     * <code>defaultValue</code>.
     */
    public double getValue(double defaultValue) {
        return mValue != null ? mValue : defaultValue;
    }
    
    public void setValue(Double value) {
        mValue = value;
    }
    
    @Override
    public void assign(Object value) throws IllegalArgumentException {
        // Integer and Long inputs are widened to double. Strings go through Double.parseDouble,
        // whose NumberFormatException is a subclass of IllegalArgumentException, so callers that
        // catch the declared exception also catch text such as "abc".
        if(value instanceof Double)
            mValue = (Double) value;
        else if(value instanceof Float)
            mValue = ((Float) value).doubleValue();
        else if(value instanceof Long)
            mValue = ((Long) value).doubleValue();
        else if(value instanceof Integer)
            mValue = ((Integer) value).doubleValue();
        else if(value instanceof String)
            mValue = Double.parseDouble((String) value);
        else {
            String errStr = "Can not assign " + value.getClass().getName() + " to the " + this.getClass().getName() + ".";
            SettingsLog.e(TAG, errStr);
            throw new IllegalArgumentException(errStr);
        }
    }
    
    @Override
    public Object convert(Object obj, Type... javaTypeParameters) {
        if(mValue == null)
            return null;
        
        if(obj == null && (javaTypeParameters == null || javaTypeParameters.length == 0))
            return mValue;
        
        // The first type parameter names the target. Long and Integer conversions truncate toward
        // zero, so 2.9 gives 2 and -2.9 gives -2, while String uses Double.toString.
        Class<?> rClass = (Class<?>) javaTypeParameters[0];
        if(rClass.equals(Double.class))
            return mValue;
        else if(rClass.equals(Float.class))
            return mValue.floatValue();
        else if(rClass.equals(Long.class))
            return mValue.longValue();
        else if(rClass.equals(Integer.class))
            return mValue.intValue();
        else if(rClass.equals(String.class))
            return mValue.toString();
        else {
            String errStr = "Can not convert " + this.getClass().getName() + " to " + rClass.getName() + ".";
            SettingsLog.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }
    }
    
    @Override
    public String serialize() {
        // The text form is Double.toString, such as 1.5 or 1.0E10, which deserialize(String)
        // parses back. A null value is written as the literal null.
        return (mValue != null) ? mValue.toString() : "null";
    }
    
    @Override
    public void serialize(JsonWriter writer) {
        try {
            // JsonWriter.value(Number) writes a JSON null when mValue is null, so no separate null
            // branch is needed.
            writer.value(mValue);
        } 
        catch (IOException e) {
            SettingsLog.e(TAG, "serialize - IOException: " + e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void deserialize(String value) {
        if(value == null) {
            String errStr = "deserialize(String value) - Value can not be null.";
            SettingsLog.e(TAG, errStr);
            throw new IllegalArgumentException("Value can not be null");
        }
        
        // The literal null clears the value. Anything else must parse as a double, and a parse
        // failure is rethrown as IllegalArgumentException carrying the offending text.
        if(value.equals("null")) 
            mValue = null;
        else {
            try {
                mValue = Double.parseDouble(value);
            }
            catch (NumberFormatException e) {
                String errStr = "deserialize(String value) - Invalid float format: " + value;
                SettingsLog.e(TAG, errStr);
                throw new IllegalArgumentException("Invalid float format: " + value);
            }
        }
    }
    
    @Override
    public void deserialize(JsonReader reader) {
        try {
            // A JSON null is consumed with nextNull so the reader advances past it before the
            // value is cleared.
            if (reader.peek() == JsonToken.NULL) {
                mValue = null;
                reader.nextNull();
            }
            else
                mValue = reader.nextDouble();
        }
        catch (IOException e) {
            SettingsLog.e(TAG, "deserialize - IOException: " + e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public AbstractSettingValue clone() {
        SettingFloat cloned;
        // The copy shares the boxed Double, which is immutable, so the two settings stay
        // independent.
        cloned = new SettingFloat(mType);
        cloned.setValue(mValue);
        return cloned;
    }
    
    @Override
    public boolean equals(AbstractSettingValue setting) {
        if(!(setting instanceof SettingFloat))
            return false;
        
        SettingFloat s = (SettingFloat)setting;
        // Only the values are compared, not the setting types. Double.equals treats two NaN values
        // as equal and treats 0.0 and -0.0 as different.
        return (mValue == null) ? (s.mValue == null) : mValue.equals(s.mValue);
    }
    
    @Override
    public String toString() {
        return (mValue != null) ? mValue.toString(): "";
    }
    
}
