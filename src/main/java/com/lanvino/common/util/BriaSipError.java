package com.lanvino.common.util;

import android.content.Context;
import android.content.res.Resources;

import com.lanvino.common.sip.SipResponseCode;

public class BriaSipError {

    private static final String TAG = "BriaSipError";

    /**
     * Returns a user-facing message for a SIP error code. With localization on, string resources
     * are tried from most to least specific; otherwise, or when none match, it falls back to "code
     * - description" text.
     */
    public static String getUserMsg(Context ctx, boolean bUseLocalization, int nSipError, String szSipErrorDesc) {
        SipResponseCode eCode = SipResponseCode.Companion.lookup(nSipError);

        if (bUseLocalization) {
            // Android:
            //  1. If there is a localized string, use that.
            //  2. Else, if there is a non-localized string, use that.
            //  3. Else, if there is an unknown localized string, use that instead.
            //  4. Else, if there is an unknown non-localized string, use that instead.
            //  5. Else, display the raw code (ie, 603) and default description

            String szPhrase;
            // Callers must pass a non-null description; an empty one skips the phrase-specific
            // lookup.
            if (!szSipErrorDesc.isEmpty()) {
                szPhrase = getLocalizedSipErrMsg(ctx, false, szSipErrorDesc, nSipError);
                if (!szPhrase.isEmpty()) return szPhrase;
            }

            szPhrase = getLocalizedSipErrMsg(ctx, false, "", nSipError);
            if (!szPhrase.isEmpty()) return szPhrase;

            // Wildcard resources are tried only for three-digit codes; for example 486 tries
            // "tSipErr_4XX" and then "tSipErr_XXX".
            if ((nSipError >= 100) && (nSipError < 1000)) {
                // The suffix is upper-cased by getLocalizedSipErrMsg, so "4xx" becomes "4XX" in
                // the resource name.
                szPhrase = getLocalizedSipErrMsg(ctx, true, (nSipError / 100) + "xx", nSipError);
                if (!szPhrase.isEmpty()) return szPhrase;

                if ((nSipError >= 100) && (nSipError < 1000)) {
                    szPhrase = getLocalizedSipErrMsg(ctx, true, "xxx", nSipError);
                    if (!szPhrase.isEmpty()) return szPhrase;
                }
            }
        }

        // A non-empty caller description is preferred over the table description for the looked-up
        // code.
        if (!szSipErrorDesc.isEmpty()) {
            return nSipError + " - " + szSipErrorDesc;
        }

        return eCode.getCode() + " - " + eCode.getDescription();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Android-Localization
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String findStringById(Context ctx, String szName) {
        if (ctx == null) {
            return "";
        }
        Resources _resources = ctx.getResources();
        // A result of 0 means no resource with that name exists in this package.
        int id = _resources.getIdentifier(szName, "string", ctx.getPackageName());

        if (id == 0) {
            Log.d(TAG, "Could not find string resource, name = " + szName);
            return "";
        }

        return _resources.getString(id);
    }

    /**
     * Builds a resource name from the phrase and code, then formats the string found with the code
     * as its argument. Returns "" when nothing is found or formatting throws.
     */
    private static String getLocalizedSipErrMsg(Context ctx, boolean bWildcard, String szPhrase, int nSipError) {

        // If no descriptive phrase is provide, we will have to make up a name based on the
        // error code. However if a phrase is provided, we can use the more specific name
        // (ie. with the error code appended).

        String szId = "";
        if (!szPhrase.isEmpty()) {
            // Each run of non-word characters becomes one underscore before upper-casing; for
            // example "Busy Here!" gives "BUSY_HERE_".
            szId = szPhrase.replaceAll("[^\\w]", "_").replaceAll("[_]+", "_").toUpperCase();
        }

        if (!bWildcard) {
            if (!szId.isEmpty()) {
                szId = "tSipErr_" + nSipError + "_" + szId;
            } else {
                szId = "tSipErr_" + nSipError;
            }
        } else {
            // With a wildcard and an empty phrase the name stays "", so the lookup finds nothing
            // and returns "".
            if (!szId.isEmpty()) {
                szId = "tSipErr_" + szId;
            }
        }


        try {
            String szFormat = findStringById(ctx, szId);
            // Resource strings may hold a format specifier for the code. A bad specifier throws
            // and lands in the catch below.
            String szText = String.format(szFormat, nSipError);
            return szText;
        } catch (RuntimeException eE) {
            return "";
        }
    }


}
