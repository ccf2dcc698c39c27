/*
 * Holds a criteria name, an active flag and a uri. It is nested inside BroadWorksAnywhereLocation,
 * whose clone calls clone here.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class CriteriaActivation implements Serializable
{
    private static final long serialVersionUID = 456194142183554757L;

    private String criteriaName;
    private boolean active;
    private String uri;

    public CriteriaActivation()
    {
    }

    /**
     * Argument order is name, active, uri, and clone relies on that order.
     */
    public CriteriaActivation(String criteriaName, boolean active, String uri)
    {
        this.criteriaName = criteriaName;
        this.active = active;
        this.uri = uri;
    }

    public String getCriteriaName()
    {
        return criteriaName;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getUri()
    {
        return uri;
    }

    public void setCriteriaName(String criteriaName)
    {
        this.criteriaName = criteriaName;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    @Override
    public String toString()
    {
        return "CriteriaActivation [criteriaName=" + criteriaName + ", active=" + active + ", uri=" + uri + "]";
    }

    /**
     * The fields are a primitive and immutable Strings, so this copy is independent; that is what
     * lets BroadWorksAnywhereLocation.clone produce a deep copy.
     */
    public CriteriaActivation clone() {
        return new CriteriaActivation(criteriaName, active, uri);
    }
}
