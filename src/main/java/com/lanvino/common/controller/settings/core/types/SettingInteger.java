/*
 * Holds one int setting value, boxed so that null can mark it unset, and starts at 0 rather than
 * null. assign takes integers, Variant objects, enum constants by ordinal and strings. convert
 * gives the value back as an Integer, a Variant, an enum constant by ordinal or a string. Text
 * deserialization uses its own decimal parser, whose errors are rethrown as
 * IllegalArgumentException, and JSON goes through Gson's stream reader and writer.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Implements integer settings. Assignable to:<br>
 * - integer, {@link Variant}, enum constants and string - in the case of string invalid integer
 * string or numbers out of integer range will cause this method to throw exception.<br>
 * Can be converted to the following types:<br>
 * - integer, {@link Variant} and enum constants <br>
 * - string - conversion is done via toString() method.
 */
public class SettingInteger extends AbstractSettingValue {
    
    private static final String TAG = "SettingInteger";
    
    /**
     * A fresh setting holds 0, not null, so getValue(defaultValue) returns 0 until a value is
     * assigned or null is set or deserialized.
     */
    private Integer mValue = 0;
    
    public SettingInteger(SettingType type) {
        super(type);
    }
    
    public Integer getValue() {
        return mValue;
    }
    
    /**
     * Returns the current value of this setting. If the current value is null, returns the
     * <code>defaultValue</code>.
     */
    public int getValue(int defaultValue) {
        return mValue != null ? mValue : defaultValue;
    }
    
    public void setValue(Integer value) {
        mValue = value;
    }
    
    @Override
    public void assign(Object value) throws IllegalArgumentException {
        // The checks run in this order. Strings here go through Integer.parseInt, while
        // deserialize(String) uses the local parser below.
        if(value instanceof Integer) {
            mValue = (Integer) value;
        }
        else if(value instanceof Variant) { // Integer value
            mValue = ((Variant)value).getInt();
        }
        else if(value.getClass().isEnum()) {
            mValue = ((Enum<?>) value).ordinal();
        }
        else if(value instanceof String)
            mValue = Integer.parseInt((String) value);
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
        
        // A Variant passed as the target is filled in place and returned before the type
        // parameters are looked at.
        if(obj instanceof Variant) {
            ((Variant)obj).set(mValue.intValue());
            return obj;
        }
        
        // For an enum target, the value is used as an index into its constants, so it must lie
        // between 0 and the constant count minus one.
        Class<?> rClass = (Class<?>) javaTypeParameters[0];
        if(rClass.equals(Integer.class))
            return mValue;
        else if(rClass.equals(Variant.class))
            return new Variant(mValue.intValue());
        else if(rClass.isEnum())
            return rClass.getEnumConstants()[mValue];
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
        // A null value is written as the literal null, which deserialize(String) turns back into
        // null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
    public void serialize(JsonWriter writer) {
        try {
            // JsonWriter.value(Number) writes a JSON null when mValue is null.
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
        
        if(value.equals("null")) 
            mValue = null;
        else {
            try {
                // The local parser accepts only an optional leading minus sign and decimal digits.
                // A leading plus or any other character is reported as Malformed, and values
                // outside the int range as Over/underflow.
                mValue = parseInt(value);
            }
            catch (NumberFormatException e) {
                String errStr = "deserialize(String value) - Invalid integer format: " + value;
                SettingsLog.e(TAG, errStr);
                throw new IllegalArgumentException("Invalid integer format: " + value);
            }
        }
    }
    
    @Override
    public void deserialize(JsonReader reader) {
        try {
            if (reader.peek() == JsonToken.NULL) {
                mValue = null;
                reader.nextNull();
            }
            else
                mValue = reader.nextInt();
        }
        catch (IOException e) {
            SettingsLog.e(TAG, "deserialize - IOException: " + e);
            throw new RuntimeException(e);
        }
    }
    
    // Parses a decimal integer, accumulating negatively so that Integer.MIN_VALUE fits
    private int parseInt(String s) {
        int result = 0;
        boolean negative = false;
        int i = 0, len = s.length();
        // The result is built as a negative number because the negative range reaches one further
        // than the positive. limit is the most negative result allowed: -2147483647 for an
        // unsigned string and Integer.MIN_VALUE after a minus sign.
        int limit = -Integer.MAX_VALUE;
        int multmin;
        int digit;

        char firstChar = s.charAt(0);
        if (firstChar == '-') {
            negative = true;
            limit = Integer.MIN_VALUE;
            i++;
            // A lone minus sign has no digits and is rejected; otherwise the loop reads the first
            // digit after the sign.
            if(len == 1)
                throw new NumberFormatException("Missing digits: " + s);
        }
        else {
            // Without a sign, the first character must already be a digit. It is consumed before
            // the loop, so the loop's overflow checks start from a small value.
            digit = firstChar - '0';
            if (digit < 0 || digit > 9)
                throw new NumberFormatException("Malformed:  " + s);
            result = -digit;
            i++;
        }
        
        // multmin is the smallest result that can still be multiplied by ten without passing
        // limit, -214748364 for either sign.
        multmin = limit / 10;
        while (i < len) {
            digit = s.charAt(i++) - '0';
            if (digit < 0 || digit > 9)
                throw new NumberFormatException("Malformed:  " + s);
            // Two checks keep each step in range: the result times ten must not pass limit, and
            // subtracting the digit must not pass it either. For "2147483648", after nine digits
            // the result is -214748364; times ten gives -2147483640, and limit + 8 is -2147483639,
            // so the last digit overflows.
            if (result < multmin)
                throw new NumberFormatException("Over/underflow:  " + s);
            
            result *= 10;
            if (result < limit + digit) {
                throw new NumberFormatException("Over/underflow:  " + s);
            }
            result -= digit;
        }

        // After a minus sign the negative total is returned as is; otherwise it is negated.
        // "-2147483648" thus returns Integer.MIN_VALUE directly, which negating a positive total
        // could not produce.
        return negative ? result : -result;
    }
    
    @Override
    public AbstractSettingValue clone() {
        SettingInteger cloned;
        cloned = new SettingInteger(mType);
        cloned.setValue(mValue);
        return cloned;
    }
    
    @Override
    public boolean equals(AbstractSettingValue setting) {
        if(!(setting instanceof SettingInteger))
            return false;
        
        SettingInteger s = (SettingInteger)setting;
        // Only the values are compared, not the setting types, using Integer.equals on the boxed
        // values.
        return (mValue == null) ? (s.mValue == null) : mValue.equals(s.mValue);
    }
    
    @Override
    public String toString() {
        return (mValue != null) ? mValue.toString(): "";
    }
    
}
