/*
 * Holds one service as a mutable bean whose name and uri are set one at a time. clone copies both
 * fields into a new object through the private constructor. After reset, both getters return null
 * until they are set again.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * A service the BroadWorks server offers the user: its name and XSI uri.
 */
public class Service implements Serializable {

	private static final long serialVersionUID = 3811042755046521977L;

	private String mName;
	private String mUri;

	public Service(){}

	private Service(Service e){
		mName = e.mName;
		mUri = e.mUri;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		this.mUri = uri;
	}

	@Override
	public Service clone(){
		return new Service(this);
	}

	/**
	 * Clears every field, so the object can be reused for the next parsed service.
	 */
	public void reset(){
		mName = null;
		mUri = null;
	}

	@Override
	public String toString() {
		return "Service [name=" + mName + ", uri=" + mUri + "]";
	}
}
