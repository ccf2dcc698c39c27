/*
 * Gives screens navigation as a NavigationProxy, which can carry an optional bundle, or as the raw
 * flow, plus the intent handler and the currently visible screens.
 */
package com.lanvino.common.uiframework.screens;

import android.os.Bundle;

import com.lanvino.common.uiframework.helpers.AbstractIntentHandler;

import java.util.Set;

public interface ICoordinator {

    INavigationFlow.NavigationProxy flow(Bundle b);

    INavigationFlow.NavigationProxy flow();

    INavigationFlow flow2();

    AbstractIntentHandler getIntentHandler();

    Set<IScreenEnum> getVisibleScreens();
    
}
