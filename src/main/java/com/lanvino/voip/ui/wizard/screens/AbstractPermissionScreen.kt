/*
 * Base screen for wizard permission pages that share one layout. On create it fills the logo,
 * title, description and button labels from the presenter subclass. On recolor it paints the
 * containers, text and buttons from branding settings. Each view accessor reads through binding on
 * every call instead of keeping a view reference.
 */
package com.lanvino.voip.ui.wizard.screens

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.WizardPermissionLayoutBinding
import com.lanvino.voip.ui.wizard.presenters.AbstractPermissionPresenter

abstract class AbstractPermissionScreen<Presenter : AbstractPermissionPresenter> : AbstractScreen<Presenter, WizardPermissionLayoutBinding>() {

    protected val mTopContainer: RelativeLayout
        get() = binding.wizardTopContainer

    protected val mButtonContainer: RelativeLayout
        get() = binding.wizardButtonContainer.root

    protected val mLogo: ImageView
        get() = binding.logoAndTitle.wizardLogo

    protected val mLeftButton: Button
        get() = binding.wizardButtonContainer.wizardButtonLeft

    protected val mRightButton: Button
        get() = binding.wizardButtonContainer.wizardButtonRight

    protected val mTitle: TextView
        get() = binding.logoAndTitle.wizardTitle

    protected val mScrollView: ScrollView
        get() = binding.wizardPermissionDescription.wizardContentScroller

    protected val mWebView: WebView
        get() = binding.wizardContentWebview

    protected val mDescription: TextView
        get() = binding.wizardPermissionDescription.wizardDesc

    protected val mCheckBox: CheckBox
        get() = binding.wizardDontAskAgain

    protected val mBackdoor: TextView
        get() = binding.logoAndTitle.backdoor

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): WizardPermissionLayoutBinding {
        return WizardPermissionLayoutBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The logo drawable is resolved against a wrapper themed with WizardLogoStyle, so theme
        // attributes inside the drawable take values from that style rather than from the activity
        // theme.
        val context = ContextThemeWrapper(activity, R.style.WizardLogoStyle)
        val theme = context.theme
        mLogo.setImageDrawable(resources.getDrawable(presenter.getLogo(), theme))
        mTitle?.text = presenter.getTitle()
        mDescription.text = presenter.getDescription()
        mLeftButton?.text = presenter.getLabelLeft()
        mRightButton?.text = presenter.getLabelRight()
    }

    /**
     * Both containers get the ColorNavBar background. Title, logo and button text use
     * ColorSegControl, and ColorSelection drives the button pressed state and the unbounded
     * ripple.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        mTopContainer?.let { branding!!.colorBackgroundSolid(it, ESetting.ColorNavBar) }
        mTitle?.let { branding!!.colorText(it, ESetting.ColorSegControl) }
        mLogo?.let { branding!!.colorImageView(it, ESetting.ColorSegControl) }
        mButtonContainer?.let { branding!!.colorBackgroundSolid(it, ESetting.ColorNavBar) }
        mLeftButton?.let { branding!!.colorTextContrastedStateList(it, ESetting.ColorSegControl, ESetting.ColorSelection) }
        mLeftButton?.let { branding!!.rippleOnTouchUnbounded(it, ESetting.ColorSelection) }
        mRightButton?.let { branding!!.colorTextContrastedStateList(it, ESetting.ColorSegControl, ESetting.ColorSelection) }
        mRightButton?.let { branding!!.rippleOnTouchUnbounded(it, ESetting.ColorSelection) }
    }

    /**
     * Returns true whatever willGoToParent is.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        return true
    }

}
