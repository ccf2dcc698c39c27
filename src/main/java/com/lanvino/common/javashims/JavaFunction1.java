/*
 * Its single abstract method, apply, lets a lambda or method reference stand for it.
 */
package com.lanvino.common.javashims;

/**
 * Maps one value to a result; a functional interface that Java and Kotlin code share (usable from API 21, unlike java.util.function).
 */
@FunctionalInterface
public interface JavaFunction1<T, R> {
	R apply(T t);
}
