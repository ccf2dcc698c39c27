/*
 * Creates and tears down the SDK phone instance, and keeps its log verbosity in step with the
 * MaxLogging and VerboseLogging settings. create stores the Settings first. newInstance then
 * builds the instance with the logging handler, attaches a settings observer, applies the current
 * levels, and enables backgrounding and network-change support. destroy disables those two
 * features, ends the stack, removes the handler and clears both static fields. The static
 * sipPhoneAndroid and storage fields are shared by the observer, updateLoggingLevels and the
 * logging handler, and only the last created instance is tracked.
 */
package com.lanvino.common.sdkwrapper;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Preconditions;
import com.rendator.sdk.SipPhone;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.handler.SipPhoneHandler;
import com.rendator.sdk.pb.Phone;

import java.util.EnumSet;
import java.util.Set;

public final class SipPhoneAndroidManager {
    
    private static final String TAG = "SipPhoneAndroidManager";
    
    /**
     * Holds the last instance built by newInstance; it is null before create and after destroy,
     * and while null, updateLoggingLevels does nothing.
     */
    private static SipPhoneAndroid sipPhoneAndroid;
    /**
     * Settings source read by updateLoggingLevels and by the logging handler on every log event.
     */
    private static Settings storage;

    /**
     * The static field keeps a strong reference to the observer that is handed to
     * attachWeakObserver.
     */
    private static ISettingsObserver mSettingsObserver = new ISettingsObserver() {
        @Override
        public void onSettingsChanged(Set<ESetting> changedSettings) {
            updateLoggingLevels();
        }
    };

    private SipPhoneAndroidManager() {}

    public static SipPhoneAndroid create(Context applicationContext, Settings aStorage) {
        Log.d(TAG, "SipPhoneAndroidManager.create [start]");

        // Must be assigned before newInstance, which attaches the observer to it and reads it
        // through updateLoggingLevels.
        storage = aStorage;

        Log.d(TAG, "About to create SipPhoneAndroid");
        SipPhoneAndroid instance = newInstance(applicationContext, loggingHandler);
        Log.d(TAG, "Created SipPhoneAndroid");

        Log.d(TAG, "SipPhoneAndroidManager.create [end]");
        return instance;
    }

	/**
	 * Creates and configures a new SipPhoneAndroid instance.
     */
    private static SipPhoneAndroid newInstance(Context applicationContext, SipPhoneHandler handler) {
        SipPhoneAndroid.SipPhoneAndroidCtorOptions options = new SipPhoneAndroid.SipPhoneAndroidCtorOptions();
        options.videoEnabled = true;
        options.fatalMessageSavePath = Log.getFatalMessageFilePath(applicationContext);

        // Stored in the static field before updateLoggingLevels runs below, because that method
        // returns early while the field is null.
        SipPhoneAndroid instance = new SipPhoneAndroid(applicationContext, "", options);
        sipPhoneAndroid = instance;

        Log.d(TAG, "SDK version = " + instance.getVersion());
        instance.addHandler(handler);
    	instance.setLoggingEnabled(true);
    	Log.d(TAG, "SipPhoneAndroidManager calls setLoggingEnabled(true)");

        EnumSet<ESetting> settingsList = EnumSet.of(ESetting.MaxLogging, ESetting.VerboseLogging);
        // Only changes to MaxLogging or VerboseLogging trigger the observer.
        storage.attachWeakObserver(mSettingsObserver, settingsList);
        // Applies the current levels once now, because the observer only reacts to later changes.
        updateLoggingLevels();

        Log.d(TAG, "Enabling Background Support");
        instance.enableBackgroundingSupport(instance.handle());

        Log.d(TAG, "Enabling the Network Manager");
        instance.enableNetworkChangeManager(instance.handle());

        return (instance);
    }

	public static void destroy(SipPhoneAndroid instance) {
	    // A null instance fails here, before any SDK call is made.
	    Preconditions.checkArgument(instance != null, "Instance is null");
        Log.d(TAG, "Disabling Background Support");
        instance.disableBackgroundingSupport(instance.handle());

        Log.d(TAG, "Disabling the Network Manager");
        instance.disableNetworkChangeManager(instance.handle());

        Log.d(TAG, "Stopping the Sip Stack");
        instance.end();

    	// Removes the same handler that create added, which stops log forwarding for this
    	// instance.
    	instance.removeHandler(loggingHandler);
		// sipPhoneAndroid is cleared as well, so a settings change after destroy finds nothing
		// to configure.
		sipPhoneAndroid = null;
		storage = null;
	}

    /**
     * Picks the SDK level from the settings, with MaxLogging taking priority: MaxLogging on gives
     * 5, otherwise VerboseLogging on gives 4, otherwise 3. For example, MaxLogging off and
     * VerboseLogging on sets 4.
     */
    private static void updateLoggingLevels() {
        if(sipPhoneAndroid == null) {
            return;
        }

        if (storage.getBool(ESetting.MaxLogging)) {
            sipPhoneAndroid.setLogLevel(5);
            Log.d(TAG, "Sdk logging level - Max");
        }
        else if (storage.getBool(ESetting.VerboseLogging)) {
            sipPhoneAndroid.setLogLevel(4);
            Log.d(TAG, "Sdk logging level - Debug");
        }
        else {
            sipPhoneAndroid.setLogLevel(3);
            Log.d(TAG, "Sdk logging level - Info");
        }
    }

    /**
     * An SDK event handler which handles logging messages and forwards them to the framework Logger.
     * 
     */
    private static SipPhoneHandler loggingHandler = new SipPhoneHandler.SipPhoneHandlerAdapter() {
        @Override
        public void onErrorEvent(SipPhone ep, Phone.PhoneEvents.PhoneErrorEvent evt) {
            Log.w(TAG, evt.getSourceModule() + ": " + evt.getErrorText());
        }
        
        @Override
        public void onLicensingErrorEvent(SipPhone ep, Phone.PhoneEvents.PhoneLicensingErrorEvent evt) {
            Log.w(TAG, evt.getErrorText());
        }
        
        @Override
        public void onLogEvent(SipPhone ep, Phone.PhoneEvents.PhoneLogEvent evt) {
            // Reads the settings directly on each event. An event is forwarded when MaxLogging is
            // on, or when its level is at most the threshold (4 with VerboseLogging, else 3); for
            // example, a level-4 event with both settings off is dropped.
            boolean maxLogging = storage.getBool(ESetting.MaxLogging);
            int sdkLogLevel = storage.getBool(ESetting.VerboseLogging) ? 4 : 3;
            if(maxLogging || evt.getLevel() <= sdkLogLevel) {
                boolean printEvent = true;
                String message = evt.getLogMessage();
                // Tabs become spaces and the ends are trimmed, so the subsystem can equal
                // "EXTERNAL" and prints inside a single bracket.
                String subsystem = evt.getSubsystem().replace('\t', ' ').trim();
                String file = evt.getFile();
                int line = evt.getLine();
                String location = "[" + subsystem + "] [" + file + ", " + line + "]";

                // skip the SDK's echoed " <==" messages unless max logging is on
                if (!maxLogging) {
                    if (subsystem.equals("EXTERNAL") && file.equals("PhoneInterface.cpp")) {
                        if (message.contains(" <==")) {
                            printEvent = false;
                        }
                    }
                }

                if(printEvent) {
                    // Logged at the event's own SDK level, with a location of the form
                    // "[subsystem] [file, line]".
                    Log.logNative(evt.getLevel(), location, message);
                }
            }
        }
    };
}
