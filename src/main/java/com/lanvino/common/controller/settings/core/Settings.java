/*
 * Keeps an in-memory map of setting records for the current owner, backed by SQLite storage, and
 * lets callers read and change values directly or through batched transactions. The constructor
 * loads meta data, runs an upgrade when the stored build revision differs from the running one,
 * then fills the map from storage or from defaults. setOwner and OwnerTransaction replace map
 * entries with another owner's records. Write paths serialize the changed record, write it to
 * storage and, unless told not to or the owner is not active, post change notifications to
 * observers on the main thread. An origin chosen with useOrigin tags the next write and is then
 * reset to Code.
 */
package com.lanvino.common.controller.settings.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ESettingOwner;
import com.lanvino.common.controller.settings.acctemplates.AccountTemplatesProvider;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.storage.ISettingDataFactory;
import com.lanvino.common.controller.settings.core.storage.ISettingsStorage;
import com.lanvino.common.controller.settings.core.storage.SettingDataRecord;
import com.lanvino.common.controller.settings.core.storage.SettingsStorageSQLite;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgrade;
import com.lanvino.common.controller.settings.core.utils.AbstractSettings;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElementType;
import com.lanvino.common.util.AndroidLog;
import com.lanvino.common.util.Utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared instance comes from get, though the constructor is public. The inner Transaction and
 * OwnerTransaction use this instance's storage, map, meta data and notification methods.
 */
public final class Settings extends AbstractSettings<ESetting> {

    private final static String TAG = "Settings";
    /**
     * Passed to each deserialize call in this class except the one in commitUpdatesAndSetOwner,
     * which passes false before comparing values.
     */
    private static final boolean LAZY_DESERIALIZE = true;

    /**
     * Value that mOrigin returns to once a write has used it, so one useOrigin call affects only
     * one write.
     */
    private static final ESettingDataOrigin DEFAULT_ORIGIN = ESettingDataOrigin.Code;

    private ISettingsStorage mStorage;
    /**
     * Holds the build revision and owner, stored as the SettingsMetaData record under the empty
     * owner; readMetaData and writeMetaData move it to and from storage.
     */
    SettingsMetaData mMetaData;
    /**
     * Records of the active owner, keyed by setting. A record's value may still be null until
     * getSettingData or a comparison deserializes it.
     */
    private Map<ESetting, SettingData> mSettings = new EnumMap<>(ESetting.class);

    private SettingsObservers mObservers = new SettingsObservers();
    private SettingsOwnerObservers mOwnerObservers = new SettingsOwnerObservers();
    private String mOwner;
    private AccountTemplatesProvider mAccountTemplatesProvider;

    private ESettingDataOrigin mOrigin = DEFAULT_ORIGIN;

    /**
     * Bound to the main looper so observer callbacks run on the main thread, whatever thread
     * changed the setting.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private static Settings Instance;
    /**
     * Also held by setOwner and commitUpdatesAndSetOwner, so owner switches cannot run at the same
     * time as each other or as first creation.
     */
    private static final Object InitializerLock = new Object();

    /**
     * Creates the shared instance on the first call under InitializerLock, checking for null again
     * inside the lock so two racing callers construct only one, then notifies SettingsObservable
     * of the new instance.
     */
    public static Settings get(Context context) {

        if (Instance == null) {
            synchronized (InitializerLock) {
                if (Instance == null) {
                    Instance = new Settings(context);

                    ESettingOwner testSettingOwner = ESettingOwner.Application;
                    ESetting testSetting = ESetting.ImPresence;
                    EAccountType testAccountType = EAccountType.Sip;
                    EAccountSetting testAccountSetting = EAccountSetting.IsIMPresence;
                    EGuiElementType testGuiElementType = EGuiElementType.AccountSetting;
                    EGuiElement testGuiElement = EGuiElement.AECMode;

                    // send observers new settings
                    SettingsObservable.notifyNewValue(Instance);
                }
            }
        }

        return Instance;
    }

