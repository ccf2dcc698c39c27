/*
 * Holds a string setting that is encrypted when written out and decrypted when read back, and
 * otherwise behaves like SettingString. Both serialize forms pass non-null values through
 * SettingsStringEncoder.encrypt, and the string form also JSON-quotes the result. Both deserialize
 * forms reverse this, while null stays a plain null.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsJsonEncoder;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.core.utils.SettingsStringEncoder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SettingEncryptedString extends SettingString {
    private static final String TAG = "SettingEncryptedString";
    
    public SettingEncryptedString(SettingType aType) {
        super(aType);
    }
    
    @Override
    public String serialize() {
        // Null becomes the unquoted text "null", which deserialize(String) reads back as null. Any
        // other value is encrypted and then quoted, so the two methods round-trip.
        if( getValue() == null )
            return "null";
        else
        	return SettingsJsonEncoder.quote(SettingsStringEncoder.encrypt(getValue()));
    }
    
    /**
     * This method encrypts every string before it would be saved in json! This is why we must override this method.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) {
        try {
        	if(getValue()==null) {
        		// A null value is written by SettingString's own writer, not encrypted.
        		super.serialize(jsonWriter);
        	}
        	else {
        		jsonWriter.value(SettingsStringEncoder.encrypt(getValue()));
        	}
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "serialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }
    
    /**
     * This method decrypts string after decoding json. Parsed string have to be encrypted earlier by this class!
     */
    @Override
    public void deserialize(String stringValue) {
        // A Java null is rejected, while the text "null" sets the value to null.
        if(stringValue == null) {
            String errorStr = "deserialize(String[] value) - Value can not be null.";
            SettingsLog.e(TAG, errorStr);
            throw new IllegalArgumentException("Value can not be null");
        }
        else if(stringValue.equals("null")) {
            setValue(null);
        }
        else {
        	String unquoted;
        	try {
        		// Malformed quoting is logged with the JSON error and rethrown as
        		// IllegalArgumentException.
        		unquoted = SettingsJsonEncoder.unquote(stringValue);
        	}
        	catch(JsonSyntaxException jse) {
                String errorStr = "deserialize(String value) - Invalid string format: " + stringValue + ". Json exception: " + jse;
                SettingsLog.e(TAG, errorStr);
                throw new IllegalArgumentException("Invalid string format: " + stringValue);
        	}
        	setValue(SettingsStringEncoder.decrypt(unquoted));
        }
    }
    
    @Override
    public void deserialize(JsonReader jsonReader) {
        try {
            String value;
            if(jsonReader.peek() == JsonToken.NULL) {
            	value = null;
                jsonReader.nextNull();
            }
            else {
                value = jsonReader.nextString();
            }
            if(value != null) {
            	// Decryption runs only when the reader is not lenient. A lenient reader keeps the
            	// string exactly as it was read.
            	if(!jsonReader.isLenient()) {
            		value = SettingsStringEncoder.decrypt(value);
            	}
            }
            setValue(value);
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "deserialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }
  
    @Override
    public AbstractSettingValue clone() {
        // Creating this subclass, not SettingString, keeps encryption on for the copy.
        SettingString cloned = new SettingEncryptedString(mType);
        cloned.setValue(getValue());
        return cloned;
    }
}
