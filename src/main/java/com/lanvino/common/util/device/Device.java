/*
 * Turns the platform's build manufacturer and model strings into enum values once, in the
 * constructor, and then answers questions about them. The manufacturer is matched by
 * case-insensitive equality. The model is lowercased and run through a chain of substring, prefix
 * and equality tests where the first match wins. Anything unmatched becomes Unknown and is logged
 * as a warning. isDeviceIdBuggy and isRestricted derive only from the stored values, while the
 * firmware and verbose-model getters read Build afresh on every call.
 */
package com.lanvino.common.util.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The Context is used only while constructing, to read the screen size, and is not kept, so an
 * instance can outlive it.
 */
public class Device {

	private static final String TAG = "Device";
	
	/**
	 * Values are assigned only by the constructor's model chain, with Unknown as the fallback;
	 * ModelsNeedSpeakerToggle is shared by several unrelated model strings rather than standing
	 * for one device.
	 */
	public enum EModel {
		AcerA501,
		AlcatelA450TL,
		AsusTransformer,
		Dmp5000,
		GoogleNexus4,
		GoogleNexus5,
		GoogleNexus7,
		GoogleNexus7_2013,
		GoogleNexusOne,
		GooglePixelXL,
		GooglePixel2,
		HtcOne,
		KindleFire1stGen,
		KindleFire2ndGen,
		KindleFireHD7_2ndGen,
		KindleFireHD7_3rdGen,
		KindleFireHD89_2ndGen,
		KindleFireHDX7_3rdGen,
		KindleFireHDX89_3rdGen,
		Mc40n0,
		Mi5,
		ModelsNeedSpeakerToggle,
		MotorolaMilestone,
		Note3,
		SamsungGalaxyNote8,
		SamsungGalaxyS1,
		SamsungGalaxyS2,
		SamsungGalaxyS3,
		SamsungGalaxyS4,
		SamsungGalaxyTab4_80,
		SamsungP3100,
		SamsungP5110,
		SamsungP7500,
		SamsungP7510,
		SonyXperiaLT30P,
		WideflyWF360,
		Xoom2,
		SamsungS8Plus,
		SamsungS9Plus,
		HoneywellCK65,
		Unknown,
	}

	/**
	 * Every value except Unknown corresponds to exactly one manufacturer string compared ignoring
	 * case; ZebraTechnologies is the only one whose string contains a space.
	 */
	public enum EManufacturer {
		Acer,
		Alcatel,
		Amazon,
		Asus,
		Dialogic,
		Honeywell,
		HTC,
		LGE,
		Motorola,
		Panasonic,
		Samsung,
		Sony,
		Widefly,
		ZTE,
		Xiaomi,
		ZebraTechnologies,
		Unknown,
	}

	private EManufacturer mManufacturer;
	private EModel mModel;
	/**
	 * Filled per instance at the end of the constructor; isDeviceIdBuggy consults nothing else.
	 */
	private Set<EModel> mDeviceIdBuggyModels;
	
	public Device(Context context) {
		// String.valueOf turns a null MANUFACTURER into the text "null", so the chain never throws
		// and such a device ends up as Unknown.
		String manufacturer = String.valueOf(Build.MANUFACTURER);
		if (manufacturer.equalsIgnoreCase("Acer")) {
			mManufacturer = EManufacturer.Acer;
		} else if (manufacturer.equalsIgnoreCase("Alcatel")) {
			mManufacturer = EManufacturer.Alcatel;
		} else if (manufacturer.equalsIgnoreCase("Amazon")) {
			mManufacturer = EManufacturer.Amazon;
		} else if (manufacturer.equalsIgnoreCase("Asus")) {
			mManufacturer = EManufacturer.Asus;
		} else if (manufacturer.equalsIgnoreCase("Dialogic")) {
			mManufacturer = EManufacturer.Dialogic;
		} else if (manufacturer.equalsIgnoreCase("Honeywell")) {
			mManufacturer = EManufacturer.Honeywell;
		} else if (manufacturer.equalsIgnoreCase("HTC")) {
			mManufacturer = EManufacturer.HTC;
		} else if (manufacturer.equalsIgnoreCase("LGE")) {
			mManufacturer = EManufacturer.LGE;
		} else if (manufacturer.equalsIgnoreCase("Motorola")) {
			mManufacturer = EManufacturer.Motorola;
		} else if (manufacturer.equalsIgnoreCase("Panasonic")) {
			mManufacturer = EManufacturer.Panasonic;
		} else if (manufacturer.equalsIgnoreCase("Samsung")) {
			mManufacturer = EManufacturer.Samsung;
		} else if (manufacturer.equalsIgnoreCase("Sony")) {
			mManufacturer = EManufacturer.Sony;
		} else if (manufacturer.equalsIgnoreCase("Widefly")) {
			mManufacturer = EManufacturer.Widefly;
		} else if (manufacturer.equalsIgnoreCase("ZTE")) {
			mManufacturer = EManufacturer.ZTE;
		} else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
			mManufacturer = EManufacturer.Xiaomi;
		} else if (manufacturer.equalsIgnoreCase("Zebra Technologies")) {
			mManufacturer = EManufacturer.ZebraTechnologies;
		} else {
			mManufacturer = EManufacturer.Unknown;
			Log.w(TAG, manufacturer + ": add me to the manufacturers list");
		}

