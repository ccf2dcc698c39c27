/*
 * Holds one string setting value, empty by default and possibly null, and moves it between Java
 * objects, a quoted text form and Gson JSON streams. assign and convert map it to and from String,
 * Variant and enum constants by name. serialize() quotes it through SettingsJsonEncoder and
 * deserialize(String) unquotes it, with the bare word null standing for a null value in both
 * directions.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.utils.SettingsJsonEncoder;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingString extends AbstractSettingValue {

    private static final String TAG = "SettingString";

    private String mValue = "";

    public SettingString(SettingType type) {
        super(type);
    }

    public String getValue() {
        return mValue;
    }

    public String getValue(String defValue) {
        return mValue != null ? mValue : defValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * A null argument sets the value to null. Enum constants are stored by name, e.g. a constant
     * RED becomes "RED".
     */
    @Override
    public void assign(Object obj) throws IllegalArgumentException {

        if (obj == null) {
            mValue = null;
        } else if (obj instanceof String) {
            mValue = (String) obj;
        } else if (obj instanceof Variant) {

            final Variant objVariant = (Variant) obj;
            mValue = objVariant.getString();
        } else if (obj.getClass().isEnum()) {

            final Enum<?> e = (Enum<?>) obj;
            mValue = e.name();
        } else {
            final String errorMessage = "Can not assign " + obj.getClass().getName() + " to the " + this.getClass().getName() + ".";
            SettingsLog.e(TAG, errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * A null value converts to null for any target. A Variant argument is updated in place and
     * returned before types are looked at; otherwise types[0] must be a plain Class, matched
     * exactly.
     */
    @Override
    public Object convert(Object obj, Type... types) {

        if (mValue == null) {
            return null;
        }

        if (obj instanceof Variant) {

            final Variant objVariant = (Variant) obj;
            objVariant.set(mValue);

            return obj;
        } else if (types == null || types.length == 0) {
            return mValue;
        }

        final Class<?> inputClass = (Class<?>) types[0];
        if (inputClass.equals(String.class)) {
            return mValue;
        } else if (inputClass.equals(Variant.class)) {
            return new Variant(mValue);
        } else if (inputClass.isEnum()) {

            // Constant names are compared exactly, so "RED" finds RED while "red" or an unknown
            // name throws.
            final Enum<?>[] enums = (Enum<?>[]) inputClass.getEnumConstants();
            for (final Enum<?> e : enums) {
                if (e.name().equals(mValue)) {
                    return e;
                }
            }

            final String errorMessage = "Could not find enum constant in \"" + inputClass.getName()
                                            + "\" that represent string \"" + mValue + "\"";
            SettingsLog.e(TAG, errorMessage);
            throw new RuntimeException(errorMessage);
        }

        final String errorMessage = "Can not convert " + this.getClass().getName() + " to " + inputClass.getName() + ".";
        SettingsLog.e(TAG, errorMessage);
        throw new RuntimeException(errorMessage);
    }

    /**
     * The bare word null marks a null value. Any other value is quoted through
     * SettingsJsonEncoder.quote, which deserialize(String) reverses with unquote after checking
     * for that word.
     */
    @Override
    public String serialize() {
        if (mValue == null) {
            return "null";
        }
        return SettingsJsonEncoder.quote(mValue);
    }

    /**
     * A null value is written as JSON null.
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

    /**
     * A null argument is rejected. Only the exact text null restores a null value; everything else
     * goes through SettingsJsonEncoder.unquote.
     */
    @Override
    public void deserialize(String value) {

        if (value == null) {
            final String errorMessage = "deserialize(String[] value) - Value can not be null.";
            SettingsLog.e(TAG, errorMessage);

            throw new IllegalArgumentException("Value can not be null");
        }

        if (value.equals("null")) {
            mValue = null;
        } else {
            mValue = SettingsJsonEncoder.unquote(value);
        }
    }

    /**
     * Gson's nextString also accepts a JSON number token and returns its text, so a number in the
     * stream is stored as a string.
     */
    @Override
    public void deserialize(JsonReader jsonReader) {

        try {
            if (jsonReader.peek() == JsonToken.NULL) {

                mValue = null;
                jsonReader.nextNull();
            } else {
                mValue = jsonReader.nextString();
            }
        } catch (IOException ex) {
            final String errorMessage = "deserialize - IOException: " + ex;
            SettingsLog.e(TAG, errorMessage);

            throw new RuntimeException(ex);
        }
    }

    /**
     * Strings are immutable, so the copy shares the same value.
     */
    @Override
    public AbstractSettingValue clone() {
        SettingString obj = new SettingString(mType);
        obj.setValue(mValue);

        return obj;
    }

    /**
     * Compares values only, case-sensitively, ignoring the setting type; two nulls are equal.
     */
    @Override
    public boolean equals(AbstractSettingValue obj) {

        if (!(obj instanceof SettingString)) {
            return false;
        }

        final SettingString objString = (SettingString) obj;

        return (mValue == null) ? (objString.mValue == null) : mValue.equals(objString.mValue);
    }

    @Override
    public String toString() {
        // Null renders as an empty string, unlike serialize(), which writes null.
        return (mValue == null) ? "" : mValue;
    }
}
