/*
 * Holds the call screen's minibar icons as enum constants, each pairing an idle and an active
 * drawable resource. Callers first run the prepare methods with a Context; these load the
 * resource, tint it from branding color settings and cache the result on the constant. The getters
 * then return the cached drawable, or throw IllegalStateException if its prepare method has not
 * run. Enum constants are single instances, so every caller of a constant shares its cached
 * drawables, and a later prepare call replaces them.
 */
package com.lanvino.voip.ui.call.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.util.Log;
import com.lanvino.voip.R;

public enum EMinibarIcon {
    PANEL_IM(R.drawable.ic_conference_chat, R.drawable.ic_conference_chat_selected),
    PANEL_PARTICIPANTS(R.drawable.tab_icon_participants, R.drawable.ic_participants_selected);

    /**
     * Alpha on Android's 0 to 255 scale; 150 leaves the selector circle about 59% opaque.
     */
    private static final int ALPHA_REDUCED = 150;
    private static final int ALPHA_FULL = 255;

    private final int mIdleDrawableId;
    private final int mActiveDrawableId;

    /**
     * Set by the prepare methods and null until then; the getters test for null to detect a
     * prepare call that has not happened.
     */
    private Drawable mIdleDrawable;
    private Drawable mActiveDrawable;
    private Drawable mSelectorDrawable;

    EMinibarIcon(int idleDrawableId, int activeDrawableId) {
        mIdleDrawableId = idleDrawableId;
        mActiveDrawableId = activeDrawableId;
    }

    public void prepareIdleDrawable(Context context) {
        Drawable originalDrawable = context.getDrawable(mIdleDrawableId);

        // The normal state uses the call nav bar color, while the pressed state uses
        // Coloring.getContrastColor of the brand default color.
        int idleColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorCallNavBar));
        int activeColor = Coloring.getContrastColor(Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorBrandDefault)));

        Drawable idleDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(originalDrawable, idleColor);
        Drawable activeDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(originalDrawable, activeColor);
        // The same tinted active copy is passed as both the active and the selected argument. If
        // colorDrawable returns null, the helper returns null, the field stays null and
        // getIdleDrawable throws.
        mIdleDrawable = createMultiStateDrawable(idleDrawable, activeDrawable, activeDrawable);
    }

    public void prepareActiveDrawable(Context context) {
        // Same tinting as prepareIdleDrawable applied to the active resource, so both icons use
        // the same colors when pressed.
        Drawable originalDrawable = context.getDrawable(mActiveDrawableId);

        int idleColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorCallNavBar));
        int activeColor = Coloring.getContrastColor(Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorBrandDefault)));

        Drawable idleDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(originalDrawable, idleColor);
        Drawable activeDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(originalDrawable, activeColor);
        mActiveDrawable = createMultiStateDrawable(idleDrawable, activeDrawable, activeDrawable);
    }

    public void prepareSelectorDrawable(Context context) {
        Drawable circleDrawable = context.getDrawable(R.drawable.circle);
        int selectorColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorPhoneSelection));
        // Rebuilding the color at full alpha drops the setting's own alpha, e.g. 0x80FF0000
        // becomes 0xFFFF0000, so the only transparency comes from setAlpha below.
        selectorColor = Color.argb(ALPHA_FULL, Color.red(selectorColor), Color.green(selectorColor), Color.blue(selectorColor));
        mSelectorDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(circleDrawable, selectorColor);
        mSelectorDrawable.setAlpha(ALPHA_REDUCED);
    }

    public Drawable getIdleDrawable() {
        if (mIdleDrawable == null) {
            throw new IllegalStateException("You forgot to call #prepareIdleDrawable()");
        } else {
            return mIdleDrawable;
        }
    }

    public Drawable getActiveDrawable() {
        if (mActiveDrawable == null) {
            throw new IllegalStateException("You forgot to call #prepareActiveDrawable()");
        } else {
            return mActiveDrawable;
        }
    }

    public Drawable getSelectorDrawable() {
        if (mSelectorDrawable == null) {
            throw new IllegalStateException("You forgot to call #prepareSelectorDrawable()");
        } else {
            return mSelectorDrawable;
        }
    }

    /**
     * Creates a multi-states drawable.
     *
     * @param initDrawable          - Drawable that will be shown in normal state
     * @param activeStateDrawable   - Drawable that will be shown when the drawable is pressed
     * @param selectedStateDrawable - only checked for null, not added to the result
     * @return StateListDrawable, or null if any of the drawables is null
     */
    private static Drawable createMultiStateDrawable(Drawable initDrawable, Drawable activeStateDrawable, Drawable selectedStateDrawable) {
        // Any null input gives a null result.
        if (initDrawable != null && activeStateDrawable != null && selectedStateDrawable != null) {
            if (initDrawable instanceof StateListDrawable) {
                // A tinted StateListDrawable is unwrapped to its child for the current state, so
                // the result holds plain drawables rather than nested state lists.
                initDrawable = ((StateListDrawable) initDrawable).getCurrent();
            }
            if (activeStateDrawable instanceof StateListDrawable) {
                activeStateDrawable = ((StateListDrawable) activeStateDrawable).getCurrent();
            }
            if (selectedStateDrawable instanceof StateListDrawable) {
                selectedStateDrawable = ((StateListDrawable) selectedStateDrawable).getCurrent();
            }
            int[] stateSelected = new int[]{android.R.attr.state_pressed};

            StateListDrawable multiStateDrawable = new StateListDrawable();
            multiStateDrawable.addState(stateSelected, activeStateDrawable);
            // StateListDrawable uses the first entry whose states match, and the empty state set
            // matches anything, so this entry must come after the pressed one or the pressed image
            // would never show.
            multiStateDrawable.addState(new int[0], initDrawable);

            multiStateDrawable.setEnterFadeDuration(0);
            // Switching to the pressed image is instant; returning to the normal image fades over
            // 200 ms.
            multiStateDrawable.setExitFadeDuration(200);

            return multiStateDrawable;
        } else {
            Log.i("EMinibarIcon", "One of the drawables is null, returning null");
            return null;
        }
    }
}
