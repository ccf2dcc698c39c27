/*
 * Screen identifier contract; name and ordinal match the methods every Java enum has, so an enum
 * can implement it directly.
 */
package com.lanvino.common.uiframework.screens;

import java.io.Serializable;

public interface IScreenEnum extends Serializable {
    long serialVersionUID = 1L;
    Class<? extends AbstractScreen> getScreenClass();
    IScreenSetEnum getScreenSet();
    IScreenEnum getParent();
    String name();
    int ordinal();
}
