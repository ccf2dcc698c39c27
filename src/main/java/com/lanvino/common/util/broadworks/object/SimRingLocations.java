/*
 * Keeps an ordered list of SimRingLocation entries and offers indexed add, get, set and remove,
 * bulk replacement from an array, enumeration and iterator views, and a deep clone. Every method
 * works on the one backing list, so a change made through any of them shows in the others.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class SimRingLocations implements Serializable
{
	private static final long	serialVersionUID	= -2496067747805932851L;
	
	/**
	 * Null only when the list constructor receives null, which clone passes on for a null source;
	 * every method except toString and clone then throws NullPointerException.
	 */
	private List<SimRingLocation>	simRinglocationList;
	
	/**
	 * constructors
	 */
	public SimRingLocations()
	{
		simRinglocationList = new ArrayList<SimRingLocation>();
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later edits on either side are shared.
	 */
	public SimRingLocations( List<SimRingLocation> simRinglocationList )
	{
		this.simRinglocationList = simRinglocationList;
	}

	/**
	 * Returns this so additions can be chained.
	 */
	public SimRingLocations addSimRingLocation( SimRingLocation simRingLocation )
    		throws java.lang.IndexOutOfBoundsException
    {
		simRinglocationList.add( simRingLocation );
		return this;
    }

	/**
	 * Inserts and shifts later entries right; index may equal the size, so with two entries index
	 * 2 appends and index 3 throws from the list.
	 */
	public SimRingLocations addSimRingLocation( int index, SimRingLocation vSimRingLocation )
    		throws java.lang.IndexOutOfBoundsException
    {
		simRinglocationList.add( index, vSimRingLocation );
		return this; 
    }

	public Enumeration<SimRingLocation> enumerateSimRingLocation()
    {
        return Collections.enumeration( simRinglocationList );
    }

	public SimRingLocation getSimRingLocation( int index )
    		throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( index < 0 || index >= simRinglocationList.size() ) {
            throw new IndexOutOfBoundsException(
            		"getSimRingLocation: Index value '" + index + 
            		"' not in range [0.." + (simRinglocationList.size() - 1) + "]");
        }
        
        return simRinglocationList.get( index );
    }

	public SimRingLocation[] getSimRingLocation()
    {
        // The zero-length array makes toArray allocate one of exactly the list's size, so callers
        // get a fresh array.
        SimRingLocation[] mArray = new SimRingLocation[0];
        return simRinglocationList.toArray( mArray );
    }

	public int getSimRingLocationCount()
    {
        return simRinglocationList.size();
    }

	public Iterator<SimRingLocation> iterateSimRingLocation()
    {
        return simRinglocationList.iterator();
    }

	public void removeAllSimRingLocation()
    {
        simRinglocationList.clear();
    }

	/**
	 * SimRingLocation does not override equals, so only the same object is removed, not another
	 * with the same address and flag.
	 */
	public boolean removeSimRingLocation( SimRingLocation vSimRingLocation )
    {
		return simRinglocationList.remove( vSimRingLocation );
    }

	/**
	 * No explicit bounds check here; the list itself throws on a bad index.
	 */
	public SimRingLocation removeSimRingLocationAt( int index )
    {
        return simRinglocationList.remove( index );
    }

	public void setSimRingLocation( int index, SimRingLocation vSimRingLocation )
    		throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( index < 0 || index >= simRinglocationList.size() ) {
            throw new IndexOutOfBoundsException(
            		"setSimRingLocation: Index value '" + index + 
            		"' not in range [0.." + (simRinglocationList.size() - 1) + "]");
        }
        
        simRinglocationList.set( index, vSimRingLocation );
    }

	/**
	 * Replaces the whole content; the list is cleared before the array is read, so a null array
	 * empties the list and then throws NullPointerException. Elements are stored as given, not
	 * cloned.
	 */
	public void setSimRingLocation( SimRingLocation[] simRingLocationArray )
    {
        //-- copy array
        simRinglocationList.clear();
        
        for( int i = 0; i < simRingLocationArray.length; i++ ) {
        	simRinglocationList.add( simRingLocationArray[i] );
        }
    }

	@Override
	public String toString()
	{
		return "SimRingLocations [simRinglocationList=" + simRinglocationList + "]";
	}

	@Override
	public SimRingLocations clone()
	{
		// Each entry is cloned into a new ArrayList, so edits to the copy's entries leave these
		// untouched; a null list stays null.
		List<SimRingLocation> list = null;
		
		if( this.simRinglocationList != null )
		{
			list = new ArrayList<SimRingLocation>();
			
			for( SimRingLocation location : this.simRinglocationList )
			{
				list.add( location.clone() );
			}
		}
		
		return new SimRingLocations( list );
	}
}
