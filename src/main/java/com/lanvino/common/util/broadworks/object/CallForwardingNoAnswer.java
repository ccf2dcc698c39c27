/*
 * Holds a no-answer forwarding setting: an active flag, the forward-to number and a ring count.
 * The ring count is kept as a String, so this class does no parsing or range checking, and any
 * text passes through the constructor, setters, toString and clone unchanged.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class CallForwardingNoAnswer implements Serializable
{
    private static final long serialVersionUID = -431553226445798860L;

    private boolean active;
    private String forwardToPhoneNumber;
    private String numberOfRings;

    public CallForwardingNoAnswer()
    {
    }

    /**
     * Parameters are active, forward-to number, then ring count; the two String parameters are
     * adjacent, so swapping them still compiles.
     */
    public CallForwardingNoAnswer(boolean active, String forwardToPhoneNumber, String numberOfRings)
    {
        this.active = active;
        this.forwardToPhoneNumber = forwardToPhoneNumber;
        this.numberOfRings = numberOfRings;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getForwardToPhoneNumber()
    {
        return forwardToPhoneNumber;
    }

    public void setForwardToPhoneNumber(String forwardToPhoneNumber)
    {
        this.forwardToPhoneNumber = forwardToPhoneNumber;
    }

    public String getNumberOfRings()
    {
        return numberOfRings;
    }

    public void setNumberOfRings(String numberOfRings)
    {
        this.numberOfRings = numberOfRings;
    }

    @Override
    public String toString()
    {
        return "CallForwardingNoAnswer [active=" + active + ", forwardToPhoneNumber=" + forwardToPhoneNumber + ", numberOfRings=" + numberOfRings + "]";
    }
    
    /**
     * Only a primitive and immutable Strings are copied, so this is a complete, independent copy.
     */
    public CallForwardingNoAnswer clone() {
        return new CallForwardingNoAnswer(active, forwardToPhoneNumber, numberOfRings);
    }

}
