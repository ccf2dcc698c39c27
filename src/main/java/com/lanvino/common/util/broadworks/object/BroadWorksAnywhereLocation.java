/*
 * Describes one location entry as a phone number, a description, an outbound alternate number,
 * four boolean switches and an optional CriteriaActivation. Instances are either filled through
 * the setters after the no-argument constructor or built complete with the eight-argument
 * constructor, whose parameter order clone relies on. clone yields an independent copy, cloning
 * the nested CriteriaActivation rather than sharing it.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class BroadWorksAnywhereLocation implements Serializable
{
    /**
     * Fixed serialization id: keeping it unchanged lets previously serialized instances still
     * deserialize after recompilation, as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -5382840530595163568L;

    private String phoneNumber;
    private String description;
    private boolean active;
    private String outboundAlternateNumber;
    private boolean broadworksCallControl;
    private boolean useDiversionInhibitor;
    private boolean answerConfirmationRequired;
    private CriteriaActivation criteriaActivation;

    public BroadWorksAnywhereLocation()
    {}

    /**
     * Assigns each argument to the field of the same name. The String parameters and the boolean
     * parameters sit side by side, so swapping two arguments of the same type still compiles and
     * silently mixes up values.
     */
    public BroadWorksAnywhereLocation(String phoneNumber, String description, boolean active, String outboundAlternateNumber,
            boolean broadworksCallControl, boolean useDiversionInhibitor, boolean answerConfirmationRequired, CriteriaActivation criteriaActivation)
    {
        this.phoneNumber = phoneNumber;
        this.description = description;
        this.active = active;
        this.outboundAlternateNumber = outboundAlternateNumber;
        this.broadworksCallControl = broadworksCallControl;
        this.useDiversionInhibitor = useDiversionInhibitor;
        this.answerConfirmationRequired = answerConfirmationRequired;
        this.criteriaActivation = criteriaActivation;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getOutboundAlternateNumber()
    {
        return outboundAlternateNumber;
    }

    public boolean isBroadworksCallControl()
    {
        return broadworksCallControl;
    }

    public boolean isUseDiversionInhibitor()
    {
        return useDiversionInhibitor;
    }

    public boolean isAnswerConfirmationRequired()
    {
        return answerConfirmationRequired;
    }

    public CriteriaActivation getCriteriaActivation()
    {
        return criteriaActivation;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setOutboundAlternateNumber(String outboundAlternateNumber)
    {
        this.outboundAlternateNumber = outboundAlternateNumber;
    }

    public void setBroadworksCallControl(boolean broadworksCallControl)
    {
        this.broadworksCallControl = broadworksCallControl;
    }

    public void setUseDiversionInhibitor(boolean useDiversionInhibitor)
    {
        this.useDiversionInhibitor = useDiversionInhibitor;
    }

    public void setAnswerConfirmationRequired(boolean answerConfirmationRequired)
    {
        this.answerConfirmationRequired = answerConfirmationRequired;
    }

    public void setCriteriaActivation(CriteriaActivation criteriaActivation)
    {
        this.criteriaActivation = criteriaActivation;
    }

    @Override
    public String toString()
    {
        // The nested criteriaActivation is rendered through its own toString, and any null
        // reference field prints as the text null.
        return "BroadWorksAnywhereLocation [phoneNumber=" + phoneNumber + ", description=" + description + ", active=" + active +
                ", outboundAlternateNumber=" + outboundAlternateNumber + ", broadworksCallControl=" + broadworksCallControl + 
                ", useDiversionInhibitor=" + useDiversionInhibitor + ", answerConfirmationRequired=" + answerConfirmationRequired + 
                ", criteriaActivation=" + criteriaActivation + "]";
    }
    
    /**
     * Strings are immutable, so sharing them is enough; only criteriaActivation is mutable, so it
     * is cloned, and a null one stays null. Example: calling
     * copy.getCriteriaActivation().setActive(false) leaves the source's activation untouched.
     */
    public BroadWorksAnywhereLocation clone() {
        return new BroadWorksAnywhereLocation(phoneNumber, description, active, outboundAlternateNumber, broadworksCallControl, useDiversionInhibitor,
            answerConfirmationRequired, (criteriaActivation != null ? criteriaActivation.clone() : null));
    }
}
