/*
 * An outgoing call feature that fixes its call type at construction. It also provides a static
 * check that classifies a dialled URI as one-to-one intercom, group intercom or a generic call,
 * using the intercom settings.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.MediaEncryption;

import java.util.List;

public class OutgoingIntercomCallFeature extends OutgoingCallFeature {
    private final String LOG_TAG = "OutgoingIntercomCallFeature";

    public OutgoingIntercomCallFeature(CallManager sdkManager, String destinationUri, EEncryptAudio type, boolean offerVideo, CallData.ECallType callType, MediaEncryption mediaEncryption) {
        super(sdkManager, destinationUri, type, offerVideo, mediaEncryption);
        // A non-Generic type set here is kept by setSipAccount.
        this.callType = callType;
    }

    /**
     * Returns Generic for null or blank input, when the intercom feature is off, or when
     * one-to-one and group intercom are both off and there is no direct service code.
     */
    public static CallData.ECallType isIntercomNumber(ISettingsReader<ESetting> settings, String urlToCheck) {
        if(settings == null || urlToCheck == null || urlToCheck.trim().equals("")) {
            return CallData.ECallType.Generic;
        }

        if (!settings.getBool(ESetting.FeatureIntercom) ||
            (!settings.getBool(ESetting.OneToOneIntercomEnabled) &&
             !settings.getBool(ESetting.GroupIntercomEnabled) &&
             settings.getStr(ESetting.IntercomDirectServiceCode).equals(""))) {
            return CallData.ECallType.Generic;
        }

        // Strips everything up to "sip:" and everything from the first "@". For example,
        // "sip:201@host" gives "201".
        String urlReturned = urlToCheck;

        if(urlToCheck.contains("sip:")){
           urlReturned = urlToCheck.substring(urlToCheck.indexOf("sip:") + 4);
        }

        String intercomNum = urlReturned.contains("@") ? urlReturned.substring(0,urlReturned.indexOf("@")) : urlReturned;

        intercomNum = intercomNum.trim();

        // A direct service code match wins before either index map is checked.
        if(intercomNum.equals(settings.getStr(ESetting.IntercomDirectServiceCode))) {
            return CallData.ECallType.INTERCOM_1TO1;
        }

        // Each map entry is compared by the text before its first colon. For example,
        // "201:Kitchen" matches 201. The one-to-one map is checked first, so a number in both maps
        // counts as one-to-one.
        List<String> OneToOneIntercomIndexMap = settings.getList(ESetting.IntercomIndexMap, String.class);

        if(OneToOneIntercomIndexMap != null){
	        for(int i = 0; i < OneToOneIntercomIndexMap.size(); i ++){
	            String number = OneToOneIntercomIndexMap.get(i);

	            if(number != null && number.indexOf(":") > -1) {
	                number = number.substring(0, number.indexOf(":"));
	            }

	            if(intercomNum.equals(number))
	            {
	                return CallData.ECallType.INTERCOM_1TO1;
	            }
	        }
        }

        List<String> GroupIntercomIndexMap = settings.getList(ESetting.IntercomGroupIndexMap, String.class);

        if(GroupIntercomIndexMap != null){
	        for(int i = 0; i < GroupIntercomIndexMap.size(); i ++){
	            String number = GroupIntercomIndexMap.get(i);

	            if(number != null && number.indexOf(":") > -1) {
	                number = number.substring(0, number.indexOf(":"));
	            }

	            if(intercomNum.equals(number))
	            {
	                return CallData.ECallType.INTERCOM_1TOMANY;
	            }
	        }
        }
        return CallData.ECallType.Generic;
    }
}
