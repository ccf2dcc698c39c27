package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.utils.SettingsJsonEncoder;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingVariant extends AbstractSettingValue {

	private static final String TAG = "SettingVariant";
	
	private Variant mValue = new Variant();
	
	/**
	 * <p>
	 * Constructor for the setting.
	 * </p>
	 * @param type - type of the setting. 
	 */
	public SettingVariant(SettingType type) {
		super(type);
	}

	/**
	 * Returns the setting's value.
	 * @return the value.
	 */
	public Variant getValue() {
		return mValue;
	}
	
	/**
	 * Returns the setting's value if it is set. Otherwise returns the provided default value.
	 * @param defValue - value to return if the current value is <code>NULL</code>
	 * @return the value.
	 */
	public Variant getValue(Variant defValue) {
		return mValue != null ? mValue : defValue;
	}

	/**
	 * Stores the provided value for the settings.
	 * @param value - value to store.
	 */
	public void setValue(Variant value) {
		mValue = value;
	}

	@Override
	public void assign(Object value) throws IllegalArgumentException 
	{
		// Values are copied into the existing Variant rather than replacing the reference; a
		// null mValue left by deserializing "null" is first replaced by a new Variant.
		if(mValue == null && (value instanceof Variant || value instanceof Integer || value instanceof Boolean || value instanceof String))
			mValue = new Variant();
		if(value instanceof Variant) {
			mValue.set((Variant)value);
		}
		else if(value instanceof Integer) // user sets int type, assume int value for it
			mValue.set(((Integer)value).intValue());
		else if(value instanceof Boolean) // user sets bool type, assume boolean value for it
			mValue.set(((Boolean)value).booleanValue());
		else if(value instanceof String) // user sets string type, assume string value for it
			mValue.set((String)value);
		else {
			// A null argument also reaches this point and fails on getClass() with a
			// NullPointerException, not the IllegalArgumentException.
			String errMsg = "Can not assign " + 
							value.getClass().getName() + 
							" to the " + 
							getClass().getName() + 
							".";
			SettingsLog.e(TAG, errMsg);
			throw new IllegalArgumentException(errMsg);
		} 
	}

	@Override
	public Object convert(Object a, Type... c) {
		
		// 1) for settings array NULL-array of compatible object type has to be passed.
		// 2) for settings instances NOT-NULL instance of compatible object type has to be passed, type has to be NULL.
		// 3) for values NULL of compatible object type has to be passed.
		// there for signature convert(NULL) or signature convert(Type) indicate that user wants to get converted value container.
		// otherwise user wants just to convert value to specified type and to have converted value as return value.
		
		// A null value converts to null in every case.
		if(mValue == null)
			return null;
		
		// case 1 - in array
		if(a == null && (c == null || c.length == 0)) 
			return new Variant(mValue);
		
		// case 2 - for instance
		if(a instanceof Variant) {
			((Variant)a).set(mValue);
			return a;
		}
		
		// case 3 - for value
		Class<?> type = (Class<?>)c[0];
		if(type.equals(Variant.class)) {
        	return new Variant(mValue);
		}
		if(type.equals(Integer.class)) {
        	return mValue.getInt();
		}
		if(type.equals(Boolean.class)) {
        	return mValue.getBoolean();
		}
		if(type.equals(String.class)) {
        	return mValue.getString();
		}
		
		String errMsg = "Can not convert " + 
						getClass().getName() +
						" to " +
						type.getName() +
						".";
		SettingsLog.e(TAG, errMsg);
		throw new RuntimeException(errMsg);
		
	}

	@Override
	public String serialize() {
		// A null value is written as the bare word "null", which deserialize(String) maps back to
		// null; a quoted string can never be that bare word.
		if(mValue == null)
			return "null";
		// The tagged form is quoted, so deserialize(String) must unquote before it looks for the
		// leading "(".
		return SettingsJsonEncoder.quote(serializeInternal());
	}

	private String serializeInternal() {
		
		String typeTag = "";
		String value = "";
		switch ( mValue.getType() ) {
			case eInt: typeTag = "I"; value = String.valueOf(mValue.getInt()); break;
			case eBoolean: typeTag = "B"; value = String.valueOf(mValue.getBoolean()); break;
			case eString: typeTag = "S"; value = String.valueOf(mValue.getString()); break;
			case eInvalid: typeTag = "X"; break;
		}
	
		// The stored form is a type tag in parentheses followed by the raw value, e.g. an int 42
		// becomes "(I)42", true becomes "(B)true", and an invalid variant becomes "(X)" with an
		// empty value.
		return new StringBuilder().append("(").append(typeTag).append(")").append(value).toString();
	}

	@Override
	public void serialize(JsonWriter writer) 
	{
		try	{
	        if(mValue == null)
	        	writer.nullValue();
	        else
	        	writer.value(serializeInternal());
		}
		catch (IOException e) {
			SettingsLog.e(TAG, "serialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deserialize(String value) 
	{
		if(value == null) {
			String errMsg = "deserialize(String value) - Value can not be null.";
			SettingsLog.e(TAG, errMsg);
			throw new IllegalArgumentException("Value can not be null");
		}
		if(value.equals("null")) {
			mValue = null;
		} else {
			value = SettingsJsonEncoder.unquote(value);
			mValue = deserializeInternal(value);
		}
	}

	private Variant deserializeInternal(String value) {
		if(!value.startsWith("(")) {
			String errMsg = "deserialize(String value) - variant type tag not found.";
			SettingsLog.e(TAG, errMsg);
			throw new RuntimeException(errMsg);
		}
		int endTagIdx = value.indexOf(")");
		if(endTagIdx == -1) {
			String errMsg = "deserialize(String value) - variant type tag not found.";
			SettingsLog.e(TAG, errMsg);
			throw new RuntimeException(errMsg);
		}
			
		// Only the text up to the first ")" is the tag, so a string value may itself contain
		// parentheses: "(S)a)b" gives tag "S" and value "a)b".
		String typeTag = value.substring(1, endTagIdx);
		value = value.substring(endTagIdx + 1);
			
		// create variant based on variant type
		Variant.EVariantType variantType;
		switch (typeTag) {
			case "I": variantType = Variant.EVariantType.eInt; break;
			case "B": variantType = Variant.EVariantType.eBoolean; break;
			case "S": variantType = Variant.EVariantType.eString; break;
			case "X": variantType = Variant.EVariantType.eInvalid; break;
			default: {
				String errMsg = "deserialize(String value) - unknown variant type tag: " + typeTag;
				SettingsLog.e(TAG, errMsg);
				throw new RuntimeException(errMsg);
			}
		}
		// The value text is handed over as it was stored; parsing it into the tagged type is left
		// to the Variant constructor.
		return new Variant(variantType, value);
	}
	
	@Override
	public void deserialize(JsonReader reader)
	{
	    try 
	    {
			if(reader.peek()==JsonToken.NULL) {
				mValue = null;
		        reader.nextNull();
			} else {
				String str = reader.nextString();
				mValue = deserializeInternal(str);
			}
		} 
	    catch (IOException e) {
			SettingsLog.e(TAG, "deserialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}
		
	@Override
	public AbstractSettingValue clone()
	{
		SettingVariant copy = new SettingVariant(mType);
		// The Variant is copied so later set() calls on the clone do not change this setting.
		copy.setValue(mValue != null ? new Variant(mValue) : null);
		return copy;
	}

	@Override
	public boolean equals(AbstractSettingValue other)
	{
		if(!(other instanceof SettingVariant))
			return false;
		
		SettingVariant otherSetting = (SettingVariant)other;
		Variant thisValue = mValue;
		Variant otherValue = otherSetting.mValue;
		
		// Two null values are equal; a null and a non-null value are not.
		if(thisValue == null) 
			return otherValue == null;
		
		return thisValue.equals(otherValue);
	}
}
