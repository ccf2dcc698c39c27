package com.lanvino.common.customelements.internal.views.tabs;

import android.view.ViewGroup;

/**
 * Model class for the TabsLayout which holds info on
 * tabs while they are being created/added/removed/manipulated.
 */
public class SimpleTab {

    /** The tab's view. */
    public ViewGroup view;
    /** The normal state icon for the tab. */
    public int iconNormal;
    /** The selected state's icon for the tab. */
    public int iconActive;

    /**
     * The info for the tab's badge
     * (may be {@code null} if no badge has been defined
     * for this tab).
     */
    public BadgeInfo badge;

    /**
     * The content description associated with
     * this tab for accessibility-aware users.
     */
    public int contentDescription;
    /**
     * The object this SimpleTab was constructed with.
     */
    private final Object mExternalObj;

    /**
     * Constructs and holds a SimpleTab for the {@link TabsLayout} for use
     * @param tag The object this SimpleTab was constructed with.
     * @param iconNormal The Normal state's icon for the SimpleTab.
     * @param iconActive The Active state's icon for the SimpleTab.
     * @param badge The info for the badge (may be {@code null} if
     *              not a badge has been specified).
     */
    public SimpleTab(
        final Object tag,
        final int iconNormal,
        final int iconActive,
        final BadgeInfo badge,
        final int contentDescription
    ) {
        // The tag is the tab's identity for equals and need not be unique across other fields.
        mExternalObj = tag;
        this.iconNormal = iconNormal;
        this.iconActive = iconActive;
        this.badge = badge;
        this.contentDescription = contentDescription;
    }

    /**
     * Constructs and holds a SimpleTab for the {@link TabsLayout} for use
     * with a {@code null} value for assigning a badge to the tab.
     *
     * @param tag The object this SimpleTab was constructed with.
     * @param iconNormal The Normal state's icon for the SimpleTab.
     * @param iconActive The Active state's icon for the SimpleTab.
     */
    public SimpleTab(
        final Object tag,
        final int iconNormal,
        final int iconActive,
        final int contentDescription
    ) {
        this( tag, iconNormal, iconActive, null, contentDescription );
    }

    /**
     * Checks to see if two {@link SimpleTab}s are the same.
     * @param simpleTabOrOtherObject The SimpleTab or object that is being
     *    compared to.
     * @return Whether or not these two SimpleTabs are considered equal.
     */
    @Override
    public boolean equals( Object simpleTabOrOtherObject ) {
        // Compares tags by reference only; icons, badge and view are ignored, so two tabs built
        // with the same tag object are equal, and two built with a null tag are equal too.
        // hashCode is not overridden, so equal tabs may hash differently in hash-based
        // collections.
        return  simpleTabOrOtherObject instanceof SimpleTab &&
                mExternalObj == (
                (SimpleTab) simpleTabOrOtherObject).mExternalObj;
    }

    /**
     * The object this SimpleTab was constructed with.
     * @return The object this SimpleTab was constructed with.
     */
    public Object getExternalObj() {
        return mExternalObj;
    }

}
