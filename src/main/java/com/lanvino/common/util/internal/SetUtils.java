/*
 * Copies the first set into a new HashSet in both methods and changes only the copy, so neither
 * argument is modified; elements are matched by equals and hashCode.
 */
package com.lanvino.common.util.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * Set operations that leave their inputs as they are.
 */
public final class SetUtils {

	private SetUtils() {
	}

	/** The items of both sets. */
	public static <T> Set<T> union(Set<? extends T> first, Set<? extends T> second) {
		Set<T> result = new HashSet<>(first);
		result.addAll(second);
		return result;
	}

	/** The items both sets have. */
	public static <T> Set<T> intersection(Set<? extends T> first, Set<? extends T> second) {
		Set<T> result = new HashSet<>(first);
		result.retainAll(second);
		return result;
	}
}
