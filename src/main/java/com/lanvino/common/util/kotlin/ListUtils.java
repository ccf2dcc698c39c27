/*
 * Loops over an Iterable, array or list and builds each result in a fresh ArrayList; predicates
 * are JavaFunction1 objects that return Boolean.
 */
package com.lanvino.common.util.kotlin;

import com.lanvino.common.javashims.JavaFunction1;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection operations for Java code, in the form of Kotlin's (map, filter, firstOrNull, all,
 * take); each returns a new list and leaves its input as it is.
 */
public final class ListUtils {

	private ListUtils() {
	}

	public static <T, R> List<R> map(Iterable<T> items, JavaFunction1<? super T, ? extends R> transform) {
		List<R> result = new ArrayList<>();
		for (T item : items) {
			// Null results of transform are kept, so the output has exactly one element per input
			// item.
			result.add(transform.apply(item));
		}
		return result;
	}

	public static <T> List<T> filter(Iterable<T> items, JavaFunction1<? super T, Boolean> predicate) {
		List<T> result = new ArrayList<>();
		for (T item : items) {
			// Boolean.TRUE.equals makes a null predicate result count as false instead of failing
			// on unboxing.
			if (Boolean.TRUE.equals(predicate.apply(item))) {
				result.add(item);
			}
		}
		return result;
	}

	/** The first item the predicate accepts, or null. */
	public static <T> T firstOrNull(Iterable<T> items, JavaFunction1<? super T, Boolean> predicate) {
		for (T item : items) {
			if (Boolean.TRUE.equals(predicate.apply(item))) {
				return item;
			}
		}
		return null;
	}

	/** The first array element the predicate accepts, or null. */
	public static <T> T firstOrNull(T[] items, JavaFunction1<? super T, Boolean> predicate) {
		for (T item : items) {
			if (Boolean.TRUE.equals(predicate.apply(item))) {
				return item;
			}
		}
		return null;
	}

	/** True if the predicate accepts every value (also for no values). */
	public static boolean all(int[] values, JavaFunction1<Integer, Boolean> predicate) {
		// Each int is boxed before the predicate sees it.
		for (int value : values) {
			if (!Boolean.TRUE.equals(predicate.apply(value))) {
				return false;
			}
		}
		return true;
	}

	/** The first n items (all of them if there are fewer). */
	public static <T> List<T> take(List<T> items, int n) {
		// n is clamped to 0..size: with three items, n = 5 takes all three and n = -2 gives an
		// empty list. Copying the subList keeps the result independent of items.
		return new ArrayList<>(items.subList(0, Math.min(Math.max(n, 0), items.size())));
	}
}
