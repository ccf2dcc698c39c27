/*
 * Wraps a list of DirectoryDetails with indexed add, get, set and remove methods plus array,
 * Enumeration and Iterator views, all working directly on one backing list. get and set check the
 * index themselves and name the valid range in the exception message, while add and remove-at rely
 * on the List's own checks. The list constructor keeps the caller's list rather than copying it,
 * and clone() builds a new ArrayList holding each element's clone().
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class EnterpriseDirectory implements Serializable {

    private static final long serialVersionUID = 6136215568634706966L;

    private List<DirectoryDetails> directoryDetailsList;

    public EnterpriseDirectory() {
        super();
        directoryDetailsList = new ArrayList<DirectoryDetails>();
    }

    /**
     * A null list is accepted here, but every method except clone() and toString() then throws
     * NullPointerException.
     */
    public EnterpriseDirectory(List<DirectoryDetails> directoryDetailsList) {
        super();
        this.directoryDetailsList = directoryDetailsList;
    }

    // ----- //
    // Add //
    // ----- //
    public EnterpriseDirectory addDirectoryDetails(DirectoryDetails _directoryDetails)
            throws java.lang.IndexOutOfBoundsException {
        // Add to list
        directoryDetailsList.add(_directoryDetails);

        return (this);
    }

    /**
     * List.add accepts an index from 0 to size inclusive: with 2 elements, index 2 appends and
     * index 3 throws IndexOutOfBoundsException.
     */
    public EnterpriseDirectory addDirectoryDetails(int _index, DirectoryDetails _directoryDetails)
            throws java.lang.IndexOutOfBoundsException {
        // Add to list
        directoryDetailsList.add(_index, _directoryDetails);

        return (this);
    }

    // ------- //
    // Enumerate //
    // ------- //
    public Enumeration<DirectoryDetails> enumerateDirectoryDetails() {
        return Collections.enumeration(directoryDetailsList);
    }

    // --- //
    // Get //
    // --- //
    public DirectoryDetails getDirectoryDetails(int _index) throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= directoryDetailsList.size()) {
            // For a list of 3 elements, index 3 gives the message Index value '3' not in range
            // [0..2]; an empty list reports the range as [0..-1].
            throw new IndexOutOfBoundsException("getDirectoryDetails: Index value '" + _index + "' not in range [0.."
                    + (directoryDetailsList.size() - 1) + "]");
        }

        return directoryDetailsList.get(_index);
    }

    /**
     * The zero-length array only sets the element type; toArray allocates a new array of the right
     * size. The result is therefore a snapshot that later list changes do not affect.
     */
    public DirectoryDetails[] getDirectoryDetails() {
        DirectoryDetails[] array = new DirectoryDetails[0];
        return directoryDetailsList.toArray(array);
    }

    public int getDirectoryDetailsCount() {
        return directoryDetailsList.size();
    }

    /**
     * Returns the backing list itself, so changes made through it act on this object.
     */
    public List<DirectoryDetails> getDirectoryDetailsList() {
        return directoryDetailsList;
    }
    
    // -------- //
    // Iterate //
    // -------- //
    public Iterator<DirectoryDetails> iterateDirectoryDetails() {
        return directoryDetailsList.iterator();
    }

    // ------ //
    // Remove //
    // ------ //
    public void removeAllDirectoryDetails() {
        directoryDetailsList.clear();
    }

    /**
     * Removes only the first element equal to the argument by equals(), returning false when none
     * matches.
     */
    public boolean removeDirectoryDetails(DirectoryDetails _directoryDetails) {
        boolean removed = directoryDetailsList.remove(_directoryDetails);
        return removed;
    }

    public DirectoryDetails removeDirectoryDetailsAt(int _index) {
        DirectoryDetails obj = directoryDetailsList.remove(_index);
        return obj;
    }

    // --- //
    // Set //
    // --- //
    public void setDirectoryDetails(int _index, DirectoryDetails _directoryDetails)
            throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= directoryDetailsList.size()) {
            throw new IndexOutOfBoundsException("setDirectoryDetails: Index value '" + _index + "' not in range [0.."
                    + (directoryDetailsList.size() - 1) + "]");
        }

        directoryDetailsList.set(_index, _directoryDetails);
    }

    /**
     * The list is cleared before the array is read, so a null array leaves the list empty and then
     * throws NullPointerException.
     */
    public void setDirectoryDetails(DirectoryDetails[] _directoryDetailsArray) {
        // Remove all current values
        directoryDetailsList.clear();

        for (int i = 0; i < _directoryDetailsArray.length; i++) {
            directoryDetailsList.add(_directoryDetailsArray[i]);
        }
    }

    @Override
    public String toString() {
        return "EnterpriseDirectory [directoryDetailsList=" + directoryDetailsList + "]";
    }
    
    /**
     * A null list is carried over as null; a null element inside the list makes item.clone() throw
     * NullPointerException.
     */
    @Override
    public EnterpriseDirectory clone() {
        List<DirectoryDetails> list = null;
        if (this.directoryDetailsList != null) {
            list = new ArrayList<DirectoryDetails>();
            for (DirectoryDetails item : this.directoryDetailsList) {
                list.add(item.clone());
            }
        }
        return new EnterpriseDirectory(list);
    }
}
