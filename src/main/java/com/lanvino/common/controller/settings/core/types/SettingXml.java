package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsJsonEncoder;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingXml extends AbstractSettingValue {
	
	public interface ISettingXmlData {
		String composeXml();
		void parseXml(String xmlStr);
	}

	private static final String TAG = "SettingXml";
	
	private String mXmlStr = "";
	
	/**
	 * <p>
	 * Constructor for the setting.
	 * </p>
	 * @param type - type of the setting. 
	 */
	public SettingXml(SettingType type) {
		super(type);
	}

	/**
	 * Returns the setting's value.
	 * @return the value.
	 */
	public String getValue() {
		return mXmlStr;
	}
	
	/**
	 * Returns the setting's value if it is set. Otherwise returns the provided default value.
	 * @param defValue - value to return if the current value is <code>NULL</code>
	 * @return the value.
	 */
	public String getValue(String defValue) {
		return mXmlStr != null ? mXmlStr : defValue;
	}

	/**
	 * Stores the provided value for the settings.
	 * @param value - value to store.
	 */
	public void setValue(String value) {
		mXmlStr = value;
	}

	@Override
	public void assign(Object value) throws IllegalArgumentException 
	{
		if(value == null)
		{
			mXmlStr = null;
			return;
		}
		// XML data objects are stored by composing their XML string; the object itself is not
		// kept.
		if(value instanceof ISettingXmlData)
		{
			ISettingXmlData tmp = (ISettingXmlData)value;
			mXmlStr = tmp.composeXml();
			return;
		}
		if(value instanceof String) {
			mXmlStr = (String)value;
			return;
		}
		
		String errMsg = "Can not assign " + 
						value.getClass().getName() + 
						" to the " + 
						getClass().getName() + 
						".";
		SettingsLog.e(TAG, errMsg);
		throw new IllegalArgumentException(errMsg);
	}

	@Override
	public Object convert(Object a, Type... c) {
		
		if(mXmlStr == null)
			return null;
		
		// 1) for settings array NULL-array of compatible object type has to be passed.
		// 2) for settings instances NOT-NULL instance of compatible object type has to be passed, type has to be NULL.
		// 3) for values NULL of compatible object type has to be passed.
		// therefore signature convert(NULL) or signature convert(Type) indicate that user wants to get converted value container.
		// otherwise user wants just to convert value to specified type and to have converted value as return value.
		
		// case 1 - in array
		if(a == null && (c == null || c.length == 0)) 
			return mXmlStr;
		
		// case 2 - for instance
		if(a instanceof ISettingXmlData) {
			ISettingXmlData tmp = (ISettingXmlData)a;
			tmp.parseXml(mXmlStr);
			return a;
		}
		
		// case 3 - for value
		Class<?> type = (Class<?>)c[0];
		
		if(ISettingXmlData.class.isAssignableFrom(type)) {
        	ISettingXmlData cls = null;
			try {
				// The target class needs an accessible no-argument constructor; any failure is
				// reported as a RuntimeException.
				cls = (ISettingXmlData)type.newInstance();
			} catch (Exception e) {
				String errMsg = "Can not instantiate class " + type.getName() + ".";
				SettingsLog.e(TAG, errMsg);
				throw new RuntimeException(errMsg);
			}
			cls.parseXml(mXmlStr);
			return cls;
		}
		if(type.equals(String.class)) {
			return mXmlStr;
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
		if(mXmlStr == null)
			return "null";
		return SettingsJsonEncoder.quote(mXmlStr);
	}

	@Override
	public void serialize(JsonWriter writer) 
	{
		try	{
	        // A null string is written as a JSON null by the writer, matching
	        // deserialize(JsonReader).
	        writer.value(mXmlStr);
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
			String errMsg = "deserialize(String[] value) - Value can not be null.";
			SettingsLog.e(TAG, errMsg);
			throw new IllegalArgumentException("Value can not be null");
		}
		// The bare word "null" restores a null value; any other text is unquoted and stored as is.
		if(value.equals("null")) {
			mXmlStr = null;
		} else {
			mXmlStr = SettingsJsonEncoder.unquote(value);
		}
	}

	
	@Override
	public void deserialize(JsonReader reader)
	{
	    try 
	    {
			if(reader.peek()==JsonToken.NULL) {
				mXmlStr = null;
		        reader.nextNull();
			} else {
				mXmlStr = reader.nextString();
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
		SettingXml copy = new SettingXml(mType);
		// Strings are immutable, so sharing the reference is enough for a copy.
		copy.setValue(mXmlStr);
		return copy;
	}

	@Override
	public boolean equals(AbstractSettingValue other)
	{
		if(!(other instanceof SettingXml))
			return false;
		
		SettingXml otherSetting = (SettingXml)other;
		String thisValue = mXmlStr;
		String otherValue = otherSetting.mXmlStr;
		
		if(thisValue == null) 
			return otherValue == null;
		
		return thisValue.equals(otherValue);
	}
}