    /**
     * The storage is given a factory that builds SettingData, which is why records read back are
     * cast to SettingData throughout this class. mOwner must be assigned before readSettings,
     * because it selects which owner's records are read. The write cache is enabled only after all
     * startup reads and writes are done.
     */
    public Settings(final Context context) {

        AndroidLog.d(TAG, "Settings constructor [start]");
        SettingsLog.d(TAG, "constructor");

        // read stored settings data (using setting data factory)
        mStorage = new SettingsStorageSQLite(context, new ISettingDataFactory() {

            @SuppressWarnings("unchecked")
            @Override
            public <T extends SettingDataRecord> T createInstance() {
                return (T)new SettingData();
            }
        });

        // read meta data and check revision (if differs - init settings
        // upgrade)
        mMetaData = readMetaData();
        // When no meta data has been stored, a new object is used so the revision comparison below
        // can still run.
        if (mMetaData == null) {
            mMetaData = new SettingsMetaData();
        }

        // On a revision mismatch the upgrade runs against storage before any settings are read.
        // The map is then filled from the upgraded records, and the meta data is written back.
        if (!Utils.Build.getRevision(context).equals(mMetaData.buildRevision)) {

            SettingsLog
                    .d(TAG,
                            "constructor"
                                    + " - upgrade revision: " + mMetaData.buildRevision
                                    + " -> " + Utils.Build.getRevision(context));

            // process upgrade
            new SettingsUpgrade(context).processUpgrade(mStorage, mMetaData);

            // read upgraded settings meta data and all upgraded settings data
            // (for meta data meta data owner)
            mOwner = mMetaData.owner;
            readSettings(context);

            // write meta data (for revision and owner restore)
            writeMetaData(mMetaData);
        }
        else {

            // read meta data owner and data
            mOwner = mMetaData.owner;
            readSettings(context);
        }

        // enable cache
        mStorage.enableWriteCache();

        AndroidLog.d(TAG, "Settings constructor [end]");
    }

    public void destroy() {
        mStorage.destroy();
    }

    /**
     * Runs under InitializerLock with the write cache off, and turns the cache back on even when
     * the owner is unchanged. readSettings replaces map entries one setting at a time without
     * clearing the map, so settings that the new owner lacks keep their earlier records.
     */
    public void setOwner(Context context, String owner) {

        synchronized (InitializerLock) {

            // disable cache
            mStorage.disableWriteCache();

            SettingsLog.d(TAG, "setOwner" + " - owner: " + SettingsLog.getOwnerDisplayStr(owner));

            // Example: owner "a" to "a" does nothing beyond the cache toggle; null to "a", or "a"
            // to "b", reloads, persists the owner, drops the templates provider so the next getter
            // builds one for the new owner, and notifies owner observers.
            if (mOwner == null || !mOwner.equals(owner)) {

                mOwner = owner;
                readSettings(context);

                mMetaData.owner = mOwner;
                writeMetaData(mMetaData);

                mAccountTemplatesProvider = null;

                fireOnOwnerChanged();
            }

            // enable cache
            mStorage.enableWriteCache();
        }
    }

    public String getOwner() {
        return mOwner;
    }

    /**
     * Returns this so the choice can be chained into a set call. mOrigin is reset only when a
     * write actually happens. If set finds an equal value and neither origin is Validator, the
     * chosen origin stays for the next write.
     */
    public Settings useOrigin(ESettingDataOrigin origin) {

        mOrigin = origin;
        return this;
    }

    /**
     * Built on first use and set back to null on each owner change, so it never outlives the owner
     * it was made for.
     */
    public AccountTemplatesProvider getAccountTemplatesProvider() {

        if (mAccountTemplatesProvider == null) {
            mAccountTemplatesProvider = new AccountTemplatesProvider(this);
        }

        return mAccountTemplatesProvider;
    }

    /**
     * Reads the record stored under the empty owner. The value is converted once with null to get
     * an object for the log line, then converted again into that object, which is returned.
     * Returns null when there is no stored record.
     */
    private SettingsMetaData readMetaData() {

        SettingsLog.d(TAG, "readMetaData");
        String metaDataOwner = "";

        SettingData settingData = (SettingData)mStorage.read(ESetting.SettingsMetaData, metaDataOwner);

        if (settingData != null) {
            settingData.deserialize(LAZY_DESERIALIZE);
            SettingsMetaData metaData = (SettingsMetaData) settingData.getValue().convert(null);
            SettingsLog.dv(TAG, "readMetaData" + " - meta data: " + metaData.toString());
            return (SettingsMetaData) settingData.getValue().convert(metaData);
        }
        else {
            SettingsLog.dv(TAG, "readMetaData" + " - meta data: null");
            return null;
        }
    }

