/*
 * Stores the own presence in the ImPresenceData setting as a single string: the status ordinal,
 * the separator, then the URL-encoded note. For example, ordinal 2 with note "at lunch" becomes
 * "2#!#!#at+lunch". getPresenceFromSettings splits that string and rebuilds an OwnPresence.
 */
package com.lanvino.common.controller.presence;

import android.text.TextUtils;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.util.CrashInDebug;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class OwnPresenceRepository {

    private static final String FIELD_SEPARATOR = "#!#!#";
    private static final String TAG = "OwnPresenceRepository";
    private final ISettings<ESetting> mSettings;

    public OwnPresenceRepository(ISettings<ESetting> settings) {
        mSettings = settings;
    }

    public void savePresenceToSettings(OwnPresence ownPresence) {

        // Stored as an ordinal, so reordering EPresenceStatus changes what saved values mean.
        String status = ownPresence.getStatus().ordinal() + "";

        String note = ownPresence.getRealPresenceNote();

        // If encoding fails, the saved note is empty.
        String encodedNote = "";
        try {
            encodedNote = URLEncoder.encode(note, "UTF-8");
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }

        String mergedPresence = String.format("%s%s%s", status, FIELD_SEPARATOR, encodedNote);

        mSettings.set(ESetting.ImPresenceData, mergedPresence);
    }

    public Optional<OwnPresence> getPresenceFromSettings() {

        String mergedPresence = mSettings.getStr(ESetting.ImPresenceData);

        // Returns missing when nothing is saved, when only the separator is saved, or when the
        // separator is absent.
        if (TextUtils.isEmpty(mergedPresence) || mergedPresence.equals(FIELD_SEPARATOR)
                || !mergedPresence.contains(FIELD_SEPARATOR)) {
            return Optional.missing();
        }

        // With an empty note, e.g. "2#!#!#", split drops the trailing empty field and yields one
        // element.
        String[] tmp = mergedPresence.split(FIELD_SEPARATOR);
        final EPresenceStatus status = getPresenceStatus(tmp[0]);
        String note = "";
        // A single element leaves the note empty.
        if (tmp.length > 1) {
            try {
                // If decoding fails, the still-encoded text is kept as the note.
                tmp[1] = URLDecoder.decode(tmp[1], "UTF-8");
            } catch (Exception e) {
                CrashInDebug.with(TAG, e);
            }
            note = tmp[1];
        }

        return Optional.strict(new OwnPresence(status, note));
    }

    /**
     * Falls back to Unknown when the text is not a number or matches no ordinal.
     */
    private EPresenceStatus getPresenceStatus(String statusStr) {
        EPresenceStatus status = EPresenceStatus.Unknown;

        try {
            int ordinal = Integer.parseInt(statusStr);
            for (EPresenceStatus each : EPresenceStatus.values()) {
                if (each.ordinal() == ordinal) {
                    status = each;
                    break;
                }
            }
        } catch (Exception e) {
            CrashInDebug.with(TAG, new RuntimeException("statusStr: " + statusStr, e));
        }
        return status;
    }
}
