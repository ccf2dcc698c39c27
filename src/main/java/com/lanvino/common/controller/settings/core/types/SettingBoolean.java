/*
 * Holds a nullable Boolean setting that starts at false. assign accepts a Boolean, a String parsed
 * through a boolean Variant, or a Variant. convert returns the value as a Boolean, a new or
 * updated Variant, or its text form. The string and JSON forms of serialize and deserialize write
 * and read true, false or null.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingBoolean extends AbstractSettingValue {
    private static final String TAG = "SettingBoolean";

    public final static String TRUE_STR = "true";
    public final static String FALSE_STR = "false";
    
    /**
     * Null is a legal state, distinct from false, and the string and JSON forms both keep it.
     */
    private Boolean  mValue;
    
    public SettingBoolean(SettingType aType) {
        super(aType);
        mValue = false;
    }

    public Boolean getValue() {
        return mValue;
    }

    /**
     * The default is used only when the value is null, never to replace false.
     */
    public boolean getValue(boolean default_) {
        return mValue != null ? mValue : default_;
    }    
    
    public void setValue(Boolean aValue) {
        mValue = aValue;
    }
    
    @Override
    public void assign(Object value) throws IllegalArgumentException {
        if( value == null ) {
            mValue = null;
        }
        else
        if(value instanceof Boolean ) {
            mValue = (Boolean)value;
        }
        else
        if(value instanceof String)
        {
            // A string is parsed through a boolean Variant, and text that the Variant rejects is
            // logged and thrown as IllegalArgumentException.
            Variant variant = new Variant( Variant.EVariantType.eBoolean, (String)value );
            if( !variant.isValid() ) {
                String errorStr = "Can not assign string '" + value + "' to the " + getClass().getName() + "."; 
                SettingsLog.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }
            mValue = variant.getBoolean();
        }
        else if( value instanceof Variant )
            mValue = ((Variant)value).getBoolean();
        else 
        {
            String errorStr = "Can not assign " + value.getClass().getName() + " to the " + getClass().getName() + ".";
            SettingsLog.e(TAG, errorStr);
            throw new IllegalArgumentException(errorStr);
        }
    }
    
    @Override
    public Object convert(Object obj, Type... parametrs) {
        // With no target and no type hints, the raw Boolean is returned, which may be null.
        if(obj==null && (parametrs==null || parametrs.length==0)) {
            return mValue;
        }

        // A Variant target is updated in place and returned; a null mValue converts to null here
        // and in the Variant branch below.
        if( obj instanceof Variant ) {
            if( mValue == null )
                return null;
            ((Variant)obj).set(mValue.booleanValue());
        }
        else
        {
            // The first parameter must be a Class. Boolean.class and Variant.class get the value,
            // and String.class gets the serialize text "true", "false" or "null".
            Class<?> asClass = (Class<?>)parametrs[0];
            if(asClass.equals(Boolean.class)) {
            	return mValue;
            }
            else
            if(asClass.equals(Variant.class)) {
                return mValue != null ? new Variant(mValue.booleanValue()) : null;
            }
            else if(asClass.equals(String.class))
                return serialize();
            else
            {
                String errorStr = "Can not convert " + getClass().getName() + " to " + asClass.getName() + "."; 
                SettingsLog.e(TAG, errorStr);
                throw new RuntimeException(errorStr);
            }
        }
        // The Variant passed in is returned after its boolean is set in place.
        return obj;
    }

    @Override
    public String serialize() {
        // Null becomes the bare text "null", which deserialize(String) reads back through its 'n'
        // case.
        String result = mValue == null ? "null" : mValue ? TRUE_STR : FALSE_STR;
        return result;
    }
    
    @Override
    public void serialize(JsonWriter jsonWriter) {
        try {
            jsonWriter.value(mValue);
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "serialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void deserialize(String stringValue) {
        // Only the first character decides, so "true" and "tx" both give true and "no" gives null.
        // An empty string makes charAt throw StringIndexOutOfBoundsException.
        switch(stringValue.charAt(0)) {
        // The default case throws, so it never falls through into case 't' even though it comes
        // first.
        default:
            String errorStr = "deserialize(String value) - Invalid value: " + stringValue + "Value can be only \"" + TRUE_STR + "\", \"" + FALSE_STR + "\" or \"null\".";
            SettingsLog.e(TAG, errorStr);
            throw new IllegalArgumentException(errorStr);
        case 't':
            mValue = true;
            break;
        case 'f':
            mValue = false;
            break;
        case 'n':
            mValue = null;
            break;        
        }
    }

    @Override
    public void deserialize(JsonReader jsonReader) {
        try {
            // A JSON null is consumed with nextNull and stored as a null value, not as false.
            if (jsonReader.peek() == JsonToken.NULL) {
                mValue = null;
                jsonReader.nextNull();
                return;
            }
            mValue = jsonReader.nextBoolean();
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "deserialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public AbstractSettingValue clone() {
        SettingBoolean cloned = new SettingBoolean(mType);
        cloned.setValue(mValue);
        return cloned;
    }

    @Override
    public boolean equals(AbstractSettingValue other) {
        if(!(other instanceof SettingBoolean)) {
            return false;
        }
        SettingBoolean otherSetting = (SettingBoolean) other;
        // Only the values are compared, not the setting types, and null equals only null.
        if(mValue==null) {
            return otherSetting.mValue==null;
        }
        else {
            return mValue.equals(otherSetting.mValue);
        }
    }

    @Override
    public String toString() {
        // Null renders as an empty string here, whereas serialize gives "null".
        return (mValue != null) ? mValue.toString() : "";
    }

}
