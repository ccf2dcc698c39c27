/*
 * Keeps objects in a HashMap under string ids so UI code can save and later restore them. A null
 * id is ignored on save, restore returns null for unknown ids, and destroy, clearAll and
 * clearStringKeys all empty the same map.
 */
package com.lanvino.common.uiframework.helpers;

import com.lanvino.common.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class UiStorage {

    private static final String TAG = "UiStorage";
    private Map<String, Object> mStringKeyMap = new HashMap<String, Object>();

    public UiStorage() {
        Log.d(TAG, "Constructed UiStorage");
    }

    public void destroy() {
        Log.d(TAG, "Destroying UiStorage");
        mStringKeyMap.clear();
    }

    public void clearAll() {
        clearStringKeys();
    }

    public void clearStringKeys() {
        mStringKeyMap.clear();
    }

    public void save(String id, Object object) {
        if (id != null) {
            mStringKeyMap.put(id, object);
        }
    }

    public void clear(String id) {
        mStringKeyMap.remove(id);
    }

    public Object restore(String id) {
        return mStringKeyMap.get(id);
    }
}
