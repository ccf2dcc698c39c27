/*
 * Holds one simultaneous-ring setting: an active flag, an incomingCalls string stored as given,
 * and a SimRingLocations list, with bean accessors and a clone that copies the locations deeply.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class SimultaneousRingPersonal implements Serializable
{
	private static final long	serialVersionUID	= 6789012737663008338L;
	
	private boolean active;
	private String incomingCalls;
	private SimRingLocations simRingLocations;
	
	public SimultaneousRingPersonal() {}
	
	public SimultaneousRingPersonal( boolean active, String incomingCalls, SimRingLocations simRingLocations )
	{
		this.active = active;
		this.incomingCalls = incomingCalls;
		this.simRingLocations = simRingLocations;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	public String getIncomingCalls()
	{
		return incomingCalls;
	}

	public void setIncomingCalls( String incomingCalls )
	{
		this.incomingCalls = incomingCalls;
	}

	/**
	 * Returns the held object, not a copy, so changes made through it alter this setting.
	 */
	public SimRingLocations getSimRingLocations()
	{
		return simRingLocations;
	}

	public void setSimRingLocations( SimRingLocations simRingLocations )
	{
		this.simRingLocations = simRingLocations;
	}
	
	@Override
	public String toString()
	{
		return "SimultaneousRingPersonal [active=" + active + ", incomingCalls=" + incomingCalls + ", simRingLocations=" + simRingLocations + "]";
	}
	
	@Override
	public SimultaneousRingPersonal clone()
	{
		// A null location list stays null; otherwise SimRingLocations.clone copies the list and
		// each entry, so the copy shares no changeable state with this one.
		return new SimultaneousRingPersonal( this.active, this.incomingCalls, this.simRingLocations != null ? this.simRingLocations.clone() : null );
	}
}
