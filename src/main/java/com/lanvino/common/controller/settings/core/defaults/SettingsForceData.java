/*
 * Records, per integer revision, which global settings and which per-account settings, grouped by
 * a username string, are forced, along with a separately stored force revision number. Records are
 * created lazily: both get methods insert an empty record when none exists, so the contains
 * methods are the way to check without adding one.
 */
package com.lanvino.common.controller.settings.core.defaults;

import android.util.SparseArray;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsForceData {

	/**
	 * Set only through the setter, defaults to 0, and is not tied to the keys in mForceData.
	 */
	private int mForceRevision;
	/**
	 * SparseArray maps int keys to objects and returns null for an absent key.
	 */
	private SparseArray<RevisionForceData> mForceData = new SparseArray<RevisionForceData>();

	public int getForceRevision() {
		return mForceRevision;
	}
	
	public void setForceRevision(int forceRevision) {
		this.mForceRevision = forceRevision;
	}
	
	public boolean containsRevisionForceData(int revision) {
		return (mForceData.get(revision) != null);
	}
	
	/**
	 * Example: on an empty array, getRevisionForceData(7) stores new data with revision 7, after
	 * which containsRevisionForceData(7) returns true.
	 */
	public RevisionForceData getRevisionForceData(int revision) {
		RevisionForceData data = mForceData.get(revision);
		if (data == null) {
			data = new RevisionForceData(revision);
			mForceData.put(revision, data);
		}
		return data;
	}
	
	public static class RevisionForceData {
		
		private int mRevision;
		private Set<ESetting> mForcedSettings = EnumSet.noneOf(ESetting.class);
		private Map<String, Set<EAccountSetting>> mForcedAccountSettings = new HashMap<String, Set<EAccountSetting>>();

		public RevisionForceData(int revision) {
			this.mRevision = revision;
		}
		
		public int getRevision() {
			return mRevision;
		}

		/**
		 * Returns the live set, so callers mark settings as forced by adding to it.
		 */
		public Set<ESetting> getForcedSettings() {
			return mForcedSettings;
		}
		
		public boolean containsForcedAccountSettings(String username) {
			return (mForcedAccountSettings.containsKey(username));
		}
		
		/**
		 * Same lazy pattern per username; HashMap also accepts a null username as a key.
		 */
		public Set<EAccountSetting> getForcedAccountSettings(String username) {
			Set<EAccountSetting> settings = mForcedAccountSettings.get(username);
			if (settings == null) {
				settings = EnumSet.noneOf(EAccountSetting.class);
				mForcedAccountSettings.put(username, settings);				
			}
			return settings;
		}
	}
}
