/*
 * Is the single route the app takes to create files, open streams and get SharedPreferences, so
 * all storage goes through whichever implementation is chosen. Implementers must supply the
 * abstract creators. The default methods describe plain app storage and need BriaApplication to be
 * running, because they read its files directory or its settings through the singleton instance.
 */
package com.lanvino.common.mdm;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvino.common.BriaApplication;
import com.lanvino.common.controller.settings.core.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * File, stream and preference access of the app, so that an MDM build can put its own secure
 * storage behind them (plain platform access without MDM, see DefaultIOFactory).
 */
public interface IOFactory {
    File newFile(String pathname);

    File newFile(File parent, String child);

    File newFile(String parent, String child);

    FileInputStream newFileInputStream(String pathname) throws FileNotFoundException;

    FileInputStream newFileInputStream(File file) throws FileNotFoundException;

    FileInputStream openInputStream(Context ctx, String name) throws FileNotFoundException;

    FileOutputStream newFileOutputStream(String pathname) throws FileNotFoundException;

    FileOutputStream newFileOutputStream(File file) throws FileNotFoundException;

    FileOutputStream openOutputStream(Context ctx, String name, int mode) throws FileNotFoundException;

    SharedPreferences getSharedPreferences(Context ctx, String name, int mode);

    SharedPreferences getDefaultSharedPreferences(Context ctx);

    String getSharedPreferencesRootPath(Context ctx);

    /** Whether settings are kept as XML files of this factory (false: in the settings database). */
    default boolean getSupportXmlStorage() {
        // These defaults keep settings in the settings database and files in the app's own tree; a
        // factory overrides them only when it has storage of its own.
        return false;
    }

    /** Whether this factory keeps its own file tree (false: the app's own files). */
    default boolean getSupportFileTree() {
        return false;
    }

    /** The directory of this factory's raw files: the app's files directory without MDM. */
    default File getSafeRawFilesDir(boolean create) {
        File dir = BriaApplication.getInstance().getFilesDir();
        // With create false the directory is returned whether or not it exists; with create true,
        // mkdirs runs only when it is missing.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The settings of the app, kept under the given directory; the settings database lives in
     * the app's own storage, so without MDM the directory only tells where the files go.
     */
    static Settings getSettingsStorage(File directory) {
        // Every directory passed in gives the same call on the application context.
        return Settings.get(BriaApplication.getInstance());
    }
}
