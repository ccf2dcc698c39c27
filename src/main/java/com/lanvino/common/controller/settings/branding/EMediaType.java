/*
 * Says whether a codec entry concerns sound or moving pictures.
 */
package com.lanvino.common.controller.settings.branding;

/**
 * Media a codec carries.
 */
public enum EMediaType {
	Audio,
	Video
}