    /**
     * Reuses the stored record when there is one and gives it the new value; otherwise it creates
     * a record with Code origin. The record is also put into mSettings, so getSettingValue for
     * SettingsMetaData sees current data without a storage read.
     */
    private void writeMetaData(SettingsMetaData metaData) {

        SettingsLog.d(TAG, "writeMetaData");
        SettingsLog.dv(TAG, "writeMetaData" + " - meta data: " + metaData.toString());

        String metaDataOwner = "";

        AbstractSettingValue value = ESetting.SettingsMetaData.getType().getInstance();
        value.assign(metaData);

        SettingData settingData = (SettingData)mStorage.read(ESetting.SettingsMetaData, metaDataOwner);

        if (settingData == null) {
            settingData = new SettingData(ESetting.SettingsMetaData, metaDataOwner, value,
                    ESettingDataOrigin.Code);
        }
        else {
            settingData.deserialize(LAZY_DESERIALIZE);
            settingData.setValue(value);
        }

        settingData.serialize(false);
        mSettings.put(ESetting.SettingsMetaData, settingData);
        mStorage.write(settingData);
    }

    /**
     * On the first load (empty map), a non-empty owner is read with the storage flag true; the
     * empty owner, and any later reload, pass false. If storage returns nothing, defaults are
     * built and written.
     */
    private void readSettings(Context context) {

        SettingsLog.d(TAG, "readSettings" + " - owner: " + SettingsLog.getOwnerDisplayStr(mOwner));

        // if settings are-empty (first application run) - read all owner
        // settings from storage including SettingsMetaData (SettingsMetaData
        // should be overridden in storage if it was not updated)
        List<SettingData> settingsData;
        if (mSettings.isEmpty()) {

            if (mOwner.equals("")) {
                settingsData = mStorage.read(mOwner, false);
            } else {
                settingsData = mStorage.read(mOwner, true);
            }
        }

        // if new owner requested - read all global settings from storage
        // excluding meta data
        else {

            settingsData = mStorage.read(mOwner, false);
        }

        // Reached with an empty list both on a first run and for an owner that has no stored
        // records; readDefaultSettings decides which defaults apply.
        SettingsLog.dv(TAG, "readSettings" + " - " + settingsData.size() + " read form storage");

        // if settings was not read from storage - read default settings from
        // storage based on owner type (for "" owner - from global/any owner
        // list of settings otherwise only non-global settings - based on owner
        // setting owner type) and then write default settings to storage
        if (settingsData.isEmpty()) {
            settingsData = readDefaultSettings(context);
        }

        // deserialize read settings (use lazy deserialize)
        Set<ESetting> changes = deserializeSettings(settingsData);

        // notify settings observers if settings changed
        if (!changes.isEmpty()) {
            fireOnSettingsChanged(changes);
        }
    }

    /**
     * Each record's setting comes from its enum field or, failing that, from its stored name. A
     * new record is deserialized only when the record it replaces already held a value, so
     * replacing a never-read record keeps the new one lazy and reports nothing. Example: an
     * earlier value true replaced by false adds the setting to the returned set; an equal value
     * adds nothing.
     */
    private Set<ESetting> deserializeSettings(List<SettingData> settingsData) {

        SettingsLog.d(TAG, "deserializeSettings - " + settingsData.size() + " settings");
        SettingsLog.dv(TAG, "deserializeSettings - lazy deserialize: " + LAZY_DESERIALIZE);
        Set<ESetting> changes = new HashSet<>();

        for (SettingData sd : settingsData) {

            ESetting setting;
            if (sd.getSetting() != null) {
                setting = sd.getSetting();
            }
            else {
                setting = ESetting.getValue(sd.getSettingStr());
            }

            SettingData prevSd = mSettings.put(setting, sd);

            if (prevSd != null && prevSd.getValue() != null) {
                if (sd.getValue() == null) {
                    sd.deserialize(LAZY_DESERIALIZE);
                }

                if (!prevSd.getValue().equals(sd.getValue())) {
                    changes.add(setting);
                }
            }
        }

        return changes;
    }

