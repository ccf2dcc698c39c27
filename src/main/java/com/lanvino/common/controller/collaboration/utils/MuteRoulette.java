/*
 * Decides what a mute button press does, given whether local mute is on, whether network mute is
 * on and whether the lock applies. onMuteClicked runs three lookups over the eight combinations of
 * those flags: the next states, which of them to send, and which icon and overlay to show.
 * onMuteStateChanged only picks icons for states reported from elsewhere. A Builder collects the
 * icon resource ids and colors, and the instance uses the builder's context to load drawables.
 * Results come back in a mutable MuteInfo that each update step fills.
 */
package com.lanvino.common.controller.collaboration.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;

/**
 * Computes the next local/network mute states, which of them to send, and the icons to show,
 * from the current local mute, network mute and lock states.
 */

public final class MuteRoulette{

        /**
         * Used only to load drawables; it is the context that was passed to builder.
         */
        private Context mContext;

        //Colors
        private int mIdleColor;
        private int mActiveColor;
        private int mBackgroundColor;

        //Cutout icons
        private int mCutoutNone;
        private int mCutoutRedBlue;
        private int mCutoutAll;
        private int mCutoutLocked;
        private int mCutoutRed;
        private int mCutoutBlue;

        //Full overlay icons
        private int mOverlayLocked;
        /**
         * Overlay resource ids are drawn untinted, without any of the colors.
         */
        private int mOverlayRedBlue;
        private int mOverlayAll;
        private int mOverlayRed;
        private int mOverlayBlue;

        /**
         * Private; instances come only from Builder.create, which passes every value in this
         * order.
         */
        private MuteRoulette( int cutoutNone, int cutoutRedBlue, int cutoutAll, int cutoutLocked, int cutoutRed, int cutoutBlue, int overlayLocked, int overlayRedBlue, int overlayAll, int overlayRed, int overlayBlue, int idle, int active, int background, Context context ){
            mContext = context;
            mIdleColor = idle; mActiveColor = active; mBackgroundColor = background;
            mCutoutNone = cutoutNone; mCutoutRedBlue = cutoutRedBlue; mCutoutAll = cutoutAll; mCutoutLocked = cutoutLocked; mCutoutRed = cutoutRed; mCutoutBlue = cutoutBlue;
            mOverlayLocked = overlayLocked; mOverlayRedBlue = overlayRedBlue; mOverlayAll = overlayAll; mOverlayRed = overlayRed; mOverlayBlue = overlayBlue;
        }

        /**
         * Example: local and network unmuted, lock off. The next states are local muted and
         * network not, and only local is to be sent. Since nothing was muted before the click, the
         * red cutout is tinted with the active color and the red overlay is shown.
         */
        public MuteInfo onMuteClicked(boolean isLocalMuted, boolean isNetworkMuted, boolean shouldLock ){
            boolean shouldMuteLocal = false, shouldMuteNetwork = false;
            // The starting icon is a placeholder; the eight branches of updateMuteIcons cover
            // every flag combination and replace it.
            MuteInfo muteInfo = new MuteInfo( shouldMuteLocal, false, shouldMuteNetwork, false, getDrawableIcon( mCutoutNone, mIdleColor), null );
            // States must be computed first, because updateMuteIcons reads the new states back
            // from muteInfo when drawing for a click.
            updateMuteStates( isLocalMuted, isNetworkMuted, shouldLock, muteInfo);
            updateMuteSending( isLocalMuted, isNetworkMuted, shouldLock, muteInfo );
            updateMuteIcons( isLocalMuted, isNetworkMuted, shouldLock, true, muteInfo);
            return muteInfo;
        }

        /**
         * Keeps the given states, leaves both send flags false and only picks icons, tinted active
         * when either mute is on.
         */
        public MuteInfo onMuteStateChanged( boolean isLocalMuted, boolean isNetworkMuted, boolean shouldLock ){
            MuteInfo muteInfo = new MuteInfo( isLocalMuted, false, isNetworkMuted, false, getDrawableIcon( mCutoutNone, mIdleColor), null );
            updateMuteIcons( isLocalMuted, isNetworkMuted, shouldLock, false, muteInfo );
            return muteInfo;
        }

        private Drawable getDrawableIcon( int iconId ){
            // Returns the drawable untinted; used for overlays.
            return ContextCompat.getDrawable( mContext, iconId);
        }

        private Drawable getDrawableIcon( int iconId, int color ){
            Drawable drawable = ContextCompat.getDrawable( mContext, iconId );
            // The background's contrast color is passed with the chosen color to the app's
            // coloring helper, which builds a state list drawable.
            int backgroundContrastColor = Coloring.getContrastColor( mBackgroundColor );
            return BriaGraph.INSTANCE.getColoring().createStateListDrawable( drawable, color, backgroundContrastColor );
        }

