/*
 * Gathers the MDM policy checks and the app data wipe behind static calls. The policy answers are
 * fixed: because isDataLeakagePolicyEnforced always returns false, isCopyPasteRestricted is false
 * on every build. The wipe has two routes: wipeAllDataWithPackageManager asks the system first and
 * falls back to wipeAllData, which deletes the app's data directory tree by hand.
 */
package com.lanvino.common.mdm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

import java.io.File;

/**
 * What the MDM (Good Dynamics) policies ask of the app: data leakage and copy/paste limits,
 * branding of the MDM screens, and wiping the app's data.
 */
public final class MdmUtils {
    private static final String TAG = "MdmUtils";

    private MdmUtils() {
    }

    /** Whether the MDM policy forbids data leaving the app; there is no MDM library in this build. */
    public static boolean isDataLeakagePolicyEnforced() {
        return false;
    }

    /** Copy and paste are restricted when the data leakage policy is enforced in an MDM build. */
    public static boolean isCopyPasteRestricted(Context context) {
        // Both must hold; the build check runs first, so the policy is asked only on MDM builds.
        return Utils.Build.isGoodDynamicsBuild(context) && isDataLeakagePolicyEnforced();
    }

    /** Takes cut, copy and paste away from the field's text selection menu. */
    public static void blockCopyPasteOnEditText(EditText editText) {
        // With long click off, a long press no longer opens the selection menu; the callback below
        // covers selections started any other way.
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false from onCreateActionMode cancels the action mode, so no cut, copy
                // or paste menu is shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /** Shows the brand logo on the MDM library's screens; there are none without the library. */
    public static void applyGoodBranding(Activity activity, Drawable logo) {
        Log.d(TAG, "applyGoodBranding: no MDM library in this build");
    }

    /** Deletes the app's files, databases and preferences (an MDM wipe). */
    public static void wipeAllData(Context context) {
        Log.w(TAG, "Wiping all app data");
        // The parent of the files directory is the app's data directory, so its children cover
        // files, databases and preferences alike.
        File dataDir = context.getFilesDir().getParentFile();
        if (dataDir == null) {
            return;
        }
        File[] children = dataDir.listFiles();
        // listFiles gives null when the path cannot be listed as a directory, and then nothing is
        // deleted.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The native libraries are not app data.
            if (!"lib".equals(child.getName())) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete cannot remove a directory that is not empty; for a
        // plain file listFiles is null and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed delete is only logged, and the wipe carries on with the remaining files.
        if (!file.delete()) {
            Log.w(TAG, "Could not delete " + file);
        }
    }

    /** Has the system clear all the app's data, which also ends the process. */
    public static void wipeAllDataWithPackageManager(Context context) {
        Log.w(TAG, "Clearing app data through the activity manager");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // clearApplicationUserData returns false when the request could not be made; only then, or
        // when there is no ActivityManager, does the manual wipe run.
        if (am == null || !am.clearApplicationUserData()) {
            wipeAllData(context);
        }
    }
}