    /**
     * With an empty map and empty owner, every default is built for the empty owner. With an empty
     * map and a named owner, only an error is logged and an empty list is written. With a filled
     * map (owner change), only User-owned defaults are built for mOwner. Values are cloned because
     * set(Object) assigns into the record's value in place, which would otherwise change the
     * shared default.
     */
    private List<SettingData> readDefaultSettings(Context context) {

        SettingsLog.d(TAG, "readDefaultSettings");
        List<SettingData> settingsData = new ArrayList<>();

        if (mSettings.isEmpty()) {

            // if owner is "" (any owner for first application run) - read all
            // default setting values
            // otherwise (owner is not "" but storage have no settings) - read
            // user-scope settings only for specified owner
            if (mOwner.equals("")) {
                SettingsLog.dv(TAG, "readDefaultSettings" + " - read all default setting values for global owner (first application run)");
                Map<ESetting, AbstractSettingValue> defaults = SettingDefaults.get(context).getAll();
                SettingData sd;
                for (Map.Entry<ESetting, AbstractSettingValue> e : defaults.entrySet()) {

                    sd = new SettingData(e.getKey(), "", e.getValue().clone(),
                            ESettingDataOrigin.Default);
                    sd.serialize(false);
                    settingsData.add(sd);
                }
            } else {
                SettingsLog.e(TAG, "readDefaultSettings" + " - existing owner don't have setting records in storage");
            }

        } else {

            // if defaults was not read (non-empty) - it means owner change -
            // read user settings only for specified owner
            SettingsLog.dv(TAG, "readDefaultSettings" + " - read owner settings for owner: " + SettingsLog.getOwnerDisplayStr(mOwner) + " (owner change)");
            Map<ESetting, AbstractSettingValue> defaults = SettingDefaults.get(context).getAll();
            SettingData sd;
            for (Map.Entry<ESetting, AbstractSettingValue> e : defaults.entrySet()) {

                if (e.getKey().getOwner() == ESettingOwner.User) {

                    sd = new SettingData(e.getKey(), mOwner, e.getValue().clone(),
                            ESettingDataOrigin.Default);
                    sd.serialize(false);
                    settingsData.add(sd);
                }
            }
        }

        // write default settings to storage
        SettingsLog.dv(TAG, "readDefaultSettings" + " - writing " + settingsData.size() + " default setting values to storage");
        // Runs even when the list is empty, for example in the named-owner first-load case.
        mStorage.write(settingsData);

        return settingsData;
    }

    /**
     * The set is captured by the posted task, so callers must not change it afterwards. The log
     * text with setting names is built on the main thread, not by the caller.
     */
    private void fireOnSettingsChanged(final Set<ESetting> changes) {

        SettingsLog.d(TAG, "fireOnSettingsChanged" + " - " + changes.size() + " settings changed");

        // run observers in main thread
        mMainThreadHandler.post(() -> {

            StringBuilder settingsList = new StringBuilder();
            for (ESetting setting : changes) {

                if (settingsList.length() != 0) {
                    settingsList.append(", ");
                }

                settingsList.append(setting.getName());
            }

            SettingsLog.d(TAG, "fireOnSettingsChanged" + " - Changed settings: " + settingsList.toString());
            mObservers.onSettingsChanged(changes);
        });
    }

    /**
     * Posted to the same main handler as settings changes, so it arrives after any settings
     * message posted before it.
     */
    private void fireOnOwnerChanged() {

        SettingsLog.d(TAG, "fireOnOwnerChanged" + " - owner: " + SettingsLog.getOwnerDisplayStr(mOwner));

        // run observers in main thread
        mMainThreadHandler.post(() -> mOwnerObservers.onOwnerChanged());
    }

    /**
     * Observer registrations are kept by SettingsObservers; callbacks come from
     * fireOnSettingsChanged on the main thread.
     */
    public void attachWeakObserver(ISettingsObserver settingsObserver) {
        mObservers.attachWeakObserver(settingsObserver);
    }

    public void attachWeakObserver(ISettingsObserver settingsObserver, Set<ESetting> settingsFilter) {
        mObservers.attachWeakObserver(settingsObserver, settingsFilter);
    }

    public void detachObserver(ISettingsObserver settingsObserver) {
        mObservers.detachObserver(settingsObserver);
    }

    public void attachWeakOwnerObserver(ISettingsOwnerObserver ownerObserver) {
        mOwnerObservers.attachWeakObserver(ownerObserver);
    }

    public void detachOwnerObserver(ISettingsOwnerObserver ownerObserver) {
        mOwnerObservers.detachObserver(ownerObserver);
    }