        //If the button is clicked, and is a state where mute will be applied, color icons as if they are active
        private int chooseIconColor( boolean isLocalMuted, boolean isNetworkMuted, boolean isMuteClick ){
            // A click inverts the rule used for reported states: any current mute gives the idle
            // color, and no mute gives the active one.
            if( isMuteClick ){
                return isLocalMuted || isNetworkMuted ? mIdleColor : mActiveColor;
            } else {
                return isLocalMuted || isNetworkMuted ? mActiveColor : mIdleColor;
            }
        }

        private void updateMuteIcons(boolean isLocalMuted, boolean isNetworkMuted, boolean shouldLock, boolean isMuteClick, MuteInfo muteInfo){
            
            // The color is chosen from the states before the click, so it must be computed before
            // they are overwritten below.
            int iconColor = chooseIconColor(isLocalMuted, isNetworkMuted, isMuteClick);

            if( isMuteClick ){
                // For a click, icons follow the states that updateMuteStates just stored, not the
                // ones the press started from.
                isLocalMuted = muteInfo.localMuteState;
                isNetworkMuted = muteInfo.networkMuteState;
            }
            
            if( isLocalMuted && isNetworkMuted && shouldLock ){ // YES YES YES
                muteInfo.muteIcon = getDrawableIcon( mCutoutAll, iconColor);
                muteInfo.overlayIcon = getDrawableIcon( mOverlayAll );
            }
            else if( isLocalMuted && isNetworkMuted && !shouldLock ){ // YES YES NO
                muteInfo.muteIcon = getDrawableIcon(mCutoutRedBlue, iconColor);
                muteInfo.overlayIcon = getDrawableIcon(mOverlayRedBlue );
            }
            else if( isLocalMuted && !isNetworkMuted && shouldLock ){ // YES NO YES
                muteInfo.muteIcon = getDrawableIcon(mCutoutRed, iconColor );
                muteInfo.overlayIcon = getDrawableIcon(mOverlayRed );
            }
            else if( isLocalMuted && !isNetworkMuted && !shouldLock ){ // YES NO NO
                muteInfo.muteIcon = getDrawableIcon(mCutoutRed, iconColor );
                muteInfo.overlayIcon = getDrawableIcon(mOverlayRed );
            }
            else if( !isLocalMuted && isNetworkMuted && shouldLock ){ // NO YES YES
                muteInfo.muteIcon = getDrawableIcon(mCutoutLocked, iconColor );
                muteInfo.overlayIcon = getDrawableIcon(mOverlayLocked );
            }
            else if( !isLocalMuted && isNetworkMuted && !shouldLock ){ // NO YES NO
                muteInfo.muteIcon = getDrawableIcon(mCutoutBlue, iconColor );
                muteInfo.overlayIcon = getDrawableIcon( mOverlayBlue );
            }
            else if( !isLocalMuted && !isNetworkMuted && shouldLock ){ // NO NO YES
                muteInfo.muteIcon = getDrawableIcon( mCutoutNone, iconColor );
                muteInfo.overlayIcon = null;
            }
            else if( !isLocalMuted && !isNetworkMuted && !shouldLock ){ // NO NO NO
                muteInfo.muteIcon = getDrawableIcon( mCutoutNone, iconColor );
                muteInfo.overlayIcon = null;
            }
        }

