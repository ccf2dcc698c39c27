/*
 * Abstract base for a typed setting value that can be assigned, converted, cloned, compared, and
 * written to or read from JSON with Gson's streaming API. Subclasses supply the JsonWriter and
 * JsonReader forms. The string forms here wrap them: they build a writer over a
 * StringBuilderWriter or a reader over a StringReader, call the subclass method, then close.
 * rawClass turns a reflected target type into a Class.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.core.utils.StringBuilderWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractSettingValue {
	public final static String NULL_STR = "null";
	public final static String TAG = "AbstractSettingValue";

	protected SettingType mType;

	public AbstractSettingValue(SettingType type) {
		mType = type;
	}

	public SettingType getType() {
		return mType;
	}

	public abstract void    assign(Object obj);

	/**
	 * Master convert
	 */
	public abstract Object convert(Object obj, Type... types);

	public abstract void serialize(JsonWriter writer);
	public abstract void deserialize(JsonReader reader);
	
	@Override
	public abstract AbstractSettingValue clone();
	public abstract boolean equals(AbstractSettingValue other);
	
	/**
	 * Serialization methods, which use above methods.
	 */
	public String serialize() {
		StringBuilderWriter output = new StringBuilderWriter();
		JsonWriter writer = new JsonWriter(output);

		// Characters such as < and = stay unescaped, and a member whose value is null is still
		// written as null rather than left out.
		writer.setHtmlSafe(false);
		writer.setSerializeNulls(true);

		serialize(writer);

		try {
			// Gson's JsonWriter.close throws an IOException if the document is incomplete. So a
			// subclass that leaves an object open fails here as a RuntimeException.
			writer.close();
		} catch (IOException e) {
			SettingsLog.e(TAG, "IOException while closing JsonWriter: " + e);
			throw new RuntimeException(e);
		}
		
		// The text is read only after close, so it holds the whole document.
		return output.toString();
	}

	public void deserialize(String data) {
		StringReader reader = new StringReader(data);
		JsonReader input = new JsonReader(reader);

		// Strict mode makes the reader throw on JSON that is not well formed, such as unquoted
		// names or comments, instead of accepting it.
		input.setLenient(false);

		deserialize(input);

		try {
			input.close();
		} catch (IOException e) {
			SettingsLog.e(TAG, "IOException while closing JsonReader: " + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The class a reflected type stands for: a parameterized type gives its raw class, a generic
	 * array an array of its component's class; anything else gives Object.
	 */
	protected static Class<?> rawClass(Type type) {
		if (type instanceof Class<?>) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof GenericArrayType) {
			// For example, List<String>[] gives List[].class, and T[] with a type variable T gives
			// Object[].class, because the variable falls to Object below.
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		return Object.class;
	}
}