	/*
	 * Implement interface methods
	 */
    @Override
    @SuppressWarnings("unchecked")
    public void set(ESetting setting, Object value) {

        // The value is cloned before assign changes the record in place, so the comparison has the
        // old value to check against. A write and a notification happen when the value changed, or
        // when the incoming or stored origin is Validator. Example: stored origin Validator with
        // an equal value and mOrigin Code still rewrites the record with origin Code and notifies.
        SettingData sd = getSettingData(setting);

        AbstractSettingValue clone = sd.getValue().clone();
        sd.getValue().assign(value);
        if (!sd.getValue().equals(clone) || mOrigin == ESettingDataOrigin.Validator || sd.getOrigin() == ESettingDataOrigin.Validator) {

            sd.setOrigin(mOrigin);
            mOrigin = DEFAULT_ORIGIN;

            sd.serialize(false);
            mStorage.write(sd);

            Set<ESetting> changes = EnumSet.of(setting);
            fireOnSettingsChanged(changes);
        }
    }

    /**
     * Always notifies; use the overload with a flag to skip notification.
     */
    @Override
    public void set(ESetting setting, AbstractSettingValue value) {

        set(setting, value, true);
    }

    /**
     * A null value or a type that differs from the setting's type is logged and ignored. Otherwise
     * this uses the same change-or-Validator rule as set(Object), but stores the given value
     * object instead of assigning into the existing one.
     */
    public void set(ESetting setting, AbstractSettingValue value, boolean notify) {

        if (value == null) {
            AndroidLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - value is null");
            return;
        }

        if (!setting.getType().equals(value.getType())) {
            AndroidLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - incompatible setting type");
            return;
        }

        SettingData sd = getSettingData(setting);
        if (!sd.getValue().equals(value) || mOrigin == ESettingDataOrigin.Validator || sd.getOrigin() == ESettingDataOrigin.Validator) {

            sd.setOrigin(mOrigin);
            mOrigin = DEFAULT_ORIGIN;

            sd.setValue(value);
            sd.serialize(false);
            mStorage.write(sd);

            if (notify) {
                Set<ESetting> changes = EnumSet.of(setting);
                fireOnSettingsChanged(changes);
            }
        }
    }

    /**
     * Settings of the active owner, and Application-owned settings, go through the normal path.
     * Any other named owner must already exist in storage: its record is read, changed and written
     * directly, without touching mSettings. This is the only place that serializes with true. No
     * observers are told, because the active map did not change.
     */
    public void set(ESetting setting, String owner, AbstractSettingValue value, boolean notify) {

        if (owner.equals(mOwner) || setting.getOwner() == ESettingOwner.Application) {
            set(setting, value, notify);
            return;
        }

        // checks
        if (value == null) {
            AndroidLog.e(TAG, "set(ESetting setting, String settingOwner, AbstractSettingValue value) - value is null");
            return;
        }

        if (!setting.getType().equals(value.getType())) {
            AndroidLog.e(TAG, "set(ESetting setting, String settingOwner, AbstractSettingValue value) - incompatible setting type");
            return;
        }

        if (!mStorage.ownerExists(owner)) {
            AndroidLog.e(TAG, "set(ESetting setting, String settingOwner, AbstractSettingValue value) - owner does not exist: " + owner);
            return;
        }

        // get owner setting data
        SettingData sd = (SettingData)mStorage.read(setting, owner);
        sd.deserialize(LAZY_DESERIALIZE);

        // set new value to owner setting data and serialize and write setting
        // data to storage
        sd.setOrigin(mOrigin);
        mOrigin = DEFAULT_ORIGIN;
        sd.setValue(value);
        sd.serialize(true);
        mStorage.write(sd);

        // no need to notify any observers since changes was made for not active
        // owner
    }

    /**
     * Deserializes a record on its first access, so later reads reuse the value already in memory.
     */
    private SettingData getSettingData(ESetting setting) {

        SettingData sd = mSettings.get(setting);
        if (sd.getValue() == null) {
            sd.deserialize(LAZY_DESERIALIZE);
        }

        return sd;
    }

    @Override
    public AbstractSettingValue getSettingValue(ESetting setting) {
        return getSettingData(setting).getValue();
    }

    /**
     * For another owner, each call reads the record from storage again; nothing is cached. Returns
     * null when that owner is not in storage.
     */
    public AbstractSettingValue getSettingValue(ESetting setting, String owner) {

        if (owner.equals(mOwner) || setting.getOwner() == ESettingOwner.Application) {
            return getSettingData(setting).getValue();
        }

        // checks
        if (!mStorage.ownerExists(owner)) {
            AndroidLog.e(TAG, "getSettingValue(ESetting setting, String settingOwner) - owner does not exist: " + owner);
            return null;
        }

        // get owner setting data
        SettingData sd = (SettingData)mStorage.read(setting, owner);
        sd.deserialize(LAZY_DESERIALIZE);

        return sd.getValue();
    }

