/*
 * Maps each audio or video codec to two per-network settings, one for cellular and one for WiFi,
 * plus its media type, then answers reverse questions about a setting. A static EnumMap built once
 * at class load maps both settings of every codec back to that codec. Each static query looks the
 * setting up there, then checks which network field it equals or which media type the codec has.
 * Video codecs use one setting for both networks, so that setting counts as both WiFi and cell.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.ESetting;

import java.util.EnumMap;
import java.util.Map;

public enum ECodecType {
    G711u(ESetting.G711uCell, ESetting.G711uWifi, EMediaType.Audio),
    G711a(ESetting.G711aCell, ESetting.G711aWifi, EMediaType.Audio),
    GSM(ESetting.GSMCell, ESetting.GSMWifi, EMediaType.Audio),
    ILBC(ESetting.ILBCCell, ESetting.ILBCWifi, EMediaType.Audio),
    G729(ESetting.G729Cell, ESetting.G729Wifi, EMediaType.Audio),
    G722(ESetting.G722Cell, ESetting.G722Wifi, EMediaType.Audio),
    SILKNB(ESetting.SILKNBCell, ESetting.SILKNBWifi, EMediaType.Audio),
    SILKWB(ESetting.SILKWBCell, ESetting.SILKWBWifi, EMediaType.Audio),
    SILKHD(ESetting.SILKHDCell, ESetting.SILKHDWifi, EMediaType.Audio),
    AMRWB(ESetting.AMRWBCell, ESetting.AMRWBWifi, EMediaType.Audio),
    OPUSFB(ESetting.OPUSFBCell, ESetting.OPUSFBWifi, EMediaType.Audio),
    SPEEXNB(ESetting.SPEEXNBCell, ESetting.SPEEXNBWifi, EMediaType.Audio),
    SPEEXWB(ESetting.SPEEXWBCell, ESetting.SPEEXWBWifi, EMediaType.Audio),

    /**
     * Video codecs pass the same setting for cell and WiFi, so the map holds a single entry for it
     * and both isWifi and isCell return true for it.
     */
    H264(ESetting.H264, ESetting.H264, EMediaType.Video),
    VP8(ESetting.VP8, ESetting.VP8, EMediaType.Video);

    //sCodecSettingsMap maps both WiFi and Cellular codec settings to ECodecType enums
    private static Map<ESetting, ECodecType> sCodecSettingsMap;

    static {
        sCodecSettingsMap = new EnumMap<ESetting, ECodecType>(ESetting.class);
        // The static block runs after all constants are constructed, so each constant's setting
        // fields are already filled in here.
        for (ECodecType codec : ECodecType.values()) {
            sCodecSettingsMap.put(codec.mWifiSetting, codec);
            sCodecSettingsMap.put(codec.mCellSetting, codec);
        }
    }

    /**
     * Parameters come in cell-then-WiFi order, the reverse of the field assignments below, which
     * is why each constant lists its Cell setting first.
     */
    private ECodecType(ESetting cellSetting, ESetting wifiSetting, EMediaType mediaType) {
        mWifiSetting = wifiSetting;
        mCellSetting = cellSetting;
        mMediaType = mediaType;
    }

    public static ECodecType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ECodecType[] vals = ECodecType.values();
        for (ECodecType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }

    private ESetting mWifiSetting;
    private ESetting mCellSetting;
    private EMediaType mMediaType;

    public ESetting getCellSetting() {
        return mCellSetting;
    }

    public ESetting getWifiSetting() {
        return mWifiSetting;
    }

    public EMediaType getMediaType() {
        return mMediaType;
    }

    /**
     * Throws a RuntimeException for a setting that no codec uses, whereas isCodecSetting reports
     * the same case as false.
     */
    public static ECodecType getCodecType(ESetting codecSetting) {
        ECodecType codec = sCodecSettingsMap.get(codecSetting);
        if (codec == null) {
            throw new RuntimeException("Unknown codec setting: " + codecSetting.getName());
        }
        return codec;
    }

    public static boolean isCodecSetting(ESetting codecSetting) {
        return sCodecSettingsMap.get(codecSetting) != null;
    }

    /**
     * True only when the setting is the one stored as WiFi; e.g. G711uCell finds G711u but differs
     * from G711uWifi, so the result is false.
     */
    public static boolean isWifi(ESetting setting) {
        boolean isWifi = false;
        ECodecType codecType = sCodecSettingsMap.get(setting);
        if (codecType != null && setting == codecType.mWifiSetting) {
            isWifi = true;
        }
        return isWifi;
    }

    public static boolean isCell(ESetting setting) {
        boolean isCell = false;
        ECodecType codecType = sCodecSettingsMap.get(setting);
        if (codecType != null && setting == codecType.mCellSetting) {
            isCell = true;
        }
        return isCell;
    }

    public static boolean isVideo(ESetting setting) {
        boolean isVideo = false;
        ECodecType codecType = sCodecSettingsMap.get(setting);
        if (codecType != null && codecType.mMediaType == EMediaType.Video) {
            isVideo = true;
        }
        return isVideo;
    }

    public static boolean isAudio(ESetting setting) {
        boolean isAudio = false;
        ECodecType codecType = sCodecSettingsMap.get(setting);
        if (codecType != null && codecType.mMediaType == EMediaType.Audio) {
            isAudio = true;
        }
        return isAudio;
    }

}
