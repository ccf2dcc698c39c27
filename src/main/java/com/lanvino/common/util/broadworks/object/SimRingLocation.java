/*
 * Holds one ring location as an address string plus a flag for whether answering must be
 * confirmed, with bean accessors, a readable toString and a field-by-field clone.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class SimRingLocation implements Serializable
{
	private static final long	serialVersionUID	= 4238616864113110054L;
	
	private String address;
	private boolean answerConfirmationRequired;
	
	public SimRingLocation() {}
	
	public SimRingLocation( String address, boolean answerConfirmationRequired )
	{
		this.address = address;
		this.answerConfirmationRequired = answerConfirmationRequired;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setAddress( String address )
	{
		this.address = address;
	}
	
	public boolean isAnswerConfirmationRequired()
	{
		return answerConfirmationRequired;
	}
	
	public void setAnswerConfirmationRequired( boolean answerConfirmationRequired )
	{
		this.answerConfirmationRequired = answerConfirmationRequired;
	}
	
	@Override
	public String toString()
	{
		return "SimRingLocation [address=" + address + ", answerConfirmationRequired=" + answerConfirmationRequired + "]";
	}
	
	/**
	 * Builds the copy through the two-argument constructor rather than super.clone, so no
	 * Cloneable declaration is needed; the address String reference is shared, and Strings cannot
	 * change.
	 */
	@Override
	public SimRingLocation clone()
	{
		return new SimRingLocation( this.address, this.answerConfirmationRequired );
	}
}