    public ISettingsStorage getStorage() {
        return mStorage;
    }

    public ESettingDataOrigin getSettingOrigin(ESetting setting) {

        return getSettingData(setting).getOrigin();

    }

    /**
     * Each transaction holds its own pending values and origin. Nothing reaches storage until
     * commitUpdates.
     */
    public Transaction startTransaction() {

        Transaction t = new Transaction();
        return t;
    }

    /**
     * The owner's records are loaded when the transaction is made, before any updates are set.
     */
    public OwnerTransaction startOwnerTransaction(Context context, String owner) {

        OwnerTransaction ot = new OwnerTransaction(context, owner);
        return ot;
    }

    /**
     * Loads a full record set for one owner, possibly one not yet stored, buffers updates, and on
     * commit writes them and makes that owner the active one. Its mOwner and mSettings hide the
     * outer fields; the commit reaches the outer ones through Settings.this.
     */
    public class OwnerTransaction extends AbstractSettings<ESetting> {

        private final String TAG = "Settings:OwnerTransaction";

        private String mOwner;
        private Map<ESetting, SettingData> mSettings = new EnumMap<>(ESetting.class);
        private Map<ESetting, AbstractSettingValue> mUpdates = new EnumMap<>(ESetting.class);

        private ESettingDataOrigin mOrigin = DEFAULT_ORIGIN;

        public OwnerTransaction(Context context, String owner) {

            mOwner = owner;
            readSettings(context);
        }

        /**
         * Unlike the outer readSettings, defaults are added when the owner does not exist in
         * storage, not when the list is empty. They are neither serialized nor written here;
         * commitUpdatesAndSetOwner writes records whose id is 0.
         */
        private void readSettings(Context context) {

            SettingsLog.d(TAG, "readSettings"
                    + " - owner: " + SettingsLog.getOwnerDisplayStr(mOwner));

            // read all settings from storage for specified owner (note that
            // account list is stored for any/global owner)

            List<SettingData> settingsData;
            if (mOwner.equals("")) {
                settingsData = mStorage.read(mOwner, false);
            } else {
                settingsData = mStorage.read(mOwner, true);
            }

            SettingsLog.dv(TAG, "readSettings" + " - " + settingsData.size()
                    + " read form storage");

            // if owner does not exist in storage yet - add its default
            // settings to the list
            if (!mStorage.ownerExists(mOwner)) {
                readDefaultSettings(context, settingsData);
            }

            // deserialize read settings (use lazy deserialize)
            deserializeSettings(settingsData);
        }

        /**
         * Only fills this transaction's map; changes are computed against the outer map at commit.
         */
        private void deserializeSettings(List<SettingData> settingsData) {

            SettingsLog.d(TAG, "deserializeSettings" + " - " + settingsData.size()
                    + " settings");

            SettingsLog.dv(TAG, "deserializeSettings"
                    + " - lazy deserialize: " + LAZY_DESERIALIZE);

            ESetting setting;
            for (SettingData sd : settingsData) {

                if (sd.getSetting() != null) {
                    setting = sd.getSetting();
                }
                else {
                    setting = ESetting.getValue(sd.getSettingStr());
                }

                mSettings.put(setting, sd);
            }
        }

        /**
         * Defaults are appended after the records read from storage, so in deserializeSettings a
         * default replaces any read record for the same setting.
         */
        private void readDefaultSettings(Context context, List<SettingData> settingsData) {

            SettingsLog.d(TAG, "readDefaultSettings");
            Map<ESetting, AbstractSettingValue> defaults = SettingDefaults.get(context).getAll();

            // if owner is "" (any owner for first application run) - read all
            // default setting values
            // otherwise (owner is not "" but storage have no settings) - read
            // user-scope settings only for specified owner
            SettingData sd;
            if (mOwner.equals("")) {
                SettingsLog.dv(TAG, "readDefaultSettings"
                        + " - read all default setting values for global owner");

                for (Map.Entry<ESetting, AbstractSettingValue> e : defaults.entrySet()) {

                    sd = new SettingData(e.getKey(), "", e.getValue().clone(),
                            ESettingDataOrigin.Default);
                    settingsData.add(sd);
                }
            } else {

                SettingsLog.dv(TAG, "readDefaultSettings"
                        + " - read owner settings for owner: " + SettingsLog.getOwnerDisplayStr(mOwner));

                for (Map.Entry<ESetting, AbstractSettingValue> e : defaults.entrySet()) {

                    if (e.getKey().getOwner() == ESettingOwner.User) {

                        sd = new SettingData(e.getKey(), mOwner, e.getValue().clone(),
                                ESettingDataOrigin.Default);
                        settingsData.add(sd);
                    }
                }
            }
        }

