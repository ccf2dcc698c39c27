/*
 * Holds one stored setting row as strings plus a numeric id; the SQLite helper fills instances
 * from query rows through setValues and reads the getters when it writes them back.
 */
package com.lanvino.common.controller.settings.core.storage;

public class SettingDataRecord {
    static private final String TAG = SettingDataRecord.class.getSimpleName();

    /**
     * Row id; zero marks a record not yet stored, which the helper's write inserts before setting
     * this field to the id the database returns.
     */
    protected long mId;
    protected String mSettingStr;
    protected String mOwner;
    protected String mOwnerTypeStr;
    protected String mData;
    protected String mDataTypeId;
    protected String mOriginStr;

    /**
     * Assigns all seven fields in one synchronized call, in table column order, and is used when a
     * row is loaded; the single-field setters are not synchronized.
     */
    public synchronized void setValues(long id,
                                       String setting,
                                       String owner,
                                       String ownerType,
                                       String data,
                                       String dataTypeId,
                                       String originStr) {
        mId = id;
        mSettingStr = setting;
        mOwner = owner;
        mOwnerTypeStr = ownerType;
        mData = data;
        mDataTypeId = dataTypeId;
        mOriginStr = originStr;
    }

    public long getId() {
        return mId;
    }

    /**
     * Package-private, so only code in this package, such as the helper's single and batch
     * inserts, can assign the stored id.
     */
    void setId(long id) {
        mId = id;
    }

    public String getSettingStr() {
        return mSettingStr;
    }

    void setSettingStr(String settingStr) {
        mSettingStr = settingStr;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public String getOwnerTypeStr() {
        return mOwnerTypeStr;
    }

    void setOwnerTypeStr(String ownerTypeStr) {
        mOwnerTypeStr = ownerTypeStr;
    }

    public String getData() {
        return mData;
    }

    void setData(String data) {
        mData = data;
    }

    public String getDataTypeId() {
        return mDataTypeId;
    }

    void setDataTypeId(String dataTypeId) {
        mDataTypeId = dataTypeId;
    }

    public String getOriginStr() {
        return mOriginStr;
    }

    void setOriginStr(String originStr) {
        mOriginStr = originStr;
    }
}
