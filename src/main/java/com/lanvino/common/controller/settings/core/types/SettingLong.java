/*
 * Holds one long setting value, 0 by default and possibly null, and moves it between Java objects,
 * a plain text form and Gson JSON streams. assign takes Long, Integer, Variant or decimal text,
 * and convert yields a Long, Integer, String or Variant. The text form uses the bare word null for
 * a null value and otherwise decimal digits, read by a local parser that rejects out-of-range
 * input.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingLong extends AbstractSettingValue {

    private static final String TAG = "SettingLong";

    private Long mValue = 0L;

    public SettingLong(SettingType type) {
        super(type);
    }

    public Long getValue() {
        return mValue;
    }

    /**
     * Unboxes with a fallback, so a null value returns defValue instead of throwing.
     */
    public long getValue(long defValue) {
        return mValue != null ? mValue : defValue;
    }

    public void setValue(Long value) {
        mValue = value;
    }

    /**
     * Integer is widened. A Variant is read through getInt, so only its int value reaches this
     * setting. Text goes through Long.parseLong, which throws NumberFormatException for
     * non-numeric input.
     */
    @Override
    public void assign(Object obj) throws IllegalArgumentException {

        if (obj instanceof Long) {
            mValue = (Long) obj;
        } else if (obj instanceof Integer) {
            mValue = ((Integer) obj).longValue();
        } else if (obj instanceof Variant) {

            final Variant objVariant = (Variant) obj;
            mValue = (long) objVariant.getInt();
        } else if (obj instanceof String) {

            final String objString = (String) obj;
            mValue = Long.parseLong(objString);
        } else {
            final String errorMessage = "Can not assign " + obj.getClass().getName() + " to the " + this.getClass().getName() + ".";
            SettingsLog.e(TAG, errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public Object convert(Object obj, Type... types) {

        // A null value converts to null for every target, so no Variant update happens.
        if (mValue == null) {
            return null;
        }

        if (obj == null && (types == null || types.length == 0)) {
            return mValue;
        }

        // A Variant argument is updated in place and returned. intValue keeps only the low 32
        // bits, e.g. 4294967297 becomes 1; the Integer and Variant targets below narrow the same
        // way.
        if (obj instanceof Variant) {

            final Variant objVariant = (Variant) obj;
            objVariant.set(mValue.intValue());

            return obj;
        }

        // types[0] must be a plain Class, and it is matched by exact class, not by assignability.
        final Class<?> inputClass = (Class<?>) types[0];
        if (inputClass.equals(Long.class)) {
            return mValue;
        } else if (inputClass.equals(Integer.class)) {
            return mValue.intValue();
        } else if (inputClass.equals(Variant.class)) {
            return new Variant(mValue.intValue());
        } else if (inputClass.equals(String.class)) {
            return mValue.toString();
        }

        final String errorMessage = "Can not convert " + this.getClass().getName() + " to " + inputClass.getName() + ".";
        SettingsLog.e(TAG, errorMessage);
        throw new RuntimeException(errorMessage);
    }

    /**
     * Text read back by deserialize(String): the word null for a null value, otherwise decimal
     * digits such as -42.
     */
    @Override
    public String serialize() {
        return mValue == null ? "null" : mValue.toString();
    }

    /**
     * A null value is written as JSON null, which deserialize(JsonReader) reads back as null.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) {

        try {
            jsonWriter.value(mValue);
        } catch (IOException ex) {
            final String errorMessage = "serialize - IOException: " + ex;
            SettingsLog.e(TAG, errorMessage);

            throw new RuntimeException(ex);
        }
    }

    @Override
    public void deserialize(String value) {

        if (value == null) {
            final String errorMessage = "deserialize(String value) - Value can not be null";
            SettingsLog.e(TAG, errorMessage);

            throw new IllegalArgumentException("Value can not be null or empty");
        }

        // Any text other than the word null must be a decimal long, and parse failures are
        // rethrown as IllegalArgumentException.
        if (value.equals("null")) {
            mValue = null;
        } else {

            try {
                mValue = parseLong(value);
            } catch (NumberFormatException ex) {
                final String errorMessage = "deserialize(String value) - Invalid long format: " + value;
                SettingsLog.e(TAG, errorMessage);

                throw new IllegalArgumentException("Invalid long format: " + value);
            }
        }
    }

    @Override
    public void deserialize(JsonReader jsonReader) {

        try {
            if (jsonReader.peek() == JsonToken.NULL) {

                mValue = null;
                jsonReader.nextNull();
            } else {
                mValue = jsonReader.nextLong();
            }
        } catch (IOException ex) {
            final String errorMessage = "deserialize - IOException: " + ex;
            SettingsLog.e(TAG, errorMessage);

            throw new RuntimeException(ex);
        }
    }

    /**
     * Parses a non-empty decimal string with an optional leading minus; a plus sign or any
     * non-digit is rejected. Digits accumulate as a negative number bounded by limit, which is
     * -Long.MAX_VALUE for positive input and Long.MIN_VALUE for negative input. Example for
     * 9223372036854775808: after 18 digits result is -922337203685477580, equal to multmin, and
     * times ten gives -9223372036854775800, which is below limit + 8, so it throws. A last digit 7
     * passes and negates to Long.MAX_VALUE.
     */
    private long parseLong(String s) {

        long result = 0;
        boolean negative = false;
        int i = 0, len = s.length();
        long limit = -Long.MAX_VALUE;
        long multmin;
        int digit;

        char firstChar = s.charAt(0);
        if (firstChar < '0') { // Possible leading "-" sign
            if (firstChar == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
            } else {
                throw new NumberFormatException("Malformed:  " + s);
            }

            if (len == 1)
                // Cannot have lone "-"
                throw new NumberFormatException("Missing digits: " + s);
            i++;
        }
        multmin = limit / 10;
        while (i < len) {
            // Accumulating negatively avoids surprises near MAX_VALUE
            digit = s.charAt(i++) - '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException("Malformed:  " + s);
            }
            if (result < multmin) {
                throw new NumberFormatException("Over/underflow:  " + s);
            }
            result *= 10;
            if (result < limit + digit) {
                throw new NumberFormatException("Over/underflow:  " + s);
            }
            result -= digit;
        }
        return negative ? result : -result;
    }

    /**
     * Long is immutable, so the copy shares the same boxed value.
     */
    @Override
    public AbstractSettingValue clone() {
        SettingLong obj = new SettingLong(mType);
        obj.setValue(mValue);

        return obj;
    }

    /**
     * Compares only the numeric values, not the setting types; two nulls are equal.
     */
    @Override
    public boolean equals(AbstractSettingValue obj) {

        if (!(obj instanceof SettingLong)) {
            return false;
        }

        final SettingLong objLong = (SettingLong) obj;

        return (mValue == null) ? (objLong.mValue == null) : mValue.equals(objLong.mValue);
    }

    /**
     * Null renders as an empty string here, while serialize() writes the word null.
     */
    @Override
    public String toString() {
        return mValue != null ? mValue.toString() : "";
    }

}
