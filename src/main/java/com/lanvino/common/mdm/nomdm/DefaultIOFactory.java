/*
 * Implements IOFactory by calling java.io, Context and androidx.preference directly, with no
 * wrapping. Files, streams and shared preferences therefore go to the app's ordinary storage. The
 * stream and preference methods take the Context to use on each call rather than holding one.
 */
package com.lanvino.common.mdm.nomdm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanvino.common.mdm.IOFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DefaultIOFactory implements IOFactory {

    @Override
    public File newFile(String pathname) {
        return new File(pathname);
    }

    @Override
    public File newFile(File parent, String child) {
        return new File(parent, child);
    }

    @Override
    public File newFile(String parent, String child) {
        return new File(parent, child);
    }

    @Override
    public FileInputStream newFileInputStream(String pathname) throws FileNotFoundException {
        return new FileInputStream(pathname);
    }

    @Override
    public FileInputStream newFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * Opens a file in the app's private files directory. The name must not contain a path
     * separator, or Android throws IllegalArgumentException.
     */
    @Override
    public FileInputStream openInputStream(Context ctx, String name) throws FileNotFoundException {
        return ctx.openFileInput(name);
    }

    @Override
    public FileOutputStream newFileOutputStream(String pathname) throws FileNotFoundException {
        return new FileOutputStream(pathname);
    }

    @Override
    public FileOutputStream newFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    /**
     * The mode is a Context file mode such as Context.MODE_PRIVATE or Context.MODE_APPEND, passed
     * on unchanged.
     */
    @Override
    public FileOutputStream openOutputStream(Context ctx, String name, int mode) throws FileNotFoundException {
        return ctx.openFileOutput(name, mode);
    }

    @Override
    public SharedPreferences getSharedPreferences(Context ctx, String name, int mode) {
        return ctx.getSharedPreferences(name, mode);
    }

    @Override
    public SharedPreferences getDefaultSharedPreferences(Context ctx) {
        // Returns the app's default preferences file from androidx.preference, not one chosen by
        // name.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public String getSharedPreferencesRootPath(Context ctx) {
        // Takes the parent of the files directory and appends the prefs folder. For example, "<app
        // dir>/files" gives "<app dir>/shared_prefs/". The trailing slash lets a file name be
        // appended directly.
        return ctx.getFilesDir().getParent() + "/shared_prefs/";
    }
}
