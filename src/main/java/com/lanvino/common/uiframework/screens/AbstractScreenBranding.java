/*
 * Base for screen branding classes: it holds the context only through a weak reference and gives
 * subclasses the settings reader.
 */
package com.lanvino.common.uiframework.screens;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;

import java.lang.ref.WeakReference;

public abstract class AbstractScreenBranding implements IScreenBranding {
    private WeakReference<Context> mContextRef;
    protected final ISettingsReader<ESetting> mSettings;
    
    public AbstractScreenBranding(Context c, ISettingsReader<ESetting> settings) {
        mContextRef = new WeakReference<Context>(c);
        mSettings = settings;
    }
    
    /**
     * Returns null once the context has been garbage collected, so callers must check the result.
     */
    protected final Context getContext() {
        return mContextRef.get();
    }

}
