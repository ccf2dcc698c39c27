/*
 * Keeps three always-forward settings: an active flag, the target phone number and a ring-splash
 * flag. Whatever the setters or constructor receive, including a null number while active is true,
 * is stored and reported exactly as given.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class CallForwardingAlways implements Serializable
{
    private static final long serialVersionUID = -1306950857738905979L;

    private boolean active;
    private String forwardToPhoneNumber;
    private boolean ringSplash;

    public CallForwardingAlways()
    {
    }

    /**
     * Argument order is active, number, ringSplash, which is the order clone passes them in.
     */
    public CallForwardingAlways(boolean active, String forwardToPhoneNumber, boolean ringSplash)
    {
        this.active = active;
        this.forwardToPhoneNumber = forwardToPhoneNumber;
        this.ringSplash = ringSplash;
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

    public boolean isRingSplash()
    {
        return ringSplash;
    }

    public void setRingSplash(boolean ringSplash)
    {
        this.ringSplash = ringSplash;
    }

    @Override
    public String toString()
    {
        return "CallForwardingAlways [active=" + active + ", forwardToPhoneNumber=" + forwardToPhoneNumber + ", ringSplash=" + ringSplash + "]";
    }

    /**
     * All fields are primitives or an immutable String, so a field-by-field constructor copy is
     * fully independent of this instance.
     */
    public CallForwardingAlways clone() {
        return new CallForwardingAlways(active, forwardToPhoneNumber, ringSplash);
    }
}