		// Lowercasing with Locale.ROOT keeps results independent of the user's language, which
		// means every contains and startsWith literal below must be lowercase, while the
		// equalsIgnoreCase branches may use any case.
		String model = String.valueOf(Build.MODEL).toLowerCase(Locale.ROOT);
		
		// Branch order matters because the first match wins and most tests are substring or prefix
		// tests, so moving a broad test upward can swallow models that a later branch was meant to
		// catch.
		if (model.contains("milestone")) {
			mModel = EModel.MotorolaMilestone;
		} else if (model.contains("transformer")) {
			mModel = EModel.AsusTransformer;
		} else if (model.contains("nexus 4")) {
			mModel = EModel.GoogleNexus4;
		} else if (model.contains("nexus 5")) {
			mModel = EModel.GoogleNexus5;
		} else if (model.contains("nexus 7")) {
			// Both Nexus 7 values share the same model text, so only this branch needs the
			// Context, and the screen size decides between them.
			Point screenSize = AndroidUtils.Screen.getScreenSize(context);
			// Both sides must be under 1824 to get the older value: 1280x800 gives GoogleNexus7,
			// while 1920x1200 fails on 1920 and gives GoogleNexus7_2013.
			if (screenSize.x < 1824 && screenSize.y < 1824) {
				mModel = EModel.GoogleNexus7;
			} else { // 1920x1200
				mModel = EModel.GoogleNexus7_2013;
			}
		} else if (
			model.contains("razr") || 
			model.startsWith("xt907") ||
			model.startsWith("vertu ti") ||
			model.startsWith("xt925")
		) {
			// razr may appear anywhere in the model string, but the other three strings match only
			// as prefixes.
			mModel = EModel.ModelsNeedSpeakerToggle;
		} else if (model.contains("gt-p7500")) {
			mModel = EModel.SamsungP7500;
		} else if (model.contains("gt-p7510")) {
			mModel = EModel.SamsungP7510;
		} else if (model.contains("gt-p5110")) {
			mModel = EModel.SamsungP5110;
		} else if (model.contains("gt-p3100")) {
			mModel = EModel.SamsungP3100;
		} else if (model.contains("a501")) {
			mModel = EModel.AcerA501;
        } else if (model.contains("lt30p")) {
            mModel = EModel.SonyXperiaLT30P;
		} else if (model.contains("dmp5000")) {
			mModel = EModel.Dmp5000;
		} else if (model.equalsIgnoreCase("htc one")){
            mModel = EModel.HtcOne;
        } else if (model.contains("sm-n9005")){
            mModel = EModel.Note3;
        // samsung S3
		} else if (model.startsWith("gt-i9300") ||
				   model.startsWith("gt-i9305") ||
				   model.startsWith("gt-i9308") ||
				   model.startsWith("sch-i535") ||
				   model.startsWith("sch-i939") ||
				   model.startsWith("sch-j021") ||
				   model.startsWith("sch-r530") ||
				   model.startsWith("sgh-i747") ||
				   model.startsWith("sgh-n035") ||
				   model.startsWith("sgh-n064") ||
				   model.startsWith("sgh-t999") ||
				   model.startsWith("shv-e210") ||
				   model.startsWith("sph-l710")) {
			mModel = EModel.SamsungGalaxyS3;
        // samsung S4
		} else if (model.startsWith("gt-i9500") ||
				   model.startsWith("gt-i9502") ||
				   model.startsWith("gt-i9505") ||
				   model.startsWith("gt-i9506") ||
				   model.startsWith("gt-i9508") ||
				   model.startsWith("sch-i545") ||
				   model.startsWith("sch-i959") ||
				   model.startsWith("sch-r970") ||
				   model.startsWith("sgh-i337") ||
				   model.startsWith("sgh-m919") ||
				   model.startsWith("sgh-n045") ||
				   model.startsWith("shv-e300") ||
				   model.startsWith("sph-l720") ) {
			mModel = EModel.SamsungGalaxyS4;
        // samsung S1
		} else if (model.startsWith("gt-i9000"))  {
			mModel = EModel.SamsungGalaxyS1;
        // samsung S2
		} else if (model.startsWith("gt-i9100")) {
			mModel = EModel.SamsungGalaxyS2;
        // samsung Galaxy Note 8
		} else if (model.startsWith("sgh-i467") ||
				model.startsWith("gt-n51")){
			mModel = EModel.SamsungGalaxyNote8;
        } else if (model.equalsIgnoreCase("kfapwi") || // Amazon Kindle Fire HDX 8.9" (3rd generation)
                   model.equalsIgnoreCase("kfapwa")) {
			mModel = EModel.KindleFireHDX89_3rdGen;
        } else if (model.equalsIgnoreCase("KFOT")) { // Amazon Kindle Fire (2nd generation)
            mModel = EModel.KindleFire2ndGen;
        } else if (model.equalsIgnoreCase("Kindle Fire")) { // Amazon Kindle Fire (1st generation)
            mModel = EModel.KindleFire1stGen;
        } else if (model.equalsIgnoreCase("kfthwi") || // Amazon Kindle Fire HDX 7" (3rd generation)
                   model.equalsIgnoreCase("kfthwa")) {
           mModel = EModel.KindleFireHDX7_3rdGen;
		} else if (model.equalsIgnoreCase("kfsowi")) { // Amazon Kindle Fire HD 7" (3rd generation)
			mModel = EModel.KindleFireHD7_3rdGen;
		} else if (model.equalsIgnoreCase("kfjwa") || // Amazon Kindle Fire HD 8.9" (2nd generation)
				   model.equalsIgnoreCase("kfjwi")) {
			mModel = EModel.KindleFireHD89_2ndGen;
		} else if (model.equalsIgnoreCase("kftt")) { // Amazon Kindle Fire HD 7" (2nd generation)
			mModel = EModel.KindleFireHD7_2ndGen;
		} else if (model.equalsIgnoreCase("xoom 2")) {
			mModel = EModel.Xoom2;
		} else if (model.equalsIgnoreCase("nexus one")) {
			mModel = EModel.GoogleNexusOne;
		} else if (model.equalsIgnoreCase("Pixel XL")) { // Google Pixel XL
			mModel = EModel.GooglePixelXL;
		} else if (model.equalsIgnoreCase("Pixel 2")) { // Google Pixel 2
			mModel = EModel.GooglePixel2;
		}else if (model.startsWith("sm-t330")) { // Samsung Tab 4 SM-T33x
			mModel = EModel.SamsungGalaxyTab4_80;
		} else if (model.equalsIgnoreCase("WF360")) { // Widefly WF360
			mModel = EModel.WideflyWF360;
		} else if (model.equalsIgnoreCase("mi 5")) { // Xiaomi Mi 5
            mModel = EModel.Mi5;
		} else if (model.equalsIgnoreCase("mc40n0")) {
            mModel = EModel.Mc40n0;
		} else if (model.equalsIgnoreCase("A450TL")) {
			mModel = EModel.AlcatelA450TL;
		} else if (model.equalsIgnoreCase("SM-G955W")) {
			mModel = EModel.SamsungS8Plus;
		} else if (model.equalsIgnoreCase("SM-G965W")) {
			mModel = EModel.SamsungS9Plus;
		}  else if (model.equalsIgnoreCase("CK65")) {
			mModel = EModel.HoneywellCK65;
		} else {
			mModel = EModel.Unknown;
			// The raw lowercased model is logged so that it can be added to the chain.
			Log.w(TAG, model + ": add me to the model list");
		}

