/*
 * Holds a list of Location objects behind the same add, get, set, remove, enumerate and iterate
 * methods as EnterpriseDirectory, each acting on one backing list. Indexed get and set check
 * bounds themselves and name the valid range in the message, while add, remove-at and the
 * iterators rely on the List's own behavior. clone() fills a new ArrayList with each Location's
 * clone(), so list changes on either side stay separate.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class Locations implements Serializable {

    private static final long serialVersionUID = -267431738169745990L;
    
    private List<Location> locationList;

    public Locations() {
        super();
        locationList = new ArrayList<Location>();
    }

    /**
     * Stores the caller's list as is; if it is null, every method but clone() and toString()
     * throws NullPointerException.
     */
    public Locations(List<Location> locationList) {
        super();
        this.locationList = locationList;
    }

    // ----- //
    // Add //
    // ----- //
    public Locations addLocation(Location _location) throws java.lang.IndexOutOfBoundsException {
        // Add to list
        locationList.add(_location);

        return (this);
    }

    public Locations addLocation(int _index, Location _location) throws java.lang.IndexOutOfBoundsException {
        // Add to list
        locationList.add(_index, _location);

        return (this);
    }

    // ------- //
    // Enumerate //
    // ------- //
    public Enumeration<Location> enumerateLocation() {
        // Collections.enumeration walks the backing list's iterator, so adding or removing
        // locations while enumerating can make an ArrayList throw ConcurrentModificationException.
        return Collections.enumeration(locationList);
    }

    // --- //
    // Get //
    // --- //
    public Location getLocation(int _index) throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= locationList.size()) {
            throw new IndexOutOfBoundsException("getLocation: Index value '" + _index + "' not in range [0.." + (locationList.size() - 1) + "]");
        }

        return locationList.get(_index);
    }

    /**
     * Returns a fresh array sized by toArray, but the Location objects in it are the same ones
     * held in the list.
     */
    public Location[] getLocation() {
        Location[] array = new Location[0];
        return locationList.toArray(array);
    }

    public int getLocationCount() {
        return locationList.size();
    }

    // -------- //
    // Iterate //
    // -------- //
    public Iterator<Location> iterateLocation() {
        return locationList.iterator();
    }

    // ------ //
    // Remove //
    // ------ //
    public void removeAllLocation() {
        locationList.clear();
    }

    public boolean removeLocation(Location _location) {
        boolean removed = locationList.remove(_location);
        return removed;
    }

    public Location removeLocationAt(int _index) {
        Location obj = locationList.remove(_index);
        return obj;
    }

    // --- //
    // Set //
    // --- //
    public void setLocation(int _index, Location _location) throws java.lang.IndexOutOfBoundsException {
        // Check bounds for index
        if (_index < 0 || _index >= locationList.size()) {
            throw new IndexOutOfBoundsException("setLocation: Index value '" + _index + "' not in range [0.." + (locationList.size() - 1) + "]");
        }

        locationList.set(_index, _location);
    }

    /**
     * Replaces the whole contents in array order; null elements in the array are added as they
     * are.
     */
    public void setLocation(Location[] _locationArray) {
        // Remove all current values
        locationList.clear();

        for (int i = 0; i < _locationArray.length; i++) {
            locationList.add(_locationArray[i]);
        }
    }

    @Override
    public String toString() {
        return "Locations [locationList=" + locationList + "]";
    }
    
    @Override
    public Locations clone() {
        List<Location> list = null;
        if (this.locationList != null) {
            list = new ArrayList<Location>();
            for (Location item : this.locationList) {
                list.add(item.clone());
            }
        }
        return new Locations(list);
    }
}
