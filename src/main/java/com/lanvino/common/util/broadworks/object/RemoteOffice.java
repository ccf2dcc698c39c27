/*
 * Holds an active flag and a remote office number string, both set through the constructor or
 * setters with no checks. A new instance from the no-argument constructor is inactive with a null
 * number.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class RemoteOffice implements Serializable {

    private static final long serialVersionUID = -7551325299173969753L;

    private boolean active;

    private String remoteOfficeNumber;

    public RemoteOffice() {
        super();
    }

    public RemoteOffice(boolean active, String remoteOfficeNumber) {
        super();
        this.active = active;
        this.remoteOfficeNumber = remoteOfficeNumber;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRemoteOfficeNumber() {
        return remoteOfficeNumber;
    }

    public void setRemoteOfficeNumber(String remoteOfficeNumber) {
        this.remoteOfficeNumber = remoteOfficeNumber;
    }

    @Override
    public String toString() {
        return "RemoteOffice [active=" + active + ", remoteOfficeNumber=" + remoteOfficeNumber + "]";
    }

    /**
     * Copies both fields into a new instance; the number string is shared, which leaves the copies
     * independent because String is immutable.
     */
    @Override
    public RemoteOffice clone() {
        return new RemoteOffice(this.active, this.remoteOfficeNumber);
    }

}
