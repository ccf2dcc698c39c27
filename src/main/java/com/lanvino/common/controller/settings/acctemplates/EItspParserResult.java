package com.lanvino.common.controller.settings.acctemplates;

/**
 * Outcome reported by the ITSP parser.
 */
public enum EItspParserResult
{
    Success,
    Failure;

    /**
     * Enum constants are single shared instances, so these details are shared by every holder of
     * the same constant.
     */
    private Object mMoreDetails;

    /**
     * Additional details about the result, if any were set.
     * @return the details object, or null
     */
    public Object getMoreDetails()
    {
        return mMoreDetails;
    }

    public void setMoreDetails( Object obj )
    {
        mMoreDetails = obj;
    }
}
