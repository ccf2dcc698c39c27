package com.lanvino.common.uiframework.screens;

/**
 * A group of screens (a tab); implemented by enums.
 */
public interface IScreenSetEnum {
    /**
     * These match java.lang.Enum, so an enum can implement this interface without extra code.
     */
    String name();
    int ordinal();
}
