package com.lanvino.common.controller.remotedebug;

import java.io.Serializable;

/**
 * Status notice for the remote debug feature; the serialVersionUID must stay fixed for serialized
 * instances to keep loading.
 */
public class RemoteDebugStatusMessage implements Serializable {
	/* Serializable */
	private static final long serialVersionUID = -5503598387985901249L;
	
	public enum EType {
		INFO,
		ERROR,
		WARNING
	}
	
	public enum ECategory{
		REMOTE_DEBUG,
		PHONE
	}
	
	private String message;
	private EType type;
	private ECategory category;
	private boolean notifBar;
	
	/**
	 * This constructor leaves notifBar false, so no notification bar is shown.
	 */
	public RemoteDebugStatusMessage(String message, ECategory category, EType type) {
		setMessage(message);
		setType(type);
		setCategory(category);
	}

	/**
	 * Always an INFO notice in the REMOTE_DEBUG category.
	 */
	public RemoteDebugStatusMessage(String message, boolean notifBar) {
		setMessage(message);
		setType(EType.INFO);
		setCategory(ECategory.REMOTE_DEBUG);
		setNotifBar(notifBar);
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public EType getType() {
		return type;
	}

	public void setType(EType type) {
		this.type = type;
	}
	
	public ECategory getCategory() {
		return category;
	}
	
	public void setCategory(ECategory aType) {
		category = aType;
	}
	
	 /**
     * Determines if the notification bar flag of the remote debug message has been set or not.
     * @return When False, don't show the Remote Debug Notification Bar.  When True, show the Remote Debug Notification Bar.
     */
	public boolean getNotifBar() {
		return notifBar;
	}

    /**
     * Set the notification bar flag for the remote debug message to either True or False.
     * @param aFlag When False, don't show the Remote Debug Notification Bar.  When True, show the Remote Debug Notification Bar.
     */
	public void setNotifBar(boolean aFlag) {
		this.notifBar = aFlag;
	}
}
