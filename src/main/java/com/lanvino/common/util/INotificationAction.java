package com.lanvino.common.util;

/**
 * Code to be executed on the receiving side.
 */
public interface INotificationAction<T> {

	/** executes the action on the given owner
	 * @param owner_ owner the action is executed on
	 */
	public void execute(final T owner_);
	
}
