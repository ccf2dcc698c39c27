/*
 * Gives JsonWriter a Writer backed by an in-memory StringBuilder; the text is read back through
 * toString.
 */
package com.lanvino.common.controller.settings.core.utils;

import java.io.Writer;

/**
 * A Writer that collects what is written in a StringBuilder, without synchronisation; toString()
 * gives the text written so far.
 */
public class StringBuilderWriter extends Writer {

	private final StringBuilder mBuilder = new StringBuilder();

	@Override
	public void write(char[] cbuf, int off, int len) {
		mBuilder.append(cbuf, off, len);
	}

	@Override
	public void write(int c) {
		mBuilder.append((char) c);
	}

	@Override
	public void write(String str, int off, int len) {
		// The String overload takes an offset and a length, but StringBuilder.append takes start
		// and end, hence off + len.
		mBuilder.append(str, off, off + len);
	}

	@Override
	public Writer append(CharSequence csq) {
		mBuilder.append(csq);
		return this;
	}

	/**
	 * Nothing is buffered or held open, so flush and close have nothing to do.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	@Override
	public String toString() {
		return mBuilder.toString();
	}
}
