/*
 * Parses an Android call Intent into a dial target. The constructor removes whitespace from the
 * data URI, loadNumber takes the number from its host or a fallback, and each query pair goes to
 * loadUriData, which sets account, display name, dial and video. An intent extra supplies the
 * account when the URI gave none. Getters only read the results.
 */
package com.lanvino.common.controller.phone;

import android.content.Intent;
import android.text.TextUtils;

import com.lanvino.common.util.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class CallIntentParseResult {
    private boolean mDial = false;
    private boolean mVideo = false;
    private String mDisplayName = null;
    private String mNumber = null;
    private String mAccountIdentifier = null;
    private URI mData;
    private String mScheme;

    /**
     * With no scheme it returns right after parsing, so only the action's dial flag can be set.
     */
    public CallIntentParseResult(Intent aIntent) throws Exception {
        if (aIntent.getData() == null) {
            throw new IllegalArgumentException("Intent#data must be a non-null value!");
        }
        
        if (Objects.equals(aIntent.getAction(), Intent.ACTION_CALL) || Objects.equals(aIntent.getAction(), "FAST_SHORTCUT_ACTION_CALL")) {
            mDial = true;
        }

        // Removes every whitespace character, not just the ends: "tel:555 1234" becomes
        // "tel:5551234". An invalid result throws URISyntaxException.
        mData = new URI(aIntent.getData().toString().trim().replaceAll("\\s", "")); // white spaces are removed before parsing
        mScheme = mData.getScheme();

        if (mScheme == null || mScheme.trim().isEmpty()) {
            return;
        }

        // Must run before the query is read: loadNumber may replace an opaque URI such as
        // "sip:100?video" with its "//" form, and only then does getQuery see the parameters.
        loadNumber();

        String lQuery = mData.getQuery();
        if (lQuery == null || lQuery.trim().isEmpty()) {
            lQuery = "";
        }

        if (lQuery.trim().startsWith("?")) {
            lQuery = lQuery.replaceFirst("\\?", "").trim();
        }

        // Pairs are split on "=": the first non-empty token becomes the key and the last later one
        // the value, so "display==Desk" gives Desk and a bare "video" gives null.
        String[] lParams = lQuery.split("&");
        for (String lParam : lParams) {
            if (lParam == null || lParam.trim().isEmpty()) {
                continue;
            }

            String[] lParamKeyValue = lParam.split("=");
            String lKeyParam = null;
            String lValueParam = null;
            for (String lToken : lParamKeyValue) {
                if (lToken == null || lToken.trim().isEmpty()) {
                    continue;
                }

                if (lKeyParam == null) {
                    lKeyParam = lToken.trim();
                } else {
                    lValueParam = lToken.trim();
                }
            }

            loadUriData(lKeyParam, lValueParam);
        }

        // The extra is used only when no account parameter came from the URI.
        if (TextUtils.isEmpty(mAccountIdentifier) && !TextUtils.isEmpty(aIntent.getStringExtra("EXTRA_CALL_ACCOUNT_IDENTIFIER"))) {
            mAccountIdentifier = aIntent.getStringExtra("EXTRA_CALL_ACCOUNT_IDENTIFIER");
        }
    }

    private void loadNumber() throws URISyntaxException {
        mNumber = mData.getHost();

        if (mNumber == null || mNumber.trim().isEmpty()) {
            if (!mData.getSchemeSpecificPart().startsWith("//")) {
                String lSchemeSpecificPart = mData.toString();
                lSchemeSpecificPart = lSchemeSpecificPart.replaceFirst(mScheme + ":", mScheme + "://");
                mData = new URI(lSchemeSpecificPart);
                mNumber = mData.getHost();
            }

            if (mNumber == null || mNumber.trim().isEmpty()) {
                String lSchemeSpecificPart = mData.getSchemeSpecificPart();
                if (lSchemeSpecificPart != null && lSchemeSpecificPart.contains("?")) {
                    mNumber = lSchemeSpecificPart.substring(2, lSchemeSpecificPart.indexOf('?'));
                } else if (lSchemeSpecificPart != null) {
                    mNumber = lSchemeSpecificPart.substring(2);
                }
            }
        }

        if (mData.getUserInfo() != null && !mData.getUserInfo().trim().isEmpty()) {
            mNumber = mData.getUserInfo().trim()+"@"+mNumber;
        }
    }

    /**
     * Keys match case-insensitively. dial can only switch on, never clearing a dial set by the
     * action; video is assigned, so the last video parameter wins, and a bare key means true.
     */
    private void loadUriData(String aKey, String aValue) {
        // skip null keys
        if (aKey == null) {
            return;
        }

        if (aKey.equalsIgnoreCase("account") && aValue != null) {
            mAccountIdentifier = aValue.trim();
        } else if (aKey.equalsIgnoreCase("display") && aValue != null) {
            mDisplayName = aValue.trim();
        } else if (aKey.equalsIgnoreCase("dial")) {
            mDial |= aValue == null || !aValue.trim().equalsIgnoreCase("false");
        } else if (aKey.equalsIgnoreCase("video")) {
            mVideo = aValue == null || !aValue.trim().equalsIgnoreCase("false");
        }
    }

    public String getCleanNumber() {
        return Validator.cleanSipUri(mNumber);
    }

    public String getAccountIdentifier() {
        return mAccountIdentifier;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isDialRequested() {
        return mDial;
    }

    public boolean isVideoRequested() {
        return mVideo;
    }
}
