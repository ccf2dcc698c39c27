/*
 * Its single abstract method, apply, takes both arguments, so a two-parameter lambda can stand for
 * it.
 */
package com.lanvino.common.javashims;

/**
 * Maps two values to a result; a functional interface that Java and Kotlin code share (usable from API 21, unlike java.util.function).
 */
@FunctionalInterface
public interface JavaFunction2<T1, T2, R> {
	R apply(T1 first, T2 second);
}
