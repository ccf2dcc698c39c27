package com.lanvino.common.uiframework.presenters;

/**
 * The type of an event a presenter fires to its screens (usually an enum or sealed class of the
 * presenter).
 */
public interface IPresenterEventTypeEnum {
}
