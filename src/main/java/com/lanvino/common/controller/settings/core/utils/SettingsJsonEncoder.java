/*
 * Converts between raw strings and their quoted JSON form with Gson's streaming writer and reader,
 * so stored values keep their escapes intact.
 */
package com.lanvino.common.controller.settings.core.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;

/**
 * Quotes a string as a JSON string literal and back, as settings values are stored.
 */
public class SettingsJsonEncoder {

	/**
	 * @return the value as a JSON string literal, with quotes and escapes; characters such as
	 * < > & = ' stay literal.
	 */
	public static String quote(String value) {
		StringBuilderWriter output = new StringBuilderWriter();
		JsonWriter writer = new JsonWriter(output);
		writer.setHtmlSafe(false);
		writer.setLenient(true);
		try {
			// A null value is written as the JSON null literal.
			writer.value(value);
			// close throws if the document is incomplete; the underlying writer's close does
			// nothing, so toString still works afterwards.
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return output.toString();
	}

	/**
	 * @return the string a JSON string literal stands for.
	 * @throws JsonSyntaxException if the text is not one JSON string literal.
	 */
	public static String unquote(String quoted) {
		JsonReader reader = new JsonReader(new StringReader(quoted));
		// Lenient reading also takes single-quoted or unquoted text as a string, so abc unquotes
		// to abc.
		reader.setLenient(true);
		try {
			if (reader.peek() != JsonToken.STRING) {
				throw new JsonSyntaxException("Not a JSON string: " + quoted);
			}
			String value = reader.nextString();
			// Lenient reading allows several top-level values, so this check is what rejects input
			// such as "a" "b".
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				throw new JsonSyntaxException("Text after the JSON string: " + quoted);
			}
			return value;
		} catch (IOException | IllegalStateException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
