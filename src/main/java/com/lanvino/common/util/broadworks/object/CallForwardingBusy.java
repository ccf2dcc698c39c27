/*
 * Holds a busy-forwarding setting as an active flag and a forward-to number, both stored exactly
 * as provided.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class CallForwardingBusy implements Serializable
{
    private static final long serialVersionUID = 1132672814144327250L;

    private boolean active;
    private String forwardToPhoneNumber;

    public CallForwardingBusy()
    {        
    }

    public CallForwardingBusy(boolean active, String forwardToPhoneNumber)
    {
        this.active = active;
        this.forwardToPhoneNumber = forwardToPhoneNumber;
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

    @Override
    public String toString()
    {
        // A null forward-to number prints as the text null.
        return "CallForwardingBusy [active=" + active + ", forwardToPhoneNumber=" + forwardToPhoneNumber + "]";
    }
    
    /**
     * The fields are a primitive and an immutable String, so the new instance shares nothing
     * mutable with this one.
     */
    public CallForwardingBusy clone() {
        return new CallForwardingBusy(active, forwardToPhoneNumber);
    }
}