		// Adding a model to this set is the only way for isDeviceIdBuggy to return true for it.
		mDeviceIdBuggyModels = new HashSet<EModel>();
		mDeviceIdBuggyModels.add(EModel.WideflyWF360);
	}

	public EManufacturer getManufacturer() {
		return mManufacturer;
	}
	
	public EModel getModel() {
		return mModel;
	}

	public boolean isDeviceIdBuggy() {
		// Unknown is never in the set, so an unrecognised model always reports false.
		return mDeviceIdBuggyModels.contains(mModel);
	}

	public String getFirmwareVersion() {
		return Build.VERSION.RELEASE;
	}

    public String getDeviceModelVerbose(){
        // Uses the raw Build strings, not the lowercased or mapped values, so a model M made by
        // maker K gives "M [K]".
        return Build.MODEL + " [" + Build.MANUFACTURER + "]";
    }

	public boolean isRestricted() {
		// Depends on the manufacturer alone, so every model from these four makers counts,
		// including models that mapped to Unknown.
		return mManufacturer==EManufacturer.Dialogic || mManufacturer==EManufacturer.Honeywell ||
			   mManufacturer==EManufacturer.Panasonic || mManufacturer==EManufacturer.ZebraTechnologies;
	}

	public boolean isHoneywell() {
		return mManufacturer==EManufacturer.Honeywell;
	}
}
