/*
 * Builds a category's entries at run time from a count. setItemCount replaces all children with
 * that many text entries plus a trailing add entry. A tap on the add entry, or a delete request
 * from an entry's dialog through requestRemove, becomes a listener call carrying the entry's
 * index. The owner then rebuilds the entries with setItemCount. onSaveState and onRestoreState
 * carry the count so the entries exist again after recreation.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.lanvino.voip.R;

/**
 * A category whose entries come from a list setting (quick responses, blocked numbers,
 * BroadWorks locations): one text entry per list item, keyed "&lt;category key&gt;_&lt;index&gt;",
 * followed by an "add" entry. The owner fills it with {@link #setItemCount} and is told through
 * {@link IDynamicGroupListener} when the user adds or removes an entry.
 */
public class CpcDynamicPreferenceCategory extends PreferenceCategory {

    /** Marks preferences whose content is built at run time rather than read from the XML. */
    public interface IDynamicPreference {
    }

    public interface IDynamicGroupListener {
        void onAddRequested(CpcDynamicPreferenceCategory category);

        void onRemoveRequested(CpcDynamicPreferenceCategory category, int index);
    }

    private static final String KEY_ITEM_COUNT = "dynamic_item_count";
    private static final String ADD_SUFFIX = "_add";

    private IDynamicGroupListener mListener;

    public CpcDynamicPreferenceCategory(Context context) {
        super(context);
    }

    public CpcDynamicPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynamicGroupListener(IDynamicGroupListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the entries: {@code count} text entries, then the add entry.
     */
    public void setItemCount(int count) {
        // Each call first drops every child, the old add entry included, so repeated calls never
        // duplicate entries.
        removeAll();
        for (int i = 0; i < count; i++) {
            CpcEditTextPreference item = new CpcEditTextPreference(getContext());
            // For a category keyed "blocked", three items are keyed "blocked_0" to "blocked_2" and
            // the add entry "blocked_add".
            item.setKey(getKey() + "_" + i);
            item.setOrder(i);
            // Not persistent, so androidx writes none of these entries to SharedPreferences.
            item.setPersistent(false);
            addPreference(item);
        }
        Preference add = new Preference(getContext());
        add.setKey(getKey() + ADD_SUFFIX);
        add.setTitle(R.string.tAddEntry);
        // Order count puts the add entry after the last item; with three items it gets order 3.
        add.setOrder(count);
        add.setPersistent(false);
        add.setOnPreferenceClickListener(preference -> {
            if (mListener != null) {
                mListener.onAddRequested(this);
            }
            // The click is consumed even when no listener is set.
            return true;
        });
        addPreference(add);
    }

    public boolean isAddEntry(@NonNull Preference preference) {
        return (getKey() + ADD_SUFFIX).equals(preference.getKey());
    }

    /** Index of the entry among the list items; -1 for the add entry or a stranger. */
    public int getPreferenceIndex(@NonNull Preference preference) {
        if (isAddEntry(preference)) {
            return -1;
        }
        // A child's position equals its list index, because items are added in index order ahead
        // of the add entry.
        for (int i = 0; i < getPreferenceCount(); i++) {
            if (getPreference(i) == preference) {
                return i;
            }
        }
        return -1;
    }

    void requestRemove(Preference preference) {
        int index = getPreferenceIndex(preference);
        // The add entry and preferences outside this category give -1, and the request is dropped.
        if (index >= 0 && mListener != null) {
            mListener.onRemoveRequested(this, index);
        }
    }

    /**
     * The number of entries is kept, so that a dialog open on an entry when the screen was
     * recreated finds its entry again before the owner refills the category.
     */
    public Bundle onSaveState() {
        Bundle state = new Bundle(1);
        int count = getPreferenceCount();
        // The saved value is the child count minus the add entry: 4 children save 3, and an empty
        // category saves 0.
        state.putInt(KEY_ITEM_COUNT, count > 0 ? count - 1 : 0);
        return state;
    }

    public void onRestoreState(Bundle state) {
        int count = state.getInt(KEY_ITEM_COUNT, -1);
        // Only an empty category is rebuilt, so entries the owner already filled are kept; a
        // missing key reads as -1 and is skipped.
        if (count >= 0 && getPreferenceCount() == 0) {
            setItemCount(count);
        }
    }
}
