package com.lanvino.voip.ui.main.settings.about

import android.net.Uri
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Utils
import com.lanvino.voip.R

class AboutScreenPresenter : AbstractPresenter() {
    /**
     * Ordered entries the screen displays; data returns this same list, so a holder of it sees
     * reinitData clear and refill it.
     */
    private val mData = mutableListOf<AboutText>()
    /**
     * Raw configured link targets, read once in onCreate; the URL entries are built from them and
     * getUrl parses them into a Uri.
     */
    private var mAboutUrl0 : String? = null
    private var mAboutUrl1 : String? = null
    private var mAboutUrl2: String? = null
    private var versionStr: String? = null

    /**
     * Looked up on each access rather than cached.
     */
    private val settings: Settings get() = BriaGraph.settings

    override fun onCreate() {
        super.onCreate()
        // Must run before initDataList, because the URL entries are built from these fields.
        mAboutUrl0 = settings.getStr(ESetting.AboutUrl0)
        mAboutUrl1 = settings.getStr(ESetting.AboutUrl1)
        mAboutUrl2 = settings.getStr(ESetting.AboutUrl2)
        initDataList()
    }

    fun isUseRawLogoImages() = !settings.getBool(ESetting.UseRawLogoImages)

    val aboutTextColor: String get() = settings.getStr(ESetting.ColorAboutText)

    private fun getAboutAppName(): AboutText {
        val s = buildString {
            append(Utils.Build.getLongApplicationName(context))
            // The license type is appended in parentheses after the name; when
            // FeatureHideLicenseType is set, nothing is appended.
            append(if (settings.getBool(ESetting.FeatureHideLicenseType)) "" else LicenseUtil.getAppBaseLicenseType(context).licenseTypeString.let { " ($it)" })
        }
        return AboutText(s)
    }

    private fun getAboutVersion(): AboutText{
        val aboutVersion = "${getString(R.string.tAboutVersion)} ${Utils.Build.getFullVersion(context)}"
        versionStr = aboutVersion
        return AboutText(aboutVersion)
    }

    private fun getAboutBuiltOn(): AboutText{
        // With FeatureSimpleVersionInfo set, the entry is an empty string but is still added to
        // the list. Otherwise it reads "date (SDK platform)", with ", 64-bit" inserted before the
        // closing parenthesis only when both the device and the build report 64-bit.
        val aboutBuiltOn = if (!settings.getBool(ESetting.FeatureSimpleVersionInfo)){
            versionStr += if(Utils.Build.isDebug(context)) " ${getString(R.string.tDebug)}" else " ${getString(R.string.tRelease)}"
            "${Utils.Build.getBuildDate(context)} (SDK ${Utils.Build.getBuildPlatform(context)}" + (if(Utils.System.is64Bit() && Utils.Build.isSdk64bit(context)) ", 64-bit" else "") + ")"
        } else ""
        return AboutText(aboutBuiltOn)
    }

