/*
 * Wraps an UndoActionView in a chainable API that copies theme colors from the app settings into
 * the view and forwards text, duration, listener and show or hide calls to it. Each text or color
 * change stores the value in the view and then calls updateContents and invalidate so the children
 * repaint. Every method goes through mView, so none may be called after onDestroy.
 */
package com.lanvino.common.customelements.internal.views.undo;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;

public class UndoActionHandler {

    private UndoActionView mView;

    public UndoActionHandler(UndoActionView view) {
        mView = view;
        // Snaps the bar to its hidden offset without animation so it stays invisible until the
        // first show, then applies the settings colors.
        hide(true);
        recolor();
    }

    public UndoActionHandler recolor() {
        // The background must be stored first: the button text color two lines down is the
        // contrast of getBackgroundColor, so reversing the order would base it on the previous
        // background.
        mView.setBackgroundColor(readColor(ESetting.ColorNavBar));
        mView.setButtonHoverColor(readColor(ESetting.ColorBrandDefault));
        mView.setButtonTextColor(Coloring.getContrastColor(mView.getBackgroundColor()));
        mView.setMessageTextColor(readColor(ESetting.ColorSegControl));
        // The view setters only store values; updateContents copies them onto the children and the
        // background.
        mView.updateContents();
        mView.invalidate();
        return this;
    }

    /**
     * Reads the setting as a string and decodes it into a packed int color for the view setters.
     */
    private int readColor(ESetting setting) {
        return Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(setting));
    }

    public UndoActionHandler setListener(UndoActionView.UndoActionListener listener) {
        mView.setListener(listener);
        return this;
    }

    public UndoActionHandler setDuration(int duration) {
        mView.setDuration(duration);
        return this;
    }

    /**
     * Takes a string resource id, which the view resolves through getResources.
     */
    public UndoActionHandler setButtonText(int textResId) {
        mView.setButtonText(textResId);
        mView.updateContents();
        mView.invalidate();
        return this;
    }

    public UndoActionHandler setButtonText(String text) {
        mView.setButtonText(text);
        mView.updateContents();
        mView.invalidate();
        return this;
    }

    public UndoActionHandler setMessageText(int textResId) {
        mView.setMessageText(textResId);
        mView.updateContents();
        mView.invalidate();
        return this;
    }

    public UndoActionHandler setMessageText(String text) {
        mView.setMessageText(text);
        mView.updateContents();
        mView.invalidate();
        return this;
    }

    public UndoActionHandler bringToFront() {
        mView.bringToFront();
        return this;
    }

    public boolean isAnimating() {
        return mView.isAnimating();
    }

    public boolean isHidden() {
        return mView.isHidden();
    }

    /**
     * Drops the view reference, so this must be the last call on the handler.
     */
    public void onDestroy() {
        mView = null;
    }

    /**
     * Accepts POSITION_LOW or POSITION_HIGH; the view treats any other value as low.
     */
    public UndoActionHandler show(@UndoActionView.Positions int position) {
        mView.show(position);
        return this;
    }

    public UndoActionHandler hide(boolean immediately) {
        mView.hide(immediately);
        return this;
    }
}
