/*
 * Holds setting values for the public fields of a class, picking only the fields that carry a
 * SettingTypeId annotation. The class is the first Java type parameter of the SettingType. The
 * field table is built once by reflection and stored in the SettingType's data, so every instance
 * of that type shares it. Each instance keeps its own map of field name to AbstractSettingValue.
 * assign reads an object's fields into that map, and convert writes the map back into an object.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SettingAnnotatedClass extends AbstractSettingValue {

	private final static String TAG = "SettingAnnotatedClass";

	private Class<?> mClass;
	private Map<String, TypedField> mFields;
	private Map<String, AbstractSettingValue> mFieldValues;
	
	/**
	 * Pairs a reflected field with the SettingType used to hold its value.
	 */
	public static class TypedField {
		public Field mField;
		public SettingType mType;
		
		TypedField(Field field, SettingType type) {
			mField = field;
			mType = type;
		}
	}
	
	public SettingAnnotatedClass(SettingType type) {
		super(type);
		
		mClass = mType.getJavaTypeParameters()[0];
		
		// The first instance for a SettingType scans the class and caches the table in the type.
		// Later instances reuse that shared table, so it must not be changed through getFields.
		if (type.getData() == null) {
			initializeFields();
			type.setData(mFields);
		} else {
			mFields = (Map<String, TypedField>) type.getData();
		}
		
		initializeValues();
	}
	
	public Class<?> getAnnotatedClass() {
		return mClass;
	}
	
	public Map<String, TypedField> getFields() {
		return mFields;
	}
	
	public Map<String, AbstractSettingValue> getFieldValues() {
		return mFieldValues;
	}

	private void initializeFields() {
		mFields = new HashMap<String, TypedField>();
		
		// Class.getFields returns only public fields, inherited ones included, so non-public
		// annotated fields are never picked up.
		for (Field field : mClass.getFields()) {
			SettingTypeId typeAnnot = field.getAnnotation(SettingTypeId.class);
			if (typeAnnot == null) {
				continue;
			}

			SettingType type = SettingType.getType(typeAnnot.value());
			if (type == null) {
				SettingsLog.e(TAG, "initialize - unknown setting type id: " + typeAnnot.value() +
						" ( class:" + mClass.getSimpleName() + " field:" + field.getName() + " )");
				continue;
			}
			
			field.setAccessible(true);
			mFields.put(field.getName(), new TypedField(field, type));
		}
	}

	/**
	 * Every field gets a fresh default value from its type. assign(null) calls this again to
	 * reset.
	 */
	private void initializeValues() {
		mFieldValues = new HashMap<String, AbstractSettingValue>();
		
		for (Map.Entry<String, TypedField> entry : mFields.entrySet()) {
			mFieldValues.put(entry.getKey(), entry.getValue().mType.getInstance());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void assign(Object object) {
		if (object == null) {
			initializeValues();
			return;
		}
		
		if (!mClass.isAssignableFrom(object.getClass())) {
			SettingsLog.e(TAG, "assign - instance of class " + object.getClass().getSimpleName() + " can not be assigned to " + mClass.getName());
			return;
		}
		
		for (Map.Entry<String, TypedField> entry : mFields.entrySet()) {
			try {
				// get value from object
				Object value = entry.getValue().mField.get(object);
				// assign this value to the AbstractSettingValue
				mFieldValues.get(entry.getKey()).assign(value);
				
			} catch (IllegalAccessException e) {
				SettingsLog.e(TAG, "assign - IllegalAccessException: " + e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object object, Type... typeParams) {
		if (object != null) {
			if (!mClass.isAssignableFrom(object.getClass())) {
				SettingsLog.e(TAG, "convert - instance of class " + mClass.getName() + " can not be assigned to " + object.getClass().getSimpleName());
				object = null;
			}
		} else {
			try {
				object = mClass.newInstance();
			} catch (InstantiationException e) {
				SettingsLog.e(TAG, "convert - InstantiationException: " + e);
				object = null;
			} catch (IllegalAccessException e) {
				SettingsLog.e(TAG, "convert - IllegalAccessException: " + e);
				object = null;
			}
		}
		
		if (object != null) {
	
			for (Map.Entry<String, TypedField> entry : mFields.entrySet()) {
				try {
					// convert value from AbstractSettingValue to the object type
					Object value = mFieldValues.get(entry.getKey()).convert(null);
					// set value to the object
					entry.getValue().mField.set(object, value);
					
				} catch (IllegalAccessException e) {
					SettingsLog.e(TAG, "assign - IllegalAccessException: " + e);
				}
			}
		}

		return object;
	}

	@Override
	public void serialize(JsonWriter jwriter) {
		try {
			jwriter.beginObject();
			
			// mFieldValues is a HashMap, so the order of the written names is not fixed;
			// deserialize matches fields by name.
			for (Map.Entry<String, AbstractSettingValue> entry : mFieldValues.entrySet()) {
				jwriter.name(entry.getKey());
				entry.getValue().serialize(jwriter);
			}
			
			jwriter.endObject();
		} catch (IOException e) {
			SettingsLog.e(TAG, "serialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deserialize(JsonReader jreader) {
		try {
			jreader.beginObject();
			while (jreader.hasNext()) {
				String name = jreader.nextName();
				// A key that names no annotated field is skipped along with its value. Keys that
				// are missing from the input keep their current values.
				AbstractSettingValue fieldValue = mFieldValues.get(name);
				if (fieldValue == null) {
					jreader.skipValue();
					continue;
				}
				fieldValue.deserialize(jreader);
			}
			jreader.endObject();
		} catch (IOException e) {
			SettingsLog.e(TAG, "deserialize - IOException: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public AbstractSettingValue clone() {
		// The constructor already fills default values; the loop replaces each one with a clone of
		// this instance's value.
		SettingAnnotatedClass instance = new SettingAnnotatedClass(mType);
		
		for (Map.Entry<String, AbstractSettingValue> entry : mFieldValues.entrySet()) {
			instance.mFieldValues.put(entry.getKey(), entry.getValue().clone());
		}

		return instance;
	}

	@Override
	public boolean equals(AbstractSettingValue value) {
		if (!(value instanceof SettingAnnotatedClass)) { return false; }
		SettingAnnotatedClass compTo = (SettingAnnotatedClass) value;
		
		if (!mType.equals(compTo.getType())) { return false; }
		
		for (Map.Entry<String, AbstractSettingValue> entry : mFieldValues.entrySet()) {
			if (!entry.getValue().equals(compTo.mFieldValues.get(entry.getKey()))) {
				return false;
			}
		}

		return true;
	}

}
