/*
 * Holds a click-to-dial alert flag together with a Locations value. It can be built step by step
 * with the no-argument constructor and setters, or all at once with the full constructor. clone
 * produces a copy whose Locations is itself cloned, so later changes to the copy's locations do
 * not reach the source.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class BroadWorksAnywhere implements Serializable
{
    private static final long serialVersionUID = 2606558184147712449L;

    private boolean alertAllLocationsForClickToDialCalls;
    private Locations locations;

    
    public BroadWorksAnywhere()
    {
    }

    public BroadWorksAnywhere(boolean alertAllLocationsForClickToDialCalls, Locations locations)
    {
        this.alertAllLocationsForClickToDialCalls = alertAllLocationsForClickToDialCalls;
        this.locations = locations;
    }

    public boolean isAlertAllLocationsForClickToDialCalls()
    {
        return alertAllLocationsForClickToDialCalls;
    }

    public void setAlertAllLocationsForClickToDialCalls(boolean alertAllLocationsForClickToDialCalls)
    {
        this.alertAllLocationsForClickToDialCalls = alertAllLocationsForClickToDialCalls;
    }

    public Locations getLocations()
    {
        return locations;
    }

    public void setLocations(Locations locations)
    {
        this.locations = locations;
    }

    @Override
    public String toString()
    {
        return "BroadWorksAnywhere [alertAllLocationsForClickToDialCalls=" + alertAllLocationsForClickToDialCalls + ", locations=" + locations + "]";
    }

    /**
     * A null locations stays null in the copy; otherwise Locations.clone supplies the nested copy.
     */
    public BroadWorksAnywhere clone() {
        return new BroadWorksAnywhere(alertAllLocationsForClickToDialCalls, (locations != null ? locations.clone() : null));
    }
}
