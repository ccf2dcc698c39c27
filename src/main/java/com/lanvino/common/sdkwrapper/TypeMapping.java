/*
 * Translates SDK call-state codes and codec names into app enums. Call states map through a fixed
 * switch, and any unknown code falls back to STATE_NULL. Codecs map by scanning CodecMapping in
 * declaration order and returning the type of the first entry whose case-insensitive regex is
 * found anywhere in the codec name, or null if no entry matches.
 */
package com.lanvino.common.sdkwrapper;

import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.observers.ECallStates;
import com.rendator.sdk.pb.Audio;
import com.rendator.sdk.pb.Video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeMapping {

	private static final String LOG_TAG = TypeMapping.class.getSimpleName();

	/**
	 * Several codes share a state: 1010, 1030 and 1050 all give STATE_EARLY, and 1000 and 1020
	 * give STATE_CALLING, while 1040 gives STATE_CONFIRMED.
	 */
	static ECallStates mapCallState(int aCallState) {
		switch (aCallState) {

		case 0:
			return ECallStates.STATE_NULL;

		case 1000:
		case 1020:
			return ECallStates.STATE_CALLING;

		case 1010:
			return ECallStates.STATE_EARLY;

		case 1050:
			return ECallStates.STATE_EARLY;

		case 1040:
			return ECallStates.STATE_CONFIRMED;

		case 1030:
			return ECallStates.STATE_EARLY;

		default:
			return ECallStates.STATE_NULL;
		}
	}

	public static ECodecType mapCodecType(Audio.AudioCodecInfo codecInfo) {
		for(CodecMapping mapping : CodecMapping.values()) {
			if(mapping.match(codecInfo)) {
				return mapping.type;
			}
		}
		return null;
	}

	static ECodecType mapCodecType(Video.VideoCodecInfo codecInfo) {
		for(CodecMapping mapping : CodecMapping.values()) {
			if(mapping.match(codecInfo)) {
				return mapping.type;
			}
		}
		return null;
	}

	/**
	 * Declaration order matters because the first match wins and the patterns are unanchored, so
	 * any name containing "opus" maps to OPUSFB, and "G.711u" matches G711u before G711a is tried.
	 */
	private static enum CodecMapping {
		ILBC(ECodecType.ILBC, "ilbc"),
		G711u(ECodecType.G711u, "g\\.?711.*u"),
		G711a(ECodecType.G711a, "g\\.?711.*a"),
		G722(ECodecType.G722, "g\\.?722"),
		G729(ECodecType.G729, "g\\.?729"),
		AMRWB(ECodecType.AMRWB, "amr wideband"),
		SILKNB(ECodecType.SILKNB, "silk narrowband"),
		SILKWB(ECodecType.SILKWB, "silk wideband"),
		SILKHD(ECodecType.SILKHD, "silk super-wideband"),
		OPUSFB(ECodecType.OPUSFB, "opus"),
		SPEEXNB(ECodecType.SPEEXNB, "speex narrowband"),
		SPEEXWB(ECodecType.SPEEXWB, "speex wideband"),
		GSM(ECodecType.GSM, "GSM"),
		/**
		 * The optional unescaped dot matches any one character or none, so "h264" and "h-264" also match.
		 */
		H264(ECodecType.H264, "h.?264"),
		VP8(ECodecType.VP8, "vp8");

		public final ECodecType type;
		private final String pattern;
		CodecMapping(ECodecType type, String pattern) {
			this.pattern = pattern;
			this.type = type;
		}

		public boolean match(Audio.AudioCodecInfo codecInfo) {
			// find() searches anywhere in the name, so "G.722.1" also maps to G722.
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(codecInfo.getCodecName());
			return matcher.find();
		}

		public boolean match(Video.VideoCodecInfo codecInfo) {
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(codecInfo.getCodecName());
			return matcher.find();
		}
	}
}
