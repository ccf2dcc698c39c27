/*
 * Three fixed choices for which app is in the foreground after an inter-container request: the
 * peer, this app, or no preference.
 */
package com.lanvino.common.mdm.gd.appkinetics;

/**
 * Which application should be in the foreground when an AppKinetics (inter-container) request is
 * sent: the receiving service provider, this app, or whatever the service decides. This build has
 * no Good Dynamics library, so the handler only carries the choice.
 */
public enum GDICCForegroundOptions {
	PreferPeerInForeground,
	PreferMeInForeground,
	NoForegroundPreference
}
