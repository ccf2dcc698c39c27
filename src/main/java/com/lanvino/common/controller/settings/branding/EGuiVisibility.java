/*
 * Three widget states built from hidden and readonly flags, parsed either from a full constant
 * name or from the first letter of a string, and applied to an Android View by setting its
 * visibility and enabled state.
 */
package com.lanvino.common.controller.settings.branding;

import android.view.View;

public enum EGuiVisibility {
	
	Enabled(false, false), Readonly(false, true), Hidden(true, false);

	private EGuiVisibility(boolean hidden, boolean readonly) {
		mHidden = hidden;
		mReadonly = readonly;
	}
	
	private boolean mHidden;
	private boolean mReadonly;
	
	public boolean getHidden() {
		return mHidden;
	}
	
	public boolean getReadonly() {
		return mReadonly;
	}
	
	/**
	 * Hidden takes precedence over readonly: get(true, true) returns Hidden, not Readonly.
	 */
	public static EGuiVisibility get(boolean hidden, boolean readonly) {
		if (hidden) {
			return Hidden;
		} else if (readonly) {
			return Readonly;
		} else {
			return Enabled;
		}
	}
	
	static public EGuiVisibility getValue(String guiString)
			throws IllegalArgumentException {
		if (guiString == null || guiString.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// Only the first character counts, and it is case-sensitive, so "Readonly" and "R" give
		// Readonly while "readonly" throws.
		char guiValueLetter = guiString.charAt(0);

		EGuiVisibility visibility = Enabled;

		switch (guiValueLetter) {
			case 'E':
				visibility = EGuiVisibility.Enabled;
				break;
			case 'R':
				visibility = EGuiVisibility.Readonly;
				break;
			case 'H':
				visibility = EGuiVisibility.Hidden;
				break;
			default:
				throw new IllegalArgumentException();
		}
		return visibility;
	}
	
	public static EGuiVisibility valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		
		EGuiVisibility[] vals = EGuiVisibility.values();
		for(EGuiVisibility v : vals) {
			if(v.name().equalsIgnoreCase(val)) return v;
		}
		
		throw new IllegalArgumentException();
	}
	

	public static void assignVisibility(View view, EGuiVisibility visability) {

		int viewVisibility;
		boolean enabled;

		switch (visability) {
			case Enabled:
				viewVisibility = View.VISIBLE;
				enabled = true;
				break;
			case Readonly:
				viewVisibility = View.VISIBLE;
				enabled = false;
				break;
			// A hidden view stays enabled and is only removed from layout with GONE, so showing it
			// again later needs no separate re-enable.
			case Hidden:
				viewVisibility = View.GONE;
				enabled = true;
				break;
			default:
				viewVisibility = View.GONE;
				enabled = true;
				break;
		}
		view.setVisibility(viewVisibility);
		view.setEnabled(enabled);
	}
}
