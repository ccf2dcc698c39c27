/*
 * Presenter for the single-colour picker screen; adds nothing to AbstractPresenter.
 */
package com.lanvino.voip.ui.main.settings.singlecolorpicker

import com.lanvino.common.uiframework.presenters.AbstractPresenter

class SingleColorPickerPresenter : AbstractPresenter()