        public OwnerTransaction useOrigin(ESettingDataOrigin origin) {

            mOrigin = origin;
            return this;
        }

        /**
         * Keeps one fresh value instance per setting, and repeated calls assign into it; loaded
         * records are untouched until commit. If the pending value came from the other overload,
         * assign changes the caller's object.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void set(ESetting setting, Object value) {

            AbstractSettingValue av = mUpdates.get(setting);
            if (av == null) {

                av = setting.getType().getInstance();
                mUpdates.put(setting, av);
            }

            av.assign(value);
        }

        @Override
        public void set(ESetting setting, AbstractSettingValue value) {

            if (value == null) {
                SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - value is null");
                return;
            }

            if (!setting.getType().equals(value.getType())) {
                SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - incompatible setting types");
                return;
            }

            // Replaces any earlier pending value for the setting.
            mUpdates.put(setting, value);
        }

        private SettingData getSettingData(ESetting setting) {

            SettingData sd = mSettings.get(setting);
            if (sd.getValue() == null) {
                sd.deserialize(LAZY_DESERIALIZE);
            }

            return sd;
        }

        @Override
        public AbstractSettingValue getSettingValue(ESetting setting) {

            // A pending update wins over the loaded record, so reads inside the transaction see
            // uncommitted values.
            AbstractSettingValue av = mUpdates.get(setting);
            if (av == null) {
                av = getSettingData(setting).getValue();
            }

            return av;
        }

        /**
         * Runs under InitializerLock with the write cache off. Only settings present in this
         * transaction's map are written, so updates for settings it never loaded are dropped. A
         * pending value forces a full deserialize (false) so it can be compared. Records are
         * written in one batch before the outer map is updated. mOrigin and mUpdates are reset
         * whether or not anything changed.
         */
        public void commitUpdatesAndSetOwner() {

            synchronized (InitializerLock) {

                // disable cache
                mStorage.disableWriteCache();

                // update setting data records in storage
                List<SettingData> settingsData = new ArrayList<>();
                for (Map.Entry<ESetting, SettingData> e : mSettings.entrySet()) {

                    AbstractSettingValue updateValue = mUpdates.get(e.getKey());
                    if (updateValue != null && e.getValue().getValue() == null) {
                        e.getValue().deserialize(false);
                    }

                    // Example: stored 5, update 5, origin Code means no write unless the record
                    // has id 0. Update 6, or origin Validator, sets the value and origin and
                    // queues the record.
                    if (updateValue != null
                            && (!e.getValue().getValue().equals(updateValue) || mOrigin == ESettingDataOrigin.Validator)) {

                        e.getValue().setValue(updateValue);
                        e.getValue().setOrigin(mOrigin);

                        e.getValue().serialize(false);
                        settingsData.add(e.getValue());

                    }
                    else if (e.getValue().getId() == 0) {

                        // serialize settings have no storage record (have not
                        // been written to storage yet)
                        e.getValue().serialize(false);
                        settingsData.add(e.getValue());
                    }
                }

                mOrigin = DEFAULT_ORIGIN;
                mUpdates.clear();

                mStorage.write(settingsData);

                // update settings in current list of settings and build
                // set of changed settings
                Set<ESetting> changes = EnumSet.noneOf(ESetting.class);

                // Records move into the outer map one by one. Outer entries for settings this
                // transaction lacks stay, and a change is reported only where the replaced record
                // already held a value.
                for (Map.Entry<ESetting, SettingData> e : mSettings.entrySet()) {

                    SettingData prevSd = Settings.this.mSettings.put(e.getKey(), e.getValue());
                    if (prevSd != null && prevSd.getValue() != null) {

                        if (e.getValue().getValue() == null) {
                            e.getValue().deserialize(LAZY_DESERIALIZE);
                        }

                        if (!prevSd.getValue().equals(e.getValue().getValue())) {
                            changes.add(e.getKey());
                        }
                    }
                }

                // notify settings observers if settings changed
                if (!changes.isEmpty()) {
                    fireOnSettingsChanged(changes);
                }

                // The owner switch, meta data write, templates reset and owner notification happen
                // only when the owner differs. The settings-change message is posted first.
                if (Settings.this.mOwner == null || !Settings.this.mOwner.equals(mOwner)) {
                    Settings.this.mOwner = mOwner;

                    mMetaData.owner = mOwner;
                    writeMetaData(mMetaData);

                    mAccountTemplatesProvider = null;
                    fireOnOwnerChanged();
                }

                // enable cache
                mStorage.enableWriteCache();
            }
        }