        private void updateMuteSending( boolean isLocalMuted, boolean isNetworkMuted, boolean shouldLock, MuteInfo muteInfo ){
            // The network state is sent only when the lock is off and network mute was on before
            // the click, the two cases that clear it. Local is sent in every case except
            // network-only mute with the lock off.
            if( isLocalMuted && isNetworkMuted && shouldLock ){ //YES YES YES
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
            else if( isLocalMuted && isNetworkMuted && !shouldLock ){ //YES YES NO
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = true;
            }
            else if( isLocalMuted && !isNetworkMuted && shouldLock ){ //YES NO YES
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
            else if( isLocalMuted && !isNetworkMuted && !shouldLock ){ //YES NO NO
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
            else if( !isLocalMuted && isNetworkMuted && shouldLock ){ //NO YES YES
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
            else if( !isLocalMuted && isNetworkMuted && !shouldLock ){ //NO YES NO
                muteInfo.shouldSendLocal = false;
                muteInfo.shouldSendNetwork = true;
            }
            else if( !isLocalMuted && !isNetworkMuted && shouldLock ){ //NO NO YES
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
            else if( !isLocalMuted && !isNetworkMuted && !shouldLock ){ //NO NO NO
                muteInfo.shouldSendLocal = true;
                muteInfo.shouldSendNetwork = false;
            }
        }

        private void updateMuteStates(boolean isLocalMuted, boolean isNetworkMuted, boolean shouldLock, MuteInfo muteInfo){
            // Under the lock a network mute is never cleared: a press from both muted clears only
            // local mute, and a press from network-only mute adds local mute.
            if( isLocalMuted && isNetworkMuted && shouldLock ){ //YES YES YES
                muteInfo.localMuteState = false;
                muteInfo.networkMuteState = true;
            }
            else if( isLocalMuted && isNetworkMuted && !shouldLock ){ //YES YES NO
                muteInfo.localMuteState = false;
                muteInfo.networkMuteState = false;
            }
            else if( isLocalMuted && !isNetworkMuted && shouldLock ){ //YES NO YES
                muteInfo.localMuteState = false;
                muteInfo.networkMuteState = false;
            }
            else if( isLocalMuted && !isNetworkMuted && !shouldLock ){ //YES NO NO
                muteInfo.localMuteState = false;
                muteInfo.networkMuteState = false;
            }
            else if( !isLocalMuted && isNetworkMuted && shouldLock ){ //NO YES YES
                muteInfo.localMuteState = true;
                muteInfo.networkMuteState = true;
            }
            else if( !isLocalMuted && isNetworkMuted && !shouldLock ){ //NO YES NO
                muteInfo.localMuteState = false;
                muteInfo.networkMuteState = false;
            }
            else if( !isLocalMuted && !isNetworkMuted && shouldLock ){ //NO NO YES
                muteInfo.localMuteState = true;
                muteInfo.networkMuteState = false;
            }
            else if( !isLocalMuted && !isNetworkMuted && !shouldLock ){ //NO NO NO
                muteInfo.localMuteState = true;
                muteInfo.networkMuteState = false;
            }
        }

    /**
     * The context passed here is kept for loading drawables for the life of the instance.
     */
    public static Builder builder( Context activityContext ){
        return new Builder( activityContext );
    }

    /**
     * Fields left unset stay 0, which is never a valid Android resource id, so an icon whose id
     * was not set fails to load when its state comes up.
     */
    public static final class Builder {
        private Context mContext;
        private int mCutoutNone;
        private int mCutoutRedBlue;
        private int mCutoutAll;
        private int mCutoutLocked;
        private int mCutoutRed;
        private int mCutoutBlue;
        private int mOverlayLocked;
        private int mOverlayRedBlue;
        private int mOverlayAll;
        private int mOverlayRed;
        private int mOverlayBlue;
        private int mIdleColor;
        private int mActiveColor;
        private int mBackgroundColor;

        private Builder( Context activityContext ) {
            mContext = activityContext;
        }

        public Builder setCutoutNone(int cutoutNone) {
            mCutoutNone = cutoutNone;
            return this;
        }

        public Builder setCutoutRedBlue(int cutoutRedBlue) {
            mCutoutRedBlue = cutoutRedBlue;
            return this;
        }

        public Builder setCutoutAll(int cutoutAll) {
            mCutoutAll = cutoutAll;
            return this;
        }

        public Builder setCutoutLocked(int cutoutLocked) {
            mCutoutLocked = cutoutLocked;
            return this;
        }

        public Builder setCutoutRed(int cutoutRed) {
            mCutoutRed = cutoutRed;
            return this;
        }

        public Builder setCutoutBlue(int cutoutBlue) {
            mCutoutBlue = cutoutBlue;
            return this;
        }

        public Builder setOverlayLocked(int overlayLocked) {
            mOverlayLocked = overlayLocked;
            return this;
        }

        public Builder setOverlayRedBlue(int overlayRedBlue) {
            mOverlayRedBlue = overlayRedBlue;
            return this;
        }

        public Builder setOverlayAll(int overlayAll) {
            mOverlayAll = overlayAll;
            return this;
        }

        public Builder setOverlayRed(int overlayRed) {
            mOverlayRed = overlayRed;
            return this;
        }

        public Builder setOverlayBlue(int overlayBlue) {
            mOverlayBlue = overlayBlue;
            return this;
        }

        /**
         * Idle and active tint the cutout icons; background only supplies the contrast color
         * passed with them.
         */
        public Builder setColors( int idle, int active, int background ){
            this.mIdleColor = idle;
            this.mActiveColor = active;
            this.mBackgroundColor = background;
            return this;
        }

        public MuteRoulette create() {
            return new MuteRoulette( mCutoutNone,   mCutoutRedBlue, mCutoutAll, mCutoutLocked, mCutoutRed, mCutoutBlue, mOverlayLocked, mOverlayRedBlue, mOverlayAll, mOverlayRed, mOverlayBlue, mIdleColor, mActiveColor, mBackgroundColor, mContext );
        }
    }

    /**
     * Filled in place by the update steps. The two states are the ones to apply, the two send
     * flags say which of them to send, and overlayIcon is null when nothing is muted.
     */
    public static class MuteInfo {
        public boolean localMuteState;
        public boolean shouldSendLocal;
        public boolean networkMuteState;
        public boolean shouldSendNetwork;
        public Drawable muteIcon;
        public Drawable overlayIcon;

        public MuteInfo(boolean localMuteState, boolean shouldSendLocal, boolean networkMuteState, boolean shouldSendNetwork, Drawable muteIcon, Drawable overlayIcon) {
            this.localMuteState = localMuteState;
            this.shouldSendLocal = shouldSendLocal;
            this.networkMuteState = networkMuteState;
            this.shouldSendNetwork = shouldSendNetwork;
            this.muteIcon = muteIcon;
            this.overlayIcon = overlayIcon;
        }
    }
}
