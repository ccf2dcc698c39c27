/*
 * Contract for attaching observers of type T and detaching them again.
 */
package com.lanvino.common.util;

public interface IObservable<T> {

	public void attachWeakObserver(T obs_);
	
	public void detachObserver(T obs_);
	
}
