/*
 * Its single abstract method, get, lets a lambda or method reference stand for it.
 */
package com.lanvino.common.javashims;

/**
 * Hands out a value when asked; a functional interface that Java and Kotlin code share (usable from API 21, unlike java.util.function).
 */
@FunctionalInterface
public interface JavaSupplier<T> {
	T get();
}
