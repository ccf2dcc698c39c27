package com.lanvino.common.uiframework.screens;

import android.os.Bundle;

// see NavigationProxy for more details
public interface INavigationFlow {    
    void goTo(IScreenEnum screen, Bundle b);
    void goToReplaceTop(IScreenEnum screen, Bundle b);
    boolean goBack(Bundle b);
    boolean goUp(Bundle b);
    
    // NavigationProxy is provided as a drop-in replacement for INavigationFlow
    // that takes care of adding optional bundle.
    // Use as follows:
    //    flow().withBundle(b).goBack();
    //    flow().goTo(next);
    //    flow(b).goUp();
    final class NavigationProxy {
        private final INavigationFlow mNavigationFlow;
        /**
         * Null unless withBundle was called; the same bundle then goes to every later call on this
         * proxy.
         */
        private Bundle mBundle;
        public NavigationProxy(INavigationFlow navigationFlow) {
            mNavigationFlow = navigationFlow;
        }
        /**
         * Returns this so the navigation call can be chained after it.
         */
        public NavigationProxy withBundle(Bundle b) {
            mBundle = b;
            return this;
        }
        public boolean goBack() {
            return mNavigationFlow.goBack(mBundle);
        }
        public boolean goUp() {
            return mNavigationFlow.goUp(mBundle);
        }
        public void goTo(IScreenEnum nextScreen) {
            mNavigationFlow.goTo(nextScreen, mBundle);
        }
    }
}
