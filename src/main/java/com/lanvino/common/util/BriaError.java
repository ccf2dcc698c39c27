/*
 * Holds one error description, set by the constructor and only read afterwards.
 */
package com.lanvino.common.util;

public class BriaError {
	private String _mDescription;

	
	public BriaError(String description) {
		_mDescription = description;
	}

	public String getDescription() {
		return _mDescription;
	}

}