    private fun getAboutUrl0(): AboutText? {
        // Trimming every char at or below a space means a setting of only whitespace or control
        // characters counts as absent and yields null, so initDataList skips it. If the label
        // resource is blank, the URL itself becomes the link text. The anchor is converted to
        // styled text.
        val aboutUrl : String = if (mAboutUrl0?.trim { it <= ' ' }.isNullOrEmpty()){
            ""
        }else {
            val urlAbout = getString(R.string.tAboutUrl0Label).run { if (trim { it <= ' ' }.isEmpty()) mAboutUrl0!! else this }
            "<html><a href=\"%s\">%s</a></html>".format(mAboutUrl0, urlAbout)
        }
        return aboutUrl.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }?.let { AboutText(AndroidUtils.getHtml(it)) }
    }

    private fun getAboutUrl1(): AboutText? {
        // Same rules as the first link, using the second URL setting and label.
        val aboutUrl : String = if (mAboutUrl1?.trim { it <= ' ' }.isNullOrEmpty()){
            ""
        }else {
            val urlAbout = getString(R.string.tAboutUrl1Label).run { if (trim { it <= ' ' }.isEmpty()) mAboutUrl1!! else this }
            "<html><a href=\"%s\">%s</a></html>".format(mAboutUrl1, urlAbout)
        }
        return aboutUrl.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }?.let { AboutText(AndroidUtils.getHtml(it)) }
    }

    private fun getAboutUrl2(): AboutText? {
        // Same rules as the first link, using the third URL setting and label.
        val aboutUrl : String = if (mAboutUrl2?.trim { it <= ' ' }.isNullOrEmpty()){
            ""
        }else {
            val urlAbout = getString(R.string.tAboutUrl2Label).run { if (trim { it <= ' ' }.isEmpty()) mAboutUrl2!! else this }
            "<html><a href=\"%s\">%s</a></html>".format(mAboutUrl2, urlAbout)
        }
        return aboutUrl.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }?.let { AboutText(AndroidUtils.getHtml(it)) }
    }

    private fun getAboutCopyright(): AboutText? {
        var aboutCopyright: String =
            "${getString(R.string.tCopyright)} ${Utils.Build.getLongVendorName(context)}\n" +
            getString(R.string.tAllRights)
        if (shouldShow(EGuiElement.AboutCounterPathCopyRights)) aboutCopyright = ""

        if (settings.getBool(ESetting.FeatureGenband)) {
            aboutCopyright = getString(R.string.tGenbandAboutCopyrightContent)
        }

        if (shouldShow(EGuiElement.AboutCopyRightsLicensors)) {
            aboutCopyright = "${LocalString.getBrandedString(context, getString(R.string.tBrandedAboutCopyrightContent))}\n" +
                    getString(R.string.tAllRights)
        }

        return aboutCopyright.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }?.let { AboutText(it) }
    }
    /**
     * Unlike shouldShow, this treats any visibility other than Hidden as visible, including a
     * missing entry (null). So the Wi-Fi Opus notice shows unless the element is explicitly hidden
     * and the setting is off.
     */
    private val aboutOpusWifiVisibility get() =
        ClientConfig.get().guiVisibilities[EGuiElement.OPUSFB_Wifi] != EGuiVisibility.Hidden
                || settings.getBool(ESetting.OPUSFBWifi)

    private val aboutOpusVisibility get() =
        ClientConfig.get().guiVisibilities[EGuiElement.OPUSFB] != EGuiVisibility.Hidden
                || settings.getBool(ESetting.OPUSFBCell)

    private val aboutVP8Visibility get() = settings.getBool(ESetting.VP8)

    private val aboutOpusText : AboutText get() {
        val opus = "${getString(R.string.tAbout_opusCodec)}\n" + getString(R.string.tAllRights)
        return AboutText(opus)
    }

    private val aboutLibTscVisibility get() = settings.getBool(ESetting.FeatureTsmTunnel)

    /**
     * True if either element is Enabled, so the co-branding logo alone is enough to add the block
     * at the end of the list.
     */
    private val visibilityAboutCounterPathCopyRights : Boolean get() {
        val guikeyCounterPathCopyRightsVisible = shouldShow(EGuiElement.AboutCounterPathCopyRights)
        val guikeyCoBrandingLogoVisible = shouldShow(EGuiElement.CoBrandingLogo)
        return guikeyCounterPathCopyRightsVisible || guikeyCoBrandingLogoVisible
    }

    private val aboutCounterPathCopyRights : AboutText get(){
        val libTelo = "${getString(R.string.tAboutCounterPathCopyRights)}\n" + getString(R.string.tAllRights)
        return AboutText(libTelo)
    }

    /**
     * The order of the add calls is the display order. This only appends, so callers must start
     * from an empty list.
     */
    private fun initDataList() {

        mData.apply {
            add(getAboutAppName())
            add(getAboutBuiltOn())
            // When the text is non-empty, getAboutVersion runs twice and each call builds a new
            // entry.
            if (getAboutVersion().text.trim { it <= ' ' }.isNotEmpty()) add(getAboutVersion())
            getAboutUrl0()?.let { add(it) }
            getAboutUrl1()?.let { add(it) }
            getAboutUrl2()?.let { add(it) }
            getAboutCopyright()?.let { add(it) }

            if (aboutLibTscVisibility)
                add(AboutText("${getString(R.string.tAbout_libTsc)}\n"+ getString(R.string.tAllRights)))

            add(AboutText(getString(R.string.tAbout_libyuv)+"\n" + getString(R.string.tAllRights)))
            add(AboutText(getString(R.string.tAbout_libSrtp)+"\n" + getString(R.string.tAllRights)))
            add(AboutText(openSslContent))
            add(AboutText(getString(R.string.tAbout_gsmCodec)))
            add(AboutText("${getString(R.string.tAbout_silkCodec)}\n" + getString(R.string.tAllRights)))
            // Added once, even when both the cell and the Wi-Fi checks pass.
            if (aboutOpusVisibility || aboutOpusWifiVisibility) add(aboutOpusText)
            if (aboutVP8Visibility) add(AboutText("${getString(R.string.tAbout_vp8content)}\n" + getString(R.string.tAllRights)))
            add(AboutText("${getString(R.string.tAbout_WebRtc)}\n" + getString(R.string.tAllRights)))
            add(AboutText("${getString(R.string.tAbout_WebSocket)}\n" + getString(R.string.tAllRights)))
            add(AboutText("${getString(R.string.tAbout_T9)}\n" + getString(R.string.tAllRights)))
            add(AboutText("${getString(R.string.tAbout_MultiStateView)}\n" + getString(R.string.tAllRights)))
            add(AboutText(getString(R.string.tAboutSimpleTooltip)))

            if (visibilityAboutCounterPathCopyRights) add(aboutCounterPathCopyRights)
        }
    }

    /**
     * substringBefore keeps the text before the first space, or the whole string if it has none,
     * and that token fills the format placeholder. In the regex the unescaped dot matches any
     * character, and the English phrase is swapped for the localized rights string.
     */
    private val openSslContent : String get() {
        val release = getString(R.string.app_openssl_version).substringBefore(' ')

        return String.format(getString(R.string.tAbout_openSsl), release)
            .replace(Regex("All rights reserved."), getString(R.string.tAllRights))
    }

    /**
     * Only an explicit Enabled gives true; a missing entry (null) or any other visibility gives
     * false.
     */
    fun shouldShow(guiKey: EGuiElement): Boolean {
        val guiVis = ClientConfig.get().getGuiVisibility(guiKey)
        return guiVis != null && guiVis == EGuiVisibility.Enabled
    }

    val data: List<AboutText> get() = mData

    /**
     * Compares the entry's styled text with each label resource in turn and parses the URL of the
     * first match. Plain-text entries, or text matching no label, give null.
     */
    fun getUrl(currentItem: AboutText): Uri? {
        var uri: Uri? = null
        if (currentItem.spanned != null) {
            if (currentItem.spanned.toString() == getString(R.string.tAboutUrl0Label))
                uri = Uri.parse(mAboutUrl0)
            else if (currentItem.spanned!!.toString() == getString(R.string.tAboutUrl1Label))
                uri = Uri.parse(mAboutUrl1)
            else if (currentItem.spanned!!.toString() == getString(R.string.tAboutUrl2Label))
                uri = Uri.parse(mAboutUrl2)
        }
        return uri
    }

    val socialMediaVisibility get() = settings.getBool(ESetting.FeatureSocialMediaShare)

    /**
     * Clearing first keeps entries from being duplicated, since initDataList only appends.
     */
    fun reinitData() {
        mData.clear()
        initDataList()
    }
}