        /**
         * Only pending values are cleared. Loaded records and any origin chosen with useOrigin
         * stay, so the transaction can still be committed.
         */
        public void rollbackUpdates() {

            mUpdates.clear();
        }
    }

    /**
     * Buffers updates against the active owner's records in the outer map and writes them in one
     * batch on commit.
     */
    public class Transaction extends AbstractSettings<ESetting> {

        private final String TAG = "Settings:Transaction";

        private Map<ESetting, AbstractSettingValue> mUpdates = new EnumMap<>(ESetting.class);
        private ESettingDataOrigin mOrigin = DEFAULT_ORIGIN;

        public Transaction() {
        }

        public Transaction useOrigin(ESettingDataOrigin origin) {

            mOrigin = origin;
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void set(ESetting setting, Object value) {

            AbstractSettingValue av = mUpdates.get(setting);
            if (av == null) {

                av = setting.getType().getInstance();
                mUpdates.put(setting, av);
            }

            av.assign(value);
        }

        @Override
        public void set(ESetting setting, AbstractSettingValue value) {

            if (value == null) {
                SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - value is null");
                return;
            }

            if (!setting.getType().equals(value.getType())) {
                SettingsLog.e(TAG, "set(ESetting setting, AbstractSettingValue value) - incompatible setting types");
                return;
            }

            mUpdates.put(setting, value);
        }

        @Override
        public AbstractSettingValue getSettingValue(ESetting setting) {

            AbstractSettingValue av = mUpdates.get(setting);
            if (av == null) {
                // With no pending value, reads the outer record, deserializing it if needed.
                av = Settings.this.getSettingData(setting).getValue();
            }

            return av;
        }

        public boolean commitUpdates() {
            return commitUpdates(true);
        }

        /**
         * Returns false without touching mOrigin when nothing is pending. Changed records are the
         * outer map's own objects, so the active values change in place. Example: two updates, one
         * equal to the stored value, writes one record and returns true; with Validator origin
         * both are written. Returns true only when something was written.
         */
        public boolean commitUpdates(boolean notify) {

            if (mUpdates.isEmpty()) {
                return false;
            }

            // update map of settings data records in and build changed settings
            // list
            Set<ESetting> changes = EnumSet.noneOf(ESetting.class);
            List<SettingData> settingsData = new ArrayList<>();
            for (ESetting setting : mUpdates.keySet()) {

                AbstractSettingValue updateValue = mUpdates.get(setting);

                SettingData sd = getSettingData(setting);

                if (!sd.getValue().equals(updateValue) || mOrigin == ESettingDataOrigin.Validator) {

                    // update setting record value
                    sd.setValue(updateValue);

                    sd.setOrigin(mOrigin);

                    sd.serialize(false);
                    settingsData.add(sd);

                    // keep setting in list of changes
                    changes.add(setting);
                }
            }

            // Reset even when nothing differed, so the next commit starts with the default origin
            // and no pending values.
            mOrigin = DEFAULT_ORIGIN;
            mUpdates.clear();

            // write list of changes to storage
            if (!changes.isEmpty()) {
                mStorage.write(settingsData);

                if (notify) {
                    SettingsLog.d(TAG, "commitUpdates - notify observers for " + changes.size() + " settings changed");
                    Settings.this.fireOnSettingsChanged(changes);

                } else {
                    // Storage has already been written; with notify false, only the names of the
                    // changed settings are logged.
                    StringBuilder settingsList = new StringBuilder();
                    for (ESetting setting : changes) {

                        if (settingsList.length() != 0) {
                            settingsList.append(", ");
                        }

                        settingsList.append(setting.getName());
                    }

                    SettingsLog.d(TAG, "commitUpdates - skip notify observers for " + changes.size() + " settings changed: " + settingsList.toString());
                }
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Clears pending values but keeps the origin chosen with useOrigin.
         */
        public void rollbackUpdates() {

            mUpdates.clear();
        }
    }
}
