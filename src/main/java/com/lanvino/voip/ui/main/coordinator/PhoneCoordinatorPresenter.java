/*
 * Declares the phone coordinator presenter, which adds no members to
 * AbstractMainCoordinatorPresenter.
 */
package com.lanvino.voip.ui.main.coordinator;

public class PhoneCoordinatorPresenter extends AbstractMainCoordinatorPresenter {

}
