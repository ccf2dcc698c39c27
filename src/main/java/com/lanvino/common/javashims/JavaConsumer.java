/*
 * Its single abstract method, accept, lets a lambda or method reference stand for it.
 */
package com.lanvino.common.javashims;

/**
 * Takes a value and returns nothing; a functional interface that Java and Kotlin code share (usable from API 21, unlike java.util.function).
 */
@FunctionalInterface
public interface JavaConsumer<T> {
	void accept(T t);
}
