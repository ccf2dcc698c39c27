/*
 * Holds two separate flags, active and ring splash; setting one never changes the other.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class DoNotDisturb implements Serializable
{
    private static final long serialVersionUID = 1415675601369902766L;

    private boolean active;
    private boolean ringSplash;

    public DoNotDisturb()
    {
    }

    /**
     * Both parameters are booleans, so the compiler cannot catch a swap of their order (active
     * first, ringSplash second).
     */
    public DoNotDisturb(boolean active, boolean ringSplash)
    {
        this.active = active;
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
        return "DoNotDisturb [active=" + active + ", ringSplash=" + ringSplash + "]";
    }

    /**
     * A copy of two primitives, fully independent of this instance.
     */
    public DoNotDisturb clone() {
        return new DoNotDisturb(active, ringSplash);
    }
}
