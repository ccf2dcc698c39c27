package com.lanvino.common.uiframework.presenters;

/**
 * Receives the events a presenter fires (see AbstractPresenter#subscribe); the type parameter
 * names the presenter's event type.
 */
public interface IPresenterObserver<EventType extends IPresenterEventTypeEnum> {
    void onPresenterEvent2(PresenterEvent event);
}
