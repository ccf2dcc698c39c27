/*
 * Combines a list of Entry objects with three int counters, startIndex, numberOfRecords and
 * totalAvailableRecords. The counters are stored and returned as given and never compared with the
 * list's actual size. The list is reached through indexed add, get, set and remove methods and
 * through array, Enumeration and Iterator views, all acting on the single backing list. clone()
 * copies the counters and fills a new ArrayList with each Entry's clone().
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class Personal implements Serializable {

    private static final long serialVersionUID = -2682325359244237149L;

    private List<Entry> entryList;

    /**
     * The three counters default to 0 with the no-argument constructor. None is updated when
     * entries are added or removed, so getEntryCount() and numberOfRecords can differ.
     */
    private int startIndex;

    private int numberOfRecords;

    private int totalAvailableRecords;

    public Personal() {
        super();
        entryList = new ArrayList<Entry>();
    }

    /**
     * Keeps the caller's list rather than copying it. A null list makes the list methods throw
     * NullPointerException, though toString() and clone() still work.
     */
    public Personal(int startIndex, int numberOfRecords, int totalAvailableRecords, List<Entry> entryList) {
        super();
        this.startIndex = startIndex;
        this.numberOfRecords = numberOfRecords;
        this.totalAvailableRecords = totalAvailableRecords;
        this.entryList = entryList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public int getTotalAvailableRecords() {
        return totalAvailableRecords;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setTotalAvailableRecords(int totalAvailableRecords) {
        this.totalAvailableRecords = totalAvailableRecords;
    }

    // ----- //
    // Add //
    // ----- //
    public Personal addEntry(Entry _entry) throws java.lang.IndexOutOfBoundsException {
        // Add to list
        entryList.add(_entry);

        return (this);
    }

    /**
     * Inserting at index 0 of a two-entry list shifts both existing entries up by one; an index
     * above the size throws IndexOutOfBoundsException from List.add.
     */
    public Personal addEntry(int _index, Entry _entry) throws java.lang.IndexOutOfBoundsException {
        // Add to list
        entryList.add(_index, _entry);

        return (this);
    }

    // ------- //
    // Enumerate //
    // ------- //
    public Enumeration<Entry> enumerateEntry() {
        return Collections.enumeration(entryList);
    }

    // --- //
    // Get //
    // --- //
    public Entry getEntry(int _index) throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= entryList.size()) {
            throw new IndexOutOfBoundsException("getEntry: Index value '" + _index + "' not in range [0.."
                    + (entryList.size() - 1) + "]");
        }

        return entryList.get(_index);
    }

    public Entry[] getEntry() {
        Entry[] array = new Entry[0];
        return entryList.toArray(array);
    }

    public int getEntryCount() {
        return entryList.size();
    }

    // -------- //
    // Iterate //
    // -------- //
    public Iterator<Entry> iterateEntry() {
        return entryList.iterator();
    }

    // ------ //
    // Remove //
    // ------ //
    public void removeAllEntry() {
        entryList.clear();
    }

    public boolean removeEntry(Entry _entry) {
        boolean removed = entryList.remove(_entry);
        return removed;
    }

    /**
     * There is no bounds check of its own here: List.remove(int) throws IndexOutOfBoundsException
     * for a bad index, and the removed entry is returned.
     */
    public Entry removeEntryAt(int _index) {
        Entry obj = entryList.remove(_index);
        return obj;
    }

    // --- //
    // Set //
    // --- //
    public void setEntry(int _index, Entry _entry) throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= entryList.size()) {
            throw new IndexOutOfBoundsException("setEntry: Index value '" + _index + "' not in range [0.."
                    + (entryList.size() - 1) + "]");
        }

        entryList.set(_index, _entry);
    }

    /**
     * Clears before copying the array, so a null array empties the list and then throws
     * NullPointerException.
     */
    public void setEntry(Entry[] _entryArray) {
        // Remove all current values
        entryList.clear();

        for (int i = 0; i < _entryArray.length; i++) {
            entryList.add(_entryArray[i]);
        }
    }

    @Override
    public String toString() {
        return "Personal [startIndex=" + startIndex + ", numberOfRecords=" + numberOfRecords
                + ", totalAvailableRecords=" + totalAvailableRecords + ", entryList=" + entryList
                + "]";
    }

    /**
     * A null list is carried over as null; otherwise a null element would make entry.clone() throw
     * NullPointerException.
     */
    @Override
    public Personal clone() {
        List<Entry> list = null;
        if (this.entryList != null) {
            list = new ArrayList<Entry>();
            for (Entry entry : this.entryList) {
                list.add(entry.clone());
            }
        }
        return new Personal(this.startIndex, this.numberOfRecords, this.totalAvailableRecords, list);
    }

}
