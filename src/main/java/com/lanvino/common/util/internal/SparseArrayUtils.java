/*
 * Walks a SparseArray by index and uses valueAt, keyAt and indexOfValue to work with its values.
 */
package com.lanvino.common.util.internal;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * SparseArray helpers that work on values rather than keys.
 */
public final class SparseArrayUtils {

	private SparseArrayUtils() {
	}

	/** Puts every entry of source into destination, under the same keys. */
	public static <T> void addAll(SparseArray<T> source, SparseArray<T> destination) {
		for (int i = 0; i < source.size(); i++) {
			// Keys that destination already holds are overwritten with the source value.
			destination.put(source.keyAt(i), source.valueAt(i));
		}
	}

	/** The values in key order. */
	public static <T> List<T> toList(SparseArray<T> array) {
		List<T> result = new ArrayList<>(array.size());
		for (int i = 0; i < array.size(); i++) {
			result.add(array.valueAt(i));
		}
		return result;
	}

	/** The key the value is stored under (compared by identity), or -1. */
	public static <T> int findKey(SparseArray<T> array, T value) {
		// indexOfValue compares with ==, so an equal but distinct object is not found; a found
		// index is turned back into its key.
		int index = array.indexOfValue(value);
		return index < 0 ? -1 : array.keyAt(index);
	}

	/** Removes the entry holding the value (compared by identity), if there is one. */
	public static <T> void removeItem(SparseArray<T> array, T value) {
		// Only the first entry holding the value is removed; another key mapped to the same object
		// stays.
		int index = array.indexOfValue(value);
		if (index >= 0) {
			array.removeAt(index);
		}
	}
}
